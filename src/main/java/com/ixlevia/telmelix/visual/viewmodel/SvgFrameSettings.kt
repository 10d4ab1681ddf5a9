/*
 * Holds one frame's id, color and alpha, plus an updateOnlyColor flag, and makes them Parcelable.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable

data class SvgFrameSettings(
    override val id: Int,
    val color: Int,
    val colorAlpha: Int,
    val updateOnlyColor: Boolean = false
) : FrameSettings(id) {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the same order that createFromParcel reads them. The boolean is stored
     * as the int 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(color)
        dest.writeInt(colorAlpha)
        dest.writeInt(if (updateOnlyColor) 1 else 0)
    }

    class SvgFrameSettingsCreator : Parcelable.Creator<SvgFrameSettings> {
        override fun createFromParcel(parcel: Parcel): SvgFrameSettings {
            // Reads the fields in write order, and any nonzero last int becomes true.
            return SvgFrameSettings(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SvgFrameSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SvgFrameSettings> = SvgFrameSettingsCreator()
    }
}
