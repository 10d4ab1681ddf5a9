/*
 * Wraps at most one of a photo, SVG or colour cookie and records which one in fillType as a
 * FillType ordinal. Each public constructor fills one slot and sets the matching type, and the
 * private primary constructor is reached only through them and the Parcel constructor. Parcelling
 * writes the three slots, null ones included, then fillType, and reading restores them in that
 * same order.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.ParcelableUtils
import java.io.Serializable

data class FillCookie private constructor(
    var photoCookie: PhotoCookie?,
    var svgCookie: SvgCookies?,
    var colorCookie: ColorCookie?
) : KParcelable, LayerCookie, Serializable {

    /**
     * Starts as PHOTO's ordinal. Each secondary constructor body runs after this initializer and
     * overwrites it.
     */
    var fillType = FillType.PHOTO.ordinal

    constructor(photoCookie: PhotoCookie) : this(photoCookie, null, null) {
        fillType = FillType.PHOTO.ordinal
    }

    constructor(svgCookie: SvgCookies) : this(null, svgCookie, null) {
        fillType = FillType.SVG.ordinal
    }

    /**
     * Accepts null, which yields a COLOR fill with all three slots empty.
     */
    constructor(colorCookie: ColorCookie?) : this(null, null, colorCookie) {
        fillType = FillType.COLOR.ordinal
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(photoCookie, flags)
        dest.writeParcelable(svgCookie, flags)
        dest.writeParcelable(colorCookie, flags)
        dest.writeInt(fillType)
    }

    override fun describeContents() = ParcelableUtils.describeContents(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FillCookie

        if (photoCookie != other.photoCookie) return false
        if (svgCookie != other.svgCookie) return false
        if (colorCookie != other.colorCookie) return false

        // fillType is compared too, although the generated toString leaves it out because it is
        // not a primary-constructor property.
        return fillType == other.fillType
    }

    // Only the first set cookie takes part in the hash
    override fun hashCode(): Int {
        // Checks photo, SVG and colour in that order. For example, a COLOR fill hashes as 31 * 2 +
        // colorCookie.hashCode(), or just 2 when the colour slot is null.
        var result = fillType
        when {
            photoCookie != null -> result = 31 * result + photoCookie!!.hashCode()
            svgCookie != null -> result = 31 * result + svgCookie!!.hashCode()
            colorCookie != null -> result = 31 * result + colorCookie!!.hashCode()
        }
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FillCookie> {
            override fun createFromParcel(source: Parcel) = FillCookie(source)

            override fun newArray(size: Int) = arrayOfNulls<FillCookie?>(size)
        }
    }

    constructor(p: Parcel) : this(
        p.readParcelable<PhotoCookie>(PhotoCookie::class.java.classLoader),
        p.readParcelable<SvgCookies>(SvgCookies::class.java.classLoader),
        p.readParcelable<ColorCookie>(ColorCookie::class.java.classLoader)
        ) {
        fillType = p.readInt()
    }
}
