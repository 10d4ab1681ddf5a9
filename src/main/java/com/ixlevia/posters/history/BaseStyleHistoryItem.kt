/*
 * Ties a history entry to the StyleItem it affects and is the shared base that each
 * cookie-carrying history item extends. It replaces the base parcel layout with the event, the
 * style item, then the selected flag, and both the Parcel constructor and writeToParcel must keep
 * that order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.utils.BooleanParcelHelper
import java.util.UUID

/**
 * Базовый класс для описывающий действие в редакторе стилей
 */
open class BaseStyleHistoryItem(event: String, val styleItem: StyleItem, isSelected: Boolean)
    : BaseHistoryItem(event, isSelected) {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<StyleItem>(StyleItem::class.java.classLoader)!!,
        BooleanParcelHelper.read(parcel)
    )

    /**
     * Items for the same StyleItem share that item's uuid instead of a random per-item one.
     */
    override val uniqueId: UUID
        get() = styleItem.uuid

    /**
     * Compares only the event and the styleItem; selected is left out here and in hashCode, so the
     * two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseStyleHistoryItem

        if (event != other.event) return false
        if (styleItem != other.styleItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + styleItem.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(event)
        dest.writeParcelable(styleItem, flags)
        BooleanParcelHelper.write(dest, isSelected())
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseStyleHistoryItem> {
            override fun createFromParcel(source: Parcel): BaseStyleHistoryItem = BaseStyleHistoryItem(source)

            override fun newArray(size: Int): Array<BaseStyleHistoryItem?> = arrayOfNulls(size)
        }
    }
}
