/*
 * Carries a watermark's id, logo string, text with its alpha and colour, page size, scale, a UUID
 * and an optional animation, which only code inside the class can change. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them. Equality, hashing and toString
 * each cover only some of the fields. Page size and UUID are left out of all three, and animation
 * appears only in equals and hashCode.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import timeline.AnimatedCookie
import java.util.UUID

class WatermarkCookie(
    id: Int,
    logo: String,
    textAlpha: Int,
    textColor: Int,
    pageWidth: Int,
    pageHeight: Int,
    text: String,
    scale: Float,
    uuid: UUID,
    override var animation: Animation?
) : KParcelable, AnimatedCookie {

    var id = id
        private set

    var logo = logo
        private set

    var textAlpha = textAlpha
        private set

    var textColor = textColor
        private set

    var pageWidth = pageWidth
        private set

    var pageHeight = pageHeight
        private set

    var text = text
        private set

    var scale = scale
        private set

    private var uuid = uuid

    /**
     * Field order mirrors writeToParcel. logo and text are non-null Strings, so the !! assertions
     * hold for parcels this class writes; a null string in the parcel makes them throw.
     */
    constructor(p: Parcel) : this(
        p.readInt(),
        p.readString()!!,
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readString()!!,
        p.readFloat(),
        p.readSerializable() as UUID,
        p.readParcelable(Animation::class.java.classLoader)
    )

    override fun describeContents() = super.describeContents()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(logo)
        dest.writeInt(textAlpha)
        dest.writeInt(textColor)
        dest.writeInt(pageWidth)
        dest.writeInt(pageHeight)
        dest.writeString(text)
        dest.writeFloat(scale)
        dest.writeSerializable(uuid)
        dest.writeParcelable(animation, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass instead of using is means only exact WatermarkCookie instances can
        // be equal.
        if (javaClass != other?.javaClass) return false

        other as WatermarkCookie

        // pageWidth, pageHeight and uuid are not compared, so two cookies that differ only in
        // those count as equal; hashCode skips the same fields, which keeps the two consistent.
        if (id != other.id) return false
        if (logo != other.logo) return false
        if (textAlpha != other.textAlpha) return false
        if (textColor != other.textColor) return false
        if (text != other.text) return false
        if (scale != other.scale) return false
        if (animation != other.animation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + logo.hashCode()
        result = 31 * result + textAlpha
        result = 31 * result + textColor
        result = 31 * result + text.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + (animation?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return StringBuffer().append("[")
            .append(" id: " + id)
            .append(" logo: " + logo)
            .append(" text alpha: " + textAlpha)
            .append(" text color: " + textColor)
            .append(" text: " + text)
            .append(" scale: " + scale)
            .append(" ]")
            .toString()
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<WatermarkCookie> = object : Parcelable.Creator<WatermarkCookie> {
            override fun createFromParcel(source: Parcel) = WatermarkCookie(source)
            override fun newArray(size: Int): Array<WatermarkCookie?> = arrayOfNulls(size)
        }
    }
}
