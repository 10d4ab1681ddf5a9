/*
 * Lets two Serializable values cross a Parcel, writing first then second and reading them back in
 * that order.
 */
package com.ixlevia.telmelix.data

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class ParcelablePair<F : Serializable, S : Serializable>(val first: F, val second: S) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(first)
        dest.writeSerializable(second)
    }

    class PairCreator : Parcelable.Creator<ParcelablePair<*, *>> {
        /**
         * The generic types are not kept, so both values come back typed as Serializable and
         * callers must cast.
         */
        override fun createFromParcel(source: Parcel) =
            ParcelablePair<Serializable, Serializable>(
                source.readSerializable(),
                source.readSerializable()
            )

        override fun newArray(size: Int) = arrayOfNulls<ParcelablePair<*, *>>(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which is how Android's Parcelable machinery finds
         * it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelablePair<*, *>> = PairCreator()
    }

}
