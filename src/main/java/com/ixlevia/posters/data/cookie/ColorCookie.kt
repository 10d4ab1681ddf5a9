/*
 * Holds a colour, an alpha, a layer index and a UUID as a Parcelable data class whose equality
 * looks only at colour and alpha.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils
import java.util.UUID

data class ColorCookie(
    val color: Int,
    val alpha: Int,
    val layerIndex: Int,
    val uuid: UUID
) : KParcelable {
    /**
     * Reads the values in write order. A missing or non-UUID serializable makes the cast throw.
     */
    constructor(src: Parcel) : this(src.readInt(), src.readInt(), src.readInt(), src.readSerializable() as UUID)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt(alpha)
        dest.writeInt(layerIndex)
        dest.writeSerializable(uuid)
    }

    override fun describeContents() = ParcelableUtils.describeContents(this)

    /**
     * layerIndex and uuid are ignored here and in hashCode, so ColorCookie(c, 255, 0, a) equals
     * ColorCookie(c, 255, 3, b). The generated toString and copy still carry all four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ColorCookie

        if (color != other.color) return false
        if (alpha != other.alpha) return false

        return true
    }

    override fun hashCode(): Int {
        var result = color
        result = 31 * result + alpha
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorCookie> = object : Parcelable.Creator<ColorCookie> {
            override fun createFromParcel(source: Parcel): ColorCookie = ColorCookie(source)
            override fun newArray(size: Int): Array<ColorCookie?> = arrayOfNulls(size)
        }
    }
}
