/*
 * Frame settings that carry only a frame id through a Parcel: writeToParcel writes that single
 * int, and CREATOR reads it back to rebuild the object.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcel
import android.os.Parcelable

class StandardFrameSettings(override val frameId: Int) : FrameSettings(frameId) {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(frameId)
    }

    class ParcelCreator : Parcelable.Creator<StandardFrameSettings> {
        override fun createFromParcel(parcel: Parcel): StandardFrameSettings =
            StandardFrameSettings(parcel.readInt())

        override fun newArray(size: Int): Array<StandardFrameSettings?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StandardFrameSettings> = ParcelCreator()
    }
}
