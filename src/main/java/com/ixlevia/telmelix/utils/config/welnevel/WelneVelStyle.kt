/*
 * Describes a WelneVel style read from JSON through short Gson keys: an id, a prompt and optional
 * settings for seed, steps, guidance scales and jpeg. Each optional field goes into a Parcel as a
 * presence flag, 1 or 0, followed by the value only when it is present. The private constructor
 * reads each flag and value back in the same order.
 */
package com.ixlevia.telmelix.utils.config.welnevel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as KeyAlias

import java.io.Serializable

data class WelneVelStyle(
    @KeyAlias("id") val id: Int,
    @KeyAlias("prompt") val prompt: String,
    @KeyAlias("seed") val seed: Long? = null,
    @KeyAlias("is") val inferenceSteps: Int? = null,
    @KeyAlias("gs") val guidanceScale: Float? = null,
    @KeyAlias("igs") val imageGuidanceScale: Float? = null,
    @KeyAlias("jpeg") val jpeg: Byte? = null
) : Parcelable, Serializable {

    /**
     * Each flag is read before its value, so any change to the field order here or in
     * writeToParcel shifts every later field.
     */
    private constructor(parcel: Parcel) : this(
        id = parcel.readInt(),
        prompt = parcel.readString()!!,
        seed = if (parcel.readInt() == 0) null else parcel.readLong(),
        inferenceSteps = if (parcel.readInt() == 0) null else parcel.readInt(),
        guidanceScale = if (parcel.readInt() == 0) null else parcel.readFloat(),
        imageGuidanceScale = if (parcel.readInt() == 0) null else parcel.readFloat(),
        jpeg = if (parcel.readInt() == 0) null else parcel.readByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(prompt)

        // Example: a seed of 42 writes 1 then 42L, while a null seed writes only 0, so the reader
        // skips readLong and yields null.
        seed?.let { dest.writeInt(1); dest.writeLong(it) } ?: dest.writeInt(0)
        inferenceSteps?.let { dest.writeInt(1); dest.writeInt(it) } ?: dest.writeInt(0)
        guidanceScale?.let { dest.writeInt(1); dest.writeFloat(it) } ?: dest.writeInt(0)
        imageGuidanceScale?.let { dest.writeInt(1); dest.writeFloat(it) } ?: dest.writeInt(0)
        jpeg?.let { dest.writeInt(1); dest.writeByte(it) } ?: dest.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WelneVelStyle> = object : Parcelable.Creator<WelneVelStyle> {
            override fun createFromParcel(parcel: Parcel) = WelneVelStyle(parcel)
            override fun newArray(size: Int) = arrayOfNulls<WelneVelStyle?>(size)
        }
    }
}
