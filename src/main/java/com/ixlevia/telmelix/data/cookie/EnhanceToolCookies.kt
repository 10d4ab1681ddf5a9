/*
 * Marks that the enhance tool was used, and holds no state, so all instances behave the same.
 * cloneObject returns the same instance rather than a copy, because there is nothing in it that
 * could change.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable

class EnhanceToolCookies : Serializable, Parcelable, CloneableCookie {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EnhanceToolCookies> = EnhanceToolCookiesCreator()
    }

    override fun cloneObject(): CloneableCookie {
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The cookie has no state; a single marker int is written and skipped on read
        dest.writeInt(1)
    }

    class EnhanceToolCookiesCreator : Parcelable.Creator<EnhanceToolCookies> {
        override fun createFromParcel(source: Parcel): EnhanceToolCookies {
            // The value is read only to move the parcel position past the marker. It is never
            // compared with 1, so any int in that slot is accepted.
            source.readInt()
            return EnhanceToolCookies()
        }

        override fun newArray(size: Int): Array<EnhanceToolCookies?> {
            return arrayOfNulls(size)
        }
    }
}
