/*
 * Bundles a layer's style item, an optional history item and its selection flag into a Parcelable
 * that can be written to and rebuilt from a Parcel.
 */
package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem

open class LayerState(
    val styleItem: StyleItem,
    val historyItem: BaseStyleHistoryItem?,
    val isSelected: Boolean
) : KParcelable {
    /**
     * Write order must match the reads in the Parcel constructor; historyItem may be written as
     * null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(styleItem, flags)
        dest.writeParcelable(historyItem, flags)
        dest.writeBool(isSelected)
    }

    /**
     * A parcel holding no styleItem makes the non-null assertion throw.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<StyleItem>(StyleItem::class.java.classLoader)!!,
        source.readParcelable<BaseStyleHistoryItem>(BaseStyleHistoryItem::class.java.classLoader),
        source.readBool()
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LayerState> {
            override fun createFromParcel(source: Parcel) = LayerState(source)

            override fun newArray(size: Int) = arrayOfNulls<LayerState>(size)
        }
    }
}
