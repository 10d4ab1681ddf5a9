package com.ixlevia.clipstudio.data

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The trimmed range of a clip, as fractions of its duration from 0 to 1.
 */
data class TrimVideoCookie(
    val itemId: Int,
    val timeStart: Float,
    val timeEnd: Float
) : Parcelable, Serializable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readFloat(), parcel.readFloat())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(itemId)
        dest.writeFloat(timeStart)
        dest.writeFloat(timeEnd)
    }

    override fun describeContents(): Int = 0

    companion object {
        private const val KEY = "key.trim.cookie"

        @JvmField
        val CREATOR = object : Parcelable.Creator<TrimVideoCookie> {
            override fun createFromParcel(source: Parcel) = TrimVideoCookie(source)
            override fun newArray(size: Int) = arrayOfNulls<TrimVideoCookie>(size)
        }

        @JvmStatic
        fun putToIntent(intent: Intent, cookie: TrimVideoCookie) {
            intent.putExtra(KEY, cookie as Parcelable)
        }
    }
}
