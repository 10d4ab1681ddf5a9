/*
 * Parcelable frame settings with an id, an alpha progress and an alpha-only update flag, stored as
 * three ints. The companion converts between that progress and an opacity through the ColorUtils
 * alpha scale, applying an offset of 50.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable

import com.ixlevia.posters.utils.ColorUtils

data class SimpleNativeFrameSettings(
    override val id: Int,
    val alphaProgress: Int,
    val updateAlphaOnly: Boolean = false
) : FrameSettings(id) {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(alphaProgress)
        dest.writeInt(if (updateAlphaOnly) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleNativeFrameSettings> = SimpleNativeFrameSettingsCreator()

        // progress is shifted by 50 against the alpha progress scale
        fun progressToOpacity(progress: Int) = ColorUtils.progressToAlpha(progress + 50)

        /**
         * Subtracts the same 50 that progressToOpacity adds; for example, progress 0 is looked up
         * as alpha progress 50.
         */
        fun opacityToProgress(opacity: Int) = ColorUtils.alphaToProgress(opacity) - 50
    }

    class SimpleNativeFrameSettingsCreator : Parcelable.Creator<SimpleNativeFrameSettings> {
        /**
         * Reads the ints in writeToParcel's order, and any nonzero third int sets updateAlphaOnly.
         */
        override fun createFromParcel(source: Parcel) = SimpleNativeFrameSettings(
            source.readInt(),
            source.readInt(),
            source.readInt() != 0
        )
        override fun newArray(size: Int) = arrayOfNulls<SimpleNativeFrameSettings>(size)
    }
}
