package com.ixlevia.telmelix.utils.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.history.BaseHistoryItem
import com.ixlevia.telmelix.data.TextCookie

/**
 * A text layer's state on the editor's history: the cookie to restore on undo or redo.
 */
class TextHistoryItem : BaseHistoryItem {
    @get:JvmName("getTextCookie")
    val cookie: TextCookie

    constructor(event: String, isSelected: Boolean, cookie: TextCookie) : super(event, isSelected) {
        this.cookie = cookie
    }

    /**
     * Read order mirrors writeToParcel: base fields, then the cookie.
     */
    constructor(parcel: Parcel) : super(parcel) {
        cookie = parcel.readParcelable(TextCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TextHistoryItem
        if (cookie != other.cookie) return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + cookie.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextHistoryItem> = object : Parcelable.Creator<TextHistoryItem> {
            override fun createFromParcel(parcel: Parcel): TextHistoryItem {
                return TextHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<TextHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
