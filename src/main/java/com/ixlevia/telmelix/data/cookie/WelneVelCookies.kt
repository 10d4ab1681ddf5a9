/*
 * Wraps the chosen WelneVel style as a cookie that can be cloned, parcelled, Java-serialized, or
 * mapped by Gson under the key "style".
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WelneVelCookies(
    @SerializedName("style") val style: WelneVelStyle
) : Serializable, Parcelable, CloneableCookie {
    override fun cloneObject(): CloneableCookie {
        // The new cookie holds the same style object, so the style is shared rather than
        // duplicated.
        return copy(style)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel holds only the style's own layout, so createFromParcel hands the parcel straight
     * to WelneVelStyle.CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            style.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WelneVelCookies> = WelneVelCookiesCreator()
    }

    class WelneVelCookiesCreator : Parcelable.Creator<WelneVelCookies> {
        /**
         * If writeToParcel ever writes another value after the style, this creator must read that
         * value here, after the style and in the same order.
         */
        override fun createFromParcel(source: Parcel) = WelneVelCookies(
            WelneVelStyle.CREATOR.createFromParcel(source)
        )

        override fun newArray(size: Int) = arrayOfNulls<WelneVelCookies>(size)
    }
}
