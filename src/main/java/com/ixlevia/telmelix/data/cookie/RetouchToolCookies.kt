/*
 * A marker cookie for the retouch tool that carries no data but still meets the cookie,
 * Serializable and Parcelable contracts.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable

class RetouchToolCookies : Serializable, Parcelable, CloneableCookie {
    /**
     * With no state to copy, the instance itself serves as the clone.
     */
    override fun cloneObject(): CloneableCookie = this

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // One placeholder int is written so the parcel is not empty; the creator reads and drops
        // it, so both sides must stay in step.
        dest.writeInt(1)
    }


    class RetouchToolCookiesCreator : Parcelable.Creator<RetouchToolCookies> {
        override fun createFromParcel(source: Parcel): RetouchToolCookies {
            source.readInt()
            return RetouchToolCookies()
        }

        override fun newArray(size: Int): Array<RetouchToolCookies?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RetouchToolCookies> = RetouchToolCookiesCreator()
    }
}
