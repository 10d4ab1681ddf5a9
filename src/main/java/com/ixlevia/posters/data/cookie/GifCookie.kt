/*
 * Holds a path, a uri, a placement rect and angle, a duration with its multiplier, a UUID, an
 * optional animation and an offset flag as a mutable Parcelable data class. Parcel round-trips go
 * through writeToParcel and the Parcel constructor in the same field order. Equality covers only
 * part of this state.
 */
package com.ixlevia.posters.data.cookie

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils
import java.util.UUID
import timeline.AnimatedCookie

data class GifCookie(
    var path: String = "",
    var uri: String = "",
    var rect: RectF,
    var angle: Float,
    val duration: Int,
    val durationMultiplier: Float = 1f,
    var uuid: UUID,
    override var animation: Animation? = null,
    var withLastOffset: Boolean = false
) : KParcelable, AnimatedCookie {

    /**
     * Uses named arguments in write order. withLastOffset comes back true only for the int 1, and
     * a null path, uri or rect fails at the !!.
     */
    constructor(p: Parcel) : this(
        path = p.readString()!!,
        uri = p.readString()!!,
        rect = p.readParcelable(RectF::class.java.classLoader)!!,
        angle = p.readFloat(),
        duration = p.readInt(),
        durationMultiplier = p.readFloat(),
        uuid = p.readSerializable() as UUID,
        animation = p.readParcelable(Animation::class.java.classLoader),
        withLastOffset = p.readInt() == 1
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(uri)
        dest.writeParcelable(rect, flags)
        dest.writeFloat(angle)
        dest.writeInt(duration)
        dest.writeFloat(durationMultiplier)
        dest.writeSerializable(uuid)
        dest.writeParcelable(animation, flags)
        dest.writeInt(if (withLastOffset) 1 else 0)
    }

    override fun describeContents() = ParcelableUtils.describeContents(this)

    /**
     * duration, uuid and withLastOffset are left out, so two cookies that differ only in those
     * fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GifCookie

        if (path != other.path) return false
        if (uri != other.uri) return false
        if (rect != other.rect) return false
        if (angle != other.angle) return false
        if (durationMultiplier != other.durationMultiplier) return false
        if (animation != other.animation) return false

        return true
    }

    /**
     * Hashes the same six fields that equals checks, using 0 for a null animation. Because these
     * are vars, changing one changes the hash of a cookie already held in a hashed collection.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + uri.hashCode()
        result = 31 * result + rect.hashCode()
        result = 31 * result + angle.hashCode()
        result = 31 * result + durationMultiplier.hashCode()
        result = 31 * result + (animation?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GifCookie> {
            override fun createFromParcel(source: Parcel) = GifCookie(source)

            override fun newArray(size: Int) = arrayOfNulls<GifCookie?>(size)
        }
    }
}
