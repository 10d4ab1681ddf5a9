/*
 * Holds the settings of one clip audio track and can be passed as a Parcelable or written as
 * Serializable. writeToParcel and ParcelCreator must handle the fields in the same order, because
 * a Parcel is read back by position.
 */
package com.ixlevia.clipstudio.data

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.PhotoPath
import java.io.Serializable

data class AudioCookie(
    var clipAudioType: ClipAudioType,
    var audioPath: PhotoPath?,
    var interval: Interval?,
    var isFadeStart: Boolean,
    var isFadeEnd: Boolean,
    var volume: Int,
    var packId: Int,
    var repeat: Boolean
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The enum is stored by name and restored with valueOf, which throws if the name
            // matches no constant.
            writeString(clipAudioType.name)
            writeParcelable(audioPath, flags)
            writeParcelable(interval, flags)
            // Booleans are written as 1 or 0, and any non-zero value reads back as true.
            writeInt(if (isFadeStart) 1 else 0)
            writeInt(if (isFadeEnd) 1 else 0)
            writeInt(volume)
            writeInt(packId)
            writeInt(if (repeat) 1 else 0)
        }
    }

    fun changeFadeStart() {
        isFadeStart = !isFadeStart
    }

    fun changeFadeEnd() {
        isFadeEnd = !isFadeEnd
    }

    /**
     * Calls copy() on audioPath and interval instead of reusing their references; a null stays
     * null.
     */
    fun copy(): AudioCookie {
        return AudioCookie(clipAudioType, audioPath?.copy(), interval?.copy(), isFadeStart, isFadeEnd, volume, packId, repeat)
    }

    class ParcelCreator : Parcelable.Creator<AudioCookie> {
        override fun createFromParcel(source: Parcel) = AudioCookie(
            ClipAudioType.valueOf(source.readString()),
            source.readParcelable(AudioCookie::class.java.classLoader),
            source.readParcelable(AudioCookie::class.java.classLoader),
            source.readInt() != 0,
            source.readInt() != 0,
            source.readInt(),
            source.readInt(),
            source.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<AudioCookie>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioCookie> = ParcelCreator()
    }

}
