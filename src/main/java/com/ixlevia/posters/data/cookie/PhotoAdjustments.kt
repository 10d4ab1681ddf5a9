package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable

/**
 * Tone adjustments and filter of a poster photo. Tune values are 0 when neutral; filterId is -1
 * when no filter is applied.
 */
data class PhotoAdjustments(
    var brightness: Float = 0f,
    var contrast: Float = 0f,
    var saturation: Float = 0f,
    var filterId: Int = -1,
    var filterIntensity: Float = 1f
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readInt(), parcel.readFloat())

    fun hasTuneOrFilter(): Boolean = brightness != 0f || contrast != 0f || saturation != 0f || filterId != -1

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(brightness)
        dest.writeFloat(contrast)
        dest.writeFloat(saturation)
        dest.writeInt(filterId)
        dest.writeFloat(filterIntensity)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoAdjustments> {
            override fun createFromParcel(source: Parcel) = PhotoAdjustments(source)
            override fun newArray(size: Int) = arrayOfNulls<PhotoAdjustments>(size)
        }
    }
}
