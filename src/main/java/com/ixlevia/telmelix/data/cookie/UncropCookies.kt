/*
 * Keeps the uncrop settings, a width and height ratio, a custom pixel size and whether a custom
 * ratio was picked, as a cookie that can be cloned, serialized or parcelled. toUncropRatioWrapper
 * turns them back into a view-model wrapper, and the creator reads the five values in the order
 * writeToParcel writes them.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropRatioWrapper
import com.ixlevia.text2image.data.local.UncropRatio
import java.io.Serializable

class UncropCookies(
val ratioW: Float,
val ratioH: Float,
val customWidth: Int,
val customHeight: Int,
val isCustomRatio: Boolean
) : Serializable, Parcelable, CloneableCookie {
    /**
     * Not a data class, so there is no copy(); a new instance is built from the same five values.
     */
    override fun cloneObject(): CloneableCookie {
        return UncropCookies(ratioW, ratioH, customWidth, customHeight, isCustomRatio)
    }

    override fun describeContents(): Int = 0
    fun toUncropRatioWrapper(): UncropRatioWrapper? {
        // If fromRatio finds no UncropRatio for the stored pair, the method returns null;
        // isCustomRatio is not passed on to the wrapper.
        UncropRatio.fromRatio(ratioW, ratioH)?.let { uncropRatio ->
            return UncropRatioWrapper.create(uncropRatio, customWidth, customHeight)
        }

        return null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(ratioW)
        dest.writeFloat(ratioH)
        dest.writeInt(customWidth)
        dest.writeInt(customHeight)
        // The flag travels as 1 or 0 and is read back as true for any non-zero value.
        dest.writeInt(if (isCustomRatio) 1 else 0)
    }

    class UncropCookiesCreator : Parcelable.Creator<UncropCookies> {
        override fun createFromParcel(source: Parcel): UncropCookies {
            return UncropCookies(
                source.readFloat(),
                source.readFloat(),
                source.readInt(),
                source.readInt(),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UncropCookies?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UncropCookies> = UncropCookiesCreator()
    }
}
