/*
 * Parcelable frame settings with an id, a size progress and a size-only update flag, written to
 * and read from a Parcel as three ints in one fixed order.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable

data class SimpleFrameSettings(override val id: Int, val sizeProgress: Int, val updateSizeOnly: Boolean = false) :
    FrameSettings(id) {

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleFrameSettings> = SimpleFrameSettingsCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(sizeProgress)
        // The flag is sent as the int 1 or 0, and the creator reads any nonzero value back as
        // true.
        dest.writeInt(if (updateSizeOnly) 1 else 0)
    }

    class SimpleFrameSettingsCreator : Parcelable.Creator<SimpleFrameSettings> {
        /**
         * Reads in the same order writeToParcel wrote, so reordering either side swaps id and
         * sizeProgress.
         */
        override fun createFromParcel(source: Parcel) = SimpleFrameSettings(
            source.readInt(),
            source.readInt(),
            source.readInt() != 0
        )
        override fun newArray(size: Int) = arrayOfNulls<SimpleFrameSettings>(size)
    }
}
