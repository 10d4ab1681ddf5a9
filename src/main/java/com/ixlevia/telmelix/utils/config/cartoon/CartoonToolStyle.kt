package com.ixlevia.telmelix.utils.config.cartoon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as KeyAlias

import java.io.Serializable

/**
 * A cartoon style of the remote config: the style family (type), the style's index in it and how
 * strongly the result keeps the photo's structure and colours.
 */
data class CartoonToolStyle(
    @KeyAlias("id") val id: Int,
    @KeyAlias("type") val type: String,
    @KeyAlias("index") val index: Int,
    @KeyAlias("structure_weight") val structureWeight: Float,
    @KeyAlias("color_weight") val colorWeight: Float
) : Parcelable, Serializable {

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        type = parcel.readString()!!,
        index = parcel.readInt(),
        structureWeight = parcel.readFloat(),
        colorWeight = parcel.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(type)
        dest.writeInt(index)
        dest.writeFloat(structureWeight)
        dest.writeFloat(colorWeight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartoonToolStyle> = object : Parcelable.Creator<CartoonToolStyle> {
            override fun createFromParcel(parcel: Parcel) = CartoonToolStyle(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CartoonToolStyle?>(size)
        }
    }
}
