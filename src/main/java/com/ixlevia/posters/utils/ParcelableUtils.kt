package com.ixlevia.posters.utils

import android.os.Parcelable

/**
 * Shared Parcelable behaviour of the poster data classes.
 */
object ParcelableUtils {

    /**
     * The poster data classes parcel plain values and nested Parcelables only, never a file
     * descriptor, so they report no special contents.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun describeContents(parcelable: Parcelable): Int = 0
}
