package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a photo's mask sits in its layer: its size and offsets as fractions of the layer's size.
 * The default mask fills the layer.
 */
data class MaskSettings(
    var maskWidth: Float = 1f,
    var maskHeight: Float = 1f,
    var maskOffsetX: Float = 0f,
    var maskOffsetY: Float = 0f
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(maskWidth)
        dest.writeFloat(maskHeight)
        dest.writeFloat(maskOffsetX)
        dest.writeFloat(maskOffsetY)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MaskSettings> {
            override fun createFromParcel(source: Parcel) = MaskSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<MaskSettings>(size)
        }
    }
}
