/*
 * Records an undoable change to a background as a BackgroundCookie attached to a style item, with
 * equality, hashing and Parcel transport that include the cookie. The parcel holds the base fields
 * followed by the cookie, and the Parcel constructor reads them back in that order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс, описывающий изменения в фоновом изображении.
 */
class BackgroundHistoryItem : BaseStyleHistoryItem {

    /**
     * Assigned only by the constructors; the private setter blocks writes from outside the class.
     */
    var cookie: BackgroundCookie
        private set

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: BackgroundCookie)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        // super(parcel) has already consumed the event, style item and selected flag, so the next
        // entry is the cookie; the !! throws if that entry is null.
        cookie = parcel.readParcelable<BackgroundCookie>(FillCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BackgroundHistoryItem

        if (cookie != other.cookie) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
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
        var CREATOR: Parcelable.Creator<BackgroundHistoryItem> = object : Parcelable.Creator<BackgroundHistoryItem> {
            override fun createFromParcel(source: Parcel): BackgroundHistoryItem = BackgroundHistoryItem(source)

            override fun newArray(size: Int): Array<BackgroundHistoryItem?> = arrayOfNulls(size)
        }
    }
}
