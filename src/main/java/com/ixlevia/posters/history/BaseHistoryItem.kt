package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.BooleanParcelHelper
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils
import java.util.UUID

/**
 * Базовый класс, описывающий действие, которое можно откатить.
 *
 * Важно! Всегда следить, чтобы оба компаратора были согласованны. То есть если два объекта не равны,
 * значит их хеш коды тоже должны не совпадать.
 *
 * @property event тип описываемого события
 * @property selected флаг, отвечающий за состояние объекта на экране. Т.е. - `true`, если
 * над данным объектом производится некоторое действие на экране
 */
open class BaseHistoryItem(val event: String = "", private val selected: Boolean = false) : KParcelable {
    /**
     * Created on first read and kept for the life of the object. It is not written to the parcel,
     * so an item rebuilt from a parcel gets a new random id.
     */
    private val uuid: UUID by lazy { UUID.randomUUID() }
    open val uniqueId: UUID
        get() = uuid

    /**
     * Reads in the same order writeToParcel writes: the event string, then the selected flag. A
     * null event string throws here.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, BooleanParcelHelper.read(parcel))

    fun isType(type: String): Boolean = event == type

    /**
     * Not written to the parcel and not compared in equals.
     */
    var parent: BaseHistoryItem? = null

    fun isSelected(): Boolean = selected

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseHistoryItem

        return when {
            event != other.event -> false
            selected != other.selected -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + selected.hashCode()
        return result
    }

    /**
     * Subclasses append their own fields after these two, so this order must stay fixed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(event)
        BooleanParcelHelper.write(dest, selected)
    }

    override fun describeContents(): Int {
        return ParcelableUtils.describeContents(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BaseHistoryItem> {
            override fun createFromParcel(source: Parcel): BaseHistoryItem = BaseHistoryItem(source)

            override fun newArray(size: Int): Array<BaseHistoryItem?> = arrayOfNulls(size)
        }
    }
}
