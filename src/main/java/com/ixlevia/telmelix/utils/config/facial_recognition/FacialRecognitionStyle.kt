/*
 * Pairs a ServiceChoice with an index that defaults to that choice's value, and lets the pair
 * travel through a Parcel or Java serialization.
 */
package com.ixlevia.telmelix.utils.config.facial_recognition

import android.os.Parcel
import android.os.Parcelable

import com.ixlevia.ai.changefacial.data.ServiceChoice

import com.google.gson.annotations.SerializedName as KeyAlias

import java.io.Serializable

data class FacialRecognitionStyle(
    @KeyAlias("type") val type: ServiceChoice,
    @KeyAlias("index") val index: Int = type.value
) : Parcelable, Serializable {

    /**
     * Reads in the same order writeToParcel writes; the enum is restored by name, so an unknown
     * name makes valueOf throw and a null string fails at the !! check.
     */
    private constructor(parcel: Parcel) : this(
        type = ServiceChoice.valueOf(parcel.readString()!!),
        index = parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacialRecognitionStyle> = object : Parcelable.Creator<FacialRecognitionStyle> {
            override fun createFromParcel(parcel: Parcel) = FacialRecognitionStyle(parcel)
            override fun newArray(size: Int) = arrayOfNulls<FacialRecognitionStyle?>(size)
        }
    }
}
