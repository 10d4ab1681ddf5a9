/*
 * Rebuilds a history entry from a Parcel: first the base style fields, then a list of style pages,
 * then optional save parameters. writeToParcel writes them in that same order, which the read side
 * depends on.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.SaveParams
import com.ixlevia.posters.data.style.StylePage

class StylePagesHistoryItem(parcel: Parcel) : BaseStyleHistoryItem(parcel) {
    private val pages = mutableListOf<StylePage>()
    private var saveParams: SaveParams? = null

    init {
        // This fills the empty list from the field initializer above; that initializer runs before
        // this init block because it is declared first.
        parcel.readParcelableList(pages, StylePage::class.java.classLoader)
        // A null written for saveParams reads back as null, so the field stays optional.
        saveParams = parcel.readParcelable(SaveParams::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelableList(pages, flags)
        dest.writeParcelable(saveParams, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StylePagesHistoryItem> = object : Parcelable.Creator<StylePagesHistoryItem> {
            override fun createFromParcel(parcel: Parcel): StylePagesHistoryItem {
                return StylePagesHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<StylePagesHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
