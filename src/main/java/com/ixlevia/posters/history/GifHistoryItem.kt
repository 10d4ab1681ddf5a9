/*
 * Holds a GifCookie for an undoable action on a style item and extends the base with equality,
 * hashing and Parcel transport that include the cookie.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс, описывающий события с любыми гифками
 *
 * @property cookie данные для отката действия
 */
class GifHistoryItem : BaseStyleHistoryItem {

    /**
     * Only the constructors assign it; the private setter keeps outside code from replacing it.
     */
    var cookie: GifCookie
        private set

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: GifCookie)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the cookie only after super(parcel) has taken the event, the style item and the
        // selected flag, which matches the order writeToParcel uses; the !! throws on a null
        // entry.
        cookie = parcel.readParcelable<GifCookie>(GifCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GifHistoryItem

        if (cookie != other.cookie) return false
        if (!super.equals(other)) return false

        return true
    }

    /**
     * Two items that are equal by equals share the event, the style item and the cookie, so they
     * also get the same hash here.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + cookie.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<GifHistoryItem> = object : Parcelable.Creator<GifHistoryItem> {
            override fun createFromParcel(source: Parcel): GifHistoryItem = GifHistoryItem(source)

            override fun newArray(size: Int): Array<GifHistoryItem?> = arrayOfNulls(size)
        }
    }
}
