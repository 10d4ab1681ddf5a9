package com.ixlevia.telmelix.utils.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.history.BaseHistoryItem
import java.util.UUID

/**
 * A layer's place in the editor's stack before or after it was moved: the view it concerns (its
 * unique id) and the index it had.
 */
class ChangeLayerHistoryItem : BaseHistoryItem {
    val layerIndex: Int
    private val viewId: UUID

    override val uniqueId: UUID
        get() = viewId

    constructor(event: String, isSelected: Boolean, layerIndex: Int, viewId: UUID) : super(event, isSelected) {
        this.layerIndex = layerIndex
        this.viewId = viewId
    }

    /**
     * Read order mirrors writeToParcel: base fields, the index, then the view id.
     */
    constructor(parcel: Parcel) : super(parcel) {
        layerIndex = parcel.readInt()
        viewId = UUID.fromString(parcel.readString())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ChangeLayerHistoryItem
        if (layerIndex != other.layerIndex || viewId != other.viewId) return false
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return (super.hashCode() * 31 + layerIndex) * 31 + viewId.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(layerIndex)
        dest.writeString(viewId.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangeLayerHistoryItem> = object : Parcelable.Creator<ChangeLayerHistoryItem> {
            override fun createFromParcel(parcel: Parcel): ChangeLayerHistoryItem {
                return ChangeLayerHistoryItem(parcel)
            }

            override fun newArray(size: Int): Array<ChangeLayerHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
