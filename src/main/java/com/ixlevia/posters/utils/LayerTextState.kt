/*
 * Extends LayerState with a flag for showing the keyboard when the text layer is selected, and
 * parcels all four values.
 */
package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem

class LayerTextState(
    styleItem: StyleItem,
    historyItem: BaseStyleHistoryItem?,
    isSelected: Boolean,
    val showKeyboardOnSelection: Boolean
) : LayerState(styleItem, historyItem, isSelected) {
    /**
     * Repeats the parent's three writes rather than calling super, then appends the extra flag;
     * the Parcel constructor reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(styleItem, flags)
        dest.writeParcelable(historyItem, flags)
        dest.writeBool(isSelected)
        dest.writeBool(showKeyboardOnSelection)
    }

    constructor(source: Parcel) : this(
        source.readParcelable<StyleItem>(StyleItem::class.java.classLoader)!!,
        source.readParcelable<BaseStyleHistoryItem>(BaseStyleHistoryItem::class.java.classLoader),
        source.readBool(),
        source.readBool()
    )

    /**
     * A separate CREATOR makes unparceling yield LayerTextState; the parent's CREATOR would build
     * a LayerState and leave the extra flag unread.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LayerTextState> {
            override fun createFromParcel(source: Parcel) = LayerTextState(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerTextState>(size)
        }
    }
}
