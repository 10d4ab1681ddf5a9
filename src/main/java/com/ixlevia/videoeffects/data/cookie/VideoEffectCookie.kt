package com.ixlevia.videoeffects.data.cookie

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A video effect placed over a photo: the effect pack (videoId), how much the photo is dimmed
 * under it, and the effect's scale (a fraction of the photo's width) and offsets (fractions of
 * the photo's size). audioEnabled keeps the effect's sound in the exported video;
 * showBeforeAnimation puts the effect clip before the overlay animations; duration is the effect
 * clip's length in milliseconds, measured from the clip when the effect is saved.
 */
data class VideoEffectCookie(
    val videoId: Int,
    var dimming: Float,
    var scale: Float,
    var offsetX: Float,
    var offsetY: Float,
    var audioEnabled: Boolean = true,
    var showBeforeAnimation: Boolean = false,
    var duration: Long = 0L
) : Parcelable, Serializable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(videoId)
        dest.writeFloat(dimming)
        dest.writeFloat(scale)
        dest.writeFloat(offsetX)
        dest.writeFloat(offsetY)
        dest.writeInt(if (audioEnabled) 1 else 0)
        dest.writeInt(if (showBeforeAnimation) 1 else 0)
        dest.writeLong(duration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEffectCookie> {
            override fun createFromParcel(parcel: Parcel) = VideoEffectCookie(parcel)
            override fun newArray(size: Int) = arrayOfNulls<VideoEffectCookie>(size)
        }
    }
}
