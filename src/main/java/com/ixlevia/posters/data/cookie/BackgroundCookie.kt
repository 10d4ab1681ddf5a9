/*
 * Bundles fifteen immutable settings of a layer (a colour, several ids, a path, a source rect,
 * scale and shader values, two ratios, and a video flag with start and end) into a value object
 * that can pass through a Parcel. The Parcel constructor and writeToParcel must walk the fields in
 * the same order, because a Parcel stores values by position and not by name. equals, hashCode and
 * toString are written out by hand over every field, so cookies with the same settings compare
 * equal and hash alike.
 */
package com.ixlevia.posters.data.cookie

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.BooleanParcelHelper
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils

class BackgroundCookie(
    val color: Int,
    val textureId: Int,
    val path: String,
    val simpleStyleId: Int,
    val gradientId: Int,
    val srcRectF: RectF,
    val scale: Float,
    val shaderScale: Float,
    val shaderOffsetX: Float,
    val shaderOffsetY: Float,
    val ratio: Float,
    val photoSideRatio: Float,
    val video: Boolean,
    val videoStart: Long,
    val videoEnd: Long
) : KParcelable, LayerCookie {
    /**
     * Reads the values back in exactly the order writeToParcel wrote them, so reading one out of
     * place shifts every later value. A null path or rect in the parcel makes the !! throw a
     * NullPointerException instead of building a half-filled cookie.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<RectF>(Rect::class.java.classLoader)!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        BooleanParcelHelper.read(parcel),
        parcel.readLong(),
        parcel.readLong()
    )

    /**
     * Writes the fields in constructor order. Any field added or moved here needs the same change
     * in the Parcel constructor, or later reads will misalign.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(color)
        parcel.writeInt(textureId)
        parcel.writeString(path)
        parcel.writeInt(simpleStyleId)
        parcel.writeInt(gradientId)
        parcel.writeParcelable(srcRectF, flags)
        parcel.writeFloat(scale)
        parcel.writeFloat(shaderScale)
        parcel.writeFloat(shaderOffsetX)
        parcel.writeFloat(shaderOffsetY)
        parcel.writeFloat(ratio)
        parcel.writeFloat(photoSideRatio)
        // The boolean goes through BooleanParcelHelper, so it must be read back with
        // BooleanParcelHelper.read and not with a plain readInt or readByte.
        BooleanParcelHelper.write(parcel, video)
        parcel.writeLong(videoStart)
        parcel.writeLong(videoEnd)
    }

    override fun describeContents(): Int {
        return ParcelableUtils.describeContents(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BackgroundCookie> {
            override fun createFromParcel(parcel: Parcel): BackgroundCookie {
                return BackgroundCookie(parcel)
            }

            override fun newArray(size: Int): Array<BackgroundCookie?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Two cookies are equal only when all fifteen fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BackgroundCookie) return false
        if (color != other.color) return false
        if (textureId != other.textureId) return false
        if (path != other.path) return false
        if (simpleStyleId != other.simpleStyleId) return false
        if (gradientId != other.gradientId) return false
        if (srcRectF != other.srcRectF) return false
        // Floats are compared with compareTo instead of ==, so NaN matches NaN and 0.0 differs
        // from -0.0, the same rule that Float.hashCode follows below.
        if (scale.compareTo(other.scale) != 0) return false
        if (shaderScale.compareTo(other.shaderScale) != 0) return false
        if (shaderOffsetX.compareTo(other.shaderOffsetX) != 0) return false
        if (shaderOffsetY.compareTo(other.shaderOffsetY) != 0) return false
        if (ratio.compareTo(other.ratio) != 0) return false
        if (photoSideRatio.compareTo(other.photoSideRatio) != 0) return false
        if (video != other.video) return false
        if (videoStart != other.videoStart) return false
        if (videoEnd != other.videoEnd) return false

        return true
    }

    /**
     * Combines the same fields that equals checks with the usual multiply-by-31 scheme, so equal
     * cookies always share a hash. Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = color
        result = 31 * result + textureId
        result = 31 * result + path.hashCode()
        result = 31 * result + simpleStyleId
        result = 31 * result + gradientId
        result = 31 * result + srcRectF.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + shaderScale.hashCode()
        result = 31 * result + shaderOffsetX.hashCode()
        result = 31 * result + shaderOffsetY.hashCode()
        result = 31 * result + ratio.hashCode()
        result = 31 * result + photoSideRatio.hashCode()
        result = 31 * result + video.hashCode()
        result = 31 * result + videoStart.hashCode()
        result = 31 * result + videoEnd.hashCode()
        return result
    }

    override fun toString(): String {
        return "BackgroundCookie(color=$color, textureId=$textureId, path=$path, simpleStyleId=$simpleStyleId, " +
            "gradientId=$gradientId, srcRectF=$srcRectF, scale=$scale, shaderScale=$shaderScale, " +
            "shaderOffsetX=$shaderOffsetX, shaderOffsetY=$shaderOffsetY, ratio=$ratio, " +
            "photoSideRatio=$photoSideRatio, video=$video, videoStart=$videoStart, videoEnd=$videoEnd)"
    }
}
