/*
 * Describes a move, scale and rotation about a pivot, with positions stored relative to image size
 * so they can be turned into pixels and back. asAbsolute and asRelative each return a new instance
 * and leave the receiver as it was, while set overwrites all six fields in place. Gson accepts
 * either the full key or the one-letter alternate, and the Parcel holds the six floats in
 * declaration order.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GroupTransform(
    @SerializedName(value = "x", alternate = ["a"]) var x: Float = 0f,
    @SerializedName(value = "y", alternate = ["b"]) var y: Float = 0f,
    @SerializedName(value = "pivotX", alternate = ["c"]) var pivotX: Float = 0f,
    @SerializedName(value = "pivotY", alternate = ["d"]) var pivotY: Float = 0f,
    @SerializedName(value = "scale", alternate = ["e"]) var scale: Float = 1f,
    @SerializedName(value = "rotation", alternate = ["f"]) var rotation: Float = 0f
) : Parcelable, Serializable {
    /**
     * Reads the six floats in the same order that writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat(),
        source.readFloat()
    )

    /**
     * Example: x = 0.5, imageWidth = 200 and correctionLeft = 10 give 0.5 * 200 + 10 = 110. The
     * pivot is scaled without any correction, and scale and rotation pass through unchanged.
     */
    fun asAbsolute(imageWidth: Int, imageHeight: Int, correctionLeft: Int, correctionTop: Int): GroupTransform {
        return GroupTransform(
            x * imageWidth + correctionLeft,
            y * imageHeight + correctionTop,
            pivotX * imageWidth,
            pivotY * imageHeight,
            scale,
            rotation
        )
    }

    /**
     * This reverses asAbsolute when called with the same arguments: (110 - 10) / 200 = 0.5.
     * Because the division is done on floats, a zero width or height gives infinite or NaN values
     * instead of throwing.
     */
    fun asRelative(imageWidth: Int, imageHeight: Int, correctionLeft: Int, correctionTop: Int): GroupTransform {
        return GroupTransform(
            (x - correctionLeft) / imageWidth,
            (y - correctionTop) / imageHeight,
            pivotX / imageWidth,
            pivotY / imageHeight,
            scale,
            rotation
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The pivot is not checked, because it has no effect when there is no offset, the scale is 1
     * and the rotation is 0.
     */
    fun isIdentity() = x == 0f && y == 0f && scale == 1f && rotation == 0f

    fun set(source: GroupTransform) {
        x = source.x
        y = source.y
        pivotX = source.pivotX
        pivotY = source.pivotY
        scale = source.scale
        rotation = source.rotation
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeFloat(x)
            writeFloat(y)
            writeFloat(pivotX)
            writeFloat(pivotY)
            writeFloat(scale)
            writeFloat(rotation)
        }
    }

    companion object {
        @JvmField val CREATOR = GroupTransformCreator()
    }

    class GroupTransformCreator : Parcelable.Creator<GroupTransform> {
        override fun createFromParcel(source: Parcel): GroupTransform {
            return GroupTransform(source)
        }

        override fun newArray(size: Int): Array<GroupTransform?> {
            return arrayOfNulls(size)
        }
    }
}
