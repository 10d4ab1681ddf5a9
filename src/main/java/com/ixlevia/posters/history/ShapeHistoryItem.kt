/*
 * Stores an undo-history entry that pairs the base style event fields with a ShapeCookie and moves
 * it through a Parcel. writeToParcel writes the base fields and then the cookie, and the parcel
 * constructor reads them back in that order, so both must change together.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.ShapeCookie
import com.ixlevia.posters.data.style.StyleItem

class ShapeHistoryItem : BaseStyleHistoryItem {
    val cookie: ShapeCookie

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: ShapeCookie) : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The non-null assertion turns a missing cookie in the parcel into an exception rather
        // than leaving the non-null field unset.
        cookie = parcel.readParcelable(ShapeCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class must match exactly, so an item of another BaseStyleHistoryItem subclass is
        // never equal to this one, even with equal base fields.
        if (javaClass != other?.javaClass) return false
        other as ShapeHistoryItem
        if (cookie != other.cookie) return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Combines the base hash with the cookie hash, which are the same parts that equals
        // compares, so equal items give equal hashes.
        return super.hashCode() * 31 + cookie.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShapeHistoryItem> = object : Parcelable.Creator<ShapeHistoryItem> {
            override fun createFromParcel(parcel: Parcel): ShapeHistoryItem {
                return ShapeHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<ShapeHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
