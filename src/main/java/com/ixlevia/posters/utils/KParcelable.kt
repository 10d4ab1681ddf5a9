package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * A Parcelable whose contents hold no file descriptors, with Boolean helpers for Parcel.
 */
interface KParcelable : Parcelable {
    override fun describeContents() = 0
}

fun Parcel.readBool() = readInt() != 0

fun Parcel.writeBool(value: Boolean) = writeInt(if (value) 1 else 0)
