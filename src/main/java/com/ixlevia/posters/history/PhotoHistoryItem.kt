package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс, описывающий изменения фото.
 *
 * @property event тип описываемого события
 * @property selected флаг, отвечающий за состояние объекта на экране. Т.е. - [true], если
 * над данным объектом производится некоторое действие на экране
 * @property cookie данные для отката действия
 */
class PhotoHistoryItem : BaseStyleHistoryItem {

    /**
     * Holds the data needed to undo the photo change. Only this class can replace it.
     */
    var cookie: PhotoCookie
        private set

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: PhotoCookie)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    /**
     * Reads the base fields, then the photo cookie, in the order writeToParcel writes them. A null
     * cookie in the parcel throws.
     */
    constructor(parcel: Parcel) : super(parcel) {
        cookie = parcel.readParcelable<PhotoCookie>(PhotoCookie::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhotoHistoryItem

        // The cookie is compared before the base fields. All three must match: the cookie, the
        // event and the style item.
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
        // The super call must come first, so the cookie follows the event, style item and selected
        // flag.
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<PhotoHistoryItem> = object : Parcelable.Creator<PhotoHistoryItem> {
            override fun createFromParcel(source: Parcel): PhotoHistoryItem = PhotoHistoryItem(source)

            override fun newArray(size: Int): Array<PhotoHistoryItem?> = arrayOfNulls(size)
        }
    }
}
