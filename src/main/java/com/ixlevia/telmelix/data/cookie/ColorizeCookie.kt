/*
 * Carries only a creation timestamp for the colorize tool, written to a Parcel as a single long
 * and rebuilt by the nested creator. It is a plain class, not a data class, so two cookies with
 * the same timestamp are still unequal objects under equals.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable

class ColorizeCookie(val creationTimestamp: Long) : Serializable, Parcelable, CloneableCookie {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorizeCookie> = ColorizeCookieCreator()
    }

    override fun cloneObject(): CloneableCookie = ColorizeCookie(creationTimestamp)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(creationTimestamp)
    }

    class ColorizeCookieCreator : Parcelable.Creator<ColorizeCookie> {
        override fun createFromParcel(source: Parcel): ColorizeCookie {
            return ColorizeCookie(source.readLong())
        }

        override fun newArray(size: Int): Array<ColorizeCookie?> {
            return arrayOfNulls(size)
        }
    }
}
