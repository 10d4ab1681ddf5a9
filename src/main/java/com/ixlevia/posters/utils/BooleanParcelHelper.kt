package com.ixlevia.posters.utils

import android.os.Parcel

/**
 * Writes a Boolean into a Parcel as one byte and reads it back.
 */
object BooleanParcelHelper {

    @JvmStatic
    fun write(parcel: Parcel, value: Boolean) = parcel.writeByte(if (value) 1 else 0)

    @JvmStatic
    fun read(parcel: Parcel): Boolean = parcel.readByte().toInt() != 0
}
