package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * A style item with no content of its own, standing for the whole page in history items that
 * change every layer at once, such as a group transform.
 */
data class EmptyStyleItem(override var layerIndex: Int) : StyleItem {
    override var pageIndex: Int = 0
    override var uuid: UUID = UUID.randomUUID()
    override val isTouchable: Boolean = false

    constructor(parcel: Parcel) : this(parcel.readInt()) {
        pageIndex = parcel.readInt()
        uuid = UUID(parcel.readLong(), parcel.readLong())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(layerIndex)
        dest.writeInt(pageIndex)
        dest.writeLong(uuid.mostSignificantBits)
        dest.writeLong(uuid.leastSignificantBits)
    }

    override fun describeContents(): Int = 0

    override fun clone(): EmptyStyleItem = EmptyStyleItem(layerIndex).also {
        it.pageIndex = pageIndex
        it.uuid = uuid
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EmptyStyleItem> {
            override fun createFromParcel(source: Parcel) = EmptyStyleItem(source)

            override fun newArray(size: Int) = arrayOfNulls<EmptyStyleItem>(size)
        }
    }
}
