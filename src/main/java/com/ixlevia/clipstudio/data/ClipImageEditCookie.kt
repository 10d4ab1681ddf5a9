package com.ixlevia.clipstudio.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * The edits of an image clip: the part of the image that the clip shows (clipRect).
 */
data class ClipImageEditCookie(val clipRect: RectF) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readParcelable<RectF>(RectF::class.java.classLoader) ?: RectF())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(clipRect, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClipImageEditCookie> {
            override fun createFromParcel(source: Parcel) = ClipImageEditCookie(source)
            override fun newArray(size: Int) = arrayOfNulls<ClipImageEditCookie>(size)
        }
    }
}
