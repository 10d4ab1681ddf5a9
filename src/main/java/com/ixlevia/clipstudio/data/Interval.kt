package com.ixlevia.clipstudio.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A span of time in milliseconds, from timeStart (included) to timeEnd (excluded).
 */
data class Interval(
    var timeStart: Long,
    var timeEnd: Long
) : Parcelable {

    val duration: Long
        get() = timeEnd - timeStart

    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong())

    constructor(other: Interval) : this(other.timeStart, other.timeEnd)

    fun timeInInterval(time: Long): Boolean = time >= timeStart && time < timeEnd

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timeStart)
        dest.writeLong(timeEnd)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Interval> {
            override fun createFromParcel(source: Parcel) = Interval(source)

            override fun newArray(size: Int) = arrayOfNulls<Interval>(size)
        }
    }
}
