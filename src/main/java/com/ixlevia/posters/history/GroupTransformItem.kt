/*
 * Records a group transform as a GroupTransform cookie attached to a style item. Its equality and
 * hash look at the cookie alone, while its parcel still carries the base fields before the cookie.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookie.GroupTransform
import com.ixlevia.posters.data.style.StyleItem

/**
 * Класс, описывающий трансформацию группы.
 */
class GroupTransformItem : BaseStyleHistoryItem {

    var cookie: GroupTransform
        private set

    constructor(event: String, styleItem: StyleItem, isSelected: Boolean, cookie: GroupTransform)
        : super(event, styleItem, isSelected) {
        this.cookie = cookie
    }

    constructor(parcel: Parcel) : super(parcel) {
        cookie = parcel.readParcelable<GroupTransform>(GroupTransformItem::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GroupTransformItem

        // The event, style item and selected flag are not compared, so two items with equal
        // cookies count as equal even when their style items differ.
        if (cookie != other.cookie) return false

        return true
    }

    override fun hashCode(): Int {
        // Starting from 0, the result is 31 * 0 + cookie.hashCode(), which is just the cookie's
        // hash; for example, a cookie hash of 7 gives 7.
        var result = 0
        result = 31 * result + cookie.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(cookie, flags)
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<GroupTransformItem> = object : Parcelable.Creator<GroupTransformItem> {
            override fun createFromParcel(source: Parcel): GroupTransformItem = GroupTransformItem(source)

            override fun newArray(size: Int): Array<GroupTransformItem?> = arrayOfNulls(size)
        }
    }
}
