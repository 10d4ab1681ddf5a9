/*
 * Wraps one BriviRenTransformJob as a cookie that can be cloned, serialized or parcelled. The
 * parcel carries only the job's name, and the creator turns that name back into a job through
 * valueOf.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable

data class BriviRenCookie(val job: BriviRenTransformJob) : Serializable, Parcelable, CloneableCookie {
    override fun cloneObject(): CloneableCookie = this.copy()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(job.name)
    }

    class BriviRenCookieCreator : Parcelable.Creator<BriviRenCookie> {
        override fun createFromParcel(source: Parcel): BriviRenCookie {
            // Reads the name written by writeToParcel; the `!!` makes a parcel without that string
            // fail here instead of building a cookie with no job.
            return BriviRenCookie(BriviRenTransformJob.valueOf(source.readString()!!))
        }

        override fun newArray(size: Int): Array<BriviRenCookie?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BriviRenCookie> = BriviRenCookieCreator()
    }
}
