package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.ShapeType
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import timeline.AnimatedCookie
import java.util.UUID

/**
 * The state of a shape layer. Coordinates are fractions of the canvas size and the border size a
 * fraction of the canvas width, so the cookie fits any page size.
 */
data class ShapeCookie(
    val shapeType: ShapeType,
    val x1: Float,
    val y1: Float,
    val x2: Float,
    val y2: Float,
    val angle: Float,
    val shapeColor: Int,
    val shapeAlpha: Int,
    val borderColor: Int,
    val borderAlpha: Int,
    val borderSize: Float,
    val cornerRadius: Float,
    var uuid: UUID,
    override var animation: Animation? = null
) : KParcelable, AnimatedCookie {

    constructor(p: Parcel) : this(
        ShapeType.entries[p.readInt()],
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readFloat(),
        p.readFloat(),
        p.readSerializable() as UUID,
        p.readParcelable(Animation::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(shapeType.ordinal)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(angle)
        dest.writeInt(shapeColor)
        dest.writeInt(shapeAlpha)
        dest.writeInt(borderColor)
        dest.writeInt(borderAlpha)
        dest.writeFloat(borderSize)
        dest.writeFloat(cornerRadius)
        dest.writeSerializable(uuid)
        dest.writeParcelable(animation, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShapeCookie> {
            override fun createFromParcel(source: Parcel) = ShapeCookie(source)
            override fun newArray(size: Int) = arrayOfNulls<ShapeCookie>(size)
        }
    }
}
