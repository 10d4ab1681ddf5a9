/*
 * Holds a watermark's id, text, font, scale, color and alpha as mutable fields that can be passed
 * through a Parcel.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * Equality is by reference, because this is a plain class with no equals override. The default
 * color is opaque white.
 */
class WatermarkSettings(var id: Int = 0, var text: String = "", var fontId: Int = Int.MIN_VALUE,
                        var scale: Float = 1f, var color: Int = Color.WHITE, var colorAlpha: Int = 255) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, because Parcel fields are
     * positional.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(text)
        dest.writeInt(fontId)
        dest.writeFloat(scale)
        dest.writeInt(color)
        dest.writeInt(colorAlpha)
    }

    class WatermarkSettingsCreator : Parcelable.Creator<WatermarkSettings> {
        override fun createFromParcel(parcel: Parcel): WatermarkSettings {
            // The !! holds because writeToParcel always writes the non-null text.
            return WatermarkSettings(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readFloat(),
                    parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<WatermarkSettings?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Static CREATOR field, required for a Parcelable to be rebuilt from a Parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = WatermarkSettingsCreator()
    }
}
