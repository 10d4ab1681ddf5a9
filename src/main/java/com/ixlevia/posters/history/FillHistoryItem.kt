package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс события заливки цветом.
 *
 * @property event тип описываемого события
 * @property selected флаг, отвечающий за состояние объекта на экране. Т.е. - [true], если
 * над данным объектом производится некоторое действие на экране
 * @property cookie данные для отката действия
 */
class FillHistoryItem : BaseStyleHistoryItem {

    /**
     * Holds the data needed to undo the fill. Only this class can replace it.
     */
    var cookie: FillCookie
        private set

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: FillCookie)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    /**
     * Reads the base fields, then the fill cookie, mirroring writeToParcel. A null cookie in the
     * parcel throws.
     */
    constructor(parcel: Parcel) : super(parcel) {
        cookie = parcel.readParcelable<FillCookie>(FillCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FillHistoryItem

        // The cheaper cookie check runs before the base comparison of event and style item.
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
        // The base fields must precede the cookie to match the read order in the parcel
        // constructor.
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<FillHistoryItem> = object : Parcelable.Creator<FillHistoryItem> {
            override fun createFromParcel(source: Parcel): FillHistoryItem = FillHistoryItem(source)
            override fun newArray(size: Int): Array<FillHistoryItem?> = arrayOfNulls(size)
        }
    }
}
