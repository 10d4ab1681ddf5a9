/*
 * Describes the outcome of saving an image as a Parcelable sealed type: None, ReadyForUse or
 * Success carrying an optional PhotoPath, or Error carrying a Throwable.
 */
package com.ixlevia.text2image.visual.viewmodels

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.PhotoPath
import kotlinx.parcelize.Parcelize

sealed class SaveResult : Parcelable {
    /**
     * Parcelled by hand: the Throwable, which implements Serializable, is written with
     * writeSerializable and read back with a cast.
     */
    data class Error(val reason: Throwable) : SaveResult() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(reason)
        }

        override fun describeContents() = 0

        /**
         * Named CREATOR so that Android finds the static Parcelable.Creator field it requires.
         */
        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel) : Error {
                @Suppress("DEPRECATION")
                return Error(parcel.readSerializable() as Throwable)
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data object None : SaveResult()
    @Parcelize
    data class ReadyForUse(val imagePath: PhotoPath?) : SaveResult()
    @Parcelize
    data class Success(val imagePath: PhotoPath?) : SaveResult()
}
