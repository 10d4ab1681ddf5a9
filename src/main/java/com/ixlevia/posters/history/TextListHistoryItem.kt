/*
 * Wraps a TextListCookie in a history entry alongside the base style event, selection flag and
 * style item. The object is written to a Parcel and restored from one, with the base fields first
 * and the cookie after them in both directions. Two entries are equal only when their classes
 * match, their cookies are equal and the base comparison agrees.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.TextListCookie
import com.ixlevia.posters.data.style.StyleItem

class TextListHistoryItem : BaseStyleHistoryItem {
    val cookie: TextListCookie

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: TextListCookie) : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // The cookie must be present in the parcel; a null read throws here because of the `!!`.
        cookie = parcel.readParcelable(TextListCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class check, so subclasses or other history item kinds never count as equal.
        if (javaClass != other?.javaClass) return false
        other as TextListHistoryItem
        if (cookie != other.cookie) return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // The base hash is scaled by 31 and then the cookie hash is added, in line with the fields
        // that equals checks.
        return super.hashCode() * 31 + cookie.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextListHistoryItem> = object : Parcelable.Creator<TextListHistoryItem> {
            override fun createFromParcel(parcel: Parcel): TextListHistoryItem {
                return TextListHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<TextListHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
