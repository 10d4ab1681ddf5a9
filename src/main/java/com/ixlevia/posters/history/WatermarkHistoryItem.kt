/*
 * Keeps a WatermarkCookie together with the base style event state as one parcelable history
 * entry. The base class writes its fields first and the cookie is appended after them, and the
 * parcel constructor reads them back in that order. equals and hashCode cover the cookie on top of
 * whatever the base class compares.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.data.style.StyleItem

class WatermarkHistoryItem : BaseStyleHistoryItem {
    val cookie: WatermarkCookie

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: WatermarkCookie) : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // A null cookie in the parcel throws through `!!`, because the field is declared non-null.
        cookie = parcel.readParcelable(GifCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The check requires the same runtime class, so a WatermarkHistoryItem is only ever equal
        // to another WatermarkHistoryItem.
        if (javaClass != other?.javaClass) return false
        other as WatermarkHistoryItem
        if (cookie != other.cookie) return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Follows the same fields as equals, so two equal entries hash the same way.
        return super.hashCode() * 31 + cookie.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // This must stay after the super call to match the read order in the parcel constructor.
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkHistoryItem> = object : Parcelable.Creator<WatermarkHistoryItem> {
            override fun createFromParcel(parcel: Parcel): WatermarkHistoryItem {
                return WatermarkHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<WatermarkHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
