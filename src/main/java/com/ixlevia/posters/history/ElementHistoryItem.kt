/*
 * Records an undoable change to a vector element as SvgCookies on top of the style-item base. Its
 * parcel layout is the base fields followed by the cookie, and the Parcel constructor reads them
 * back in the same order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс, описывающий изменения в векторном элементе.
 */
class ElementHistoryItem : BaseStyleHistoryItem {

    /**
     * Declared val, so the reference cannot be replaced after construction.
     */
    val cookie: SvgCookies

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: SvgCookies)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        cookie = parcel.readParcelable<SvgCookies>(SvgCookies::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ElementHistoryItem

        if (cookie != other.cookie) return false
        // The cookies are compared first, then the event and the style item through the base
        // check.
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the base hash of the event and the style item, then folds in the cookie with
        // the usual 31 multiplier.
        var result = super.hashCode()
        result = 31 * result + cookie.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<ElementHistoryItem> = object : Parcelable.Creator<ElementHistoryItem> {
            override fun createFromParcel(source: Parcel): ElementHistoryItem = ElementHistoryItem(source)

            override fun newArray(size: Int): Array<ElementHistoryItem?> = arrayOfNulls(size)
        }
    }
}
