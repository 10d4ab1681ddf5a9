/*
 * Holds a cartoon tool's chosen style and the original photo's aspect ratio as a cookie that can
 * be cloned, written to a Parcel, Java-serialized or mapped by Gson under the keys "style" and
 * "photoRatio". The parcel layout is the style's own fields first, then one float, and the nested
 * creator reads them back in that order.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.telmelix.utils.config.cartoon.CartoonToolStyle
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartoonToolCookies(
    @SerializedName("style") val style: CartoonToolStyle,
    @SerializedName("photoRatio") var originalPhotoRatio: Float
) : Serializable, Parcelable, CloneableCookie {
    override fun cloneObject(): CloneableCookie {
        // The copy is shallow: the new cookie shares the same style object, but a later change to
        // originalPhotoRatio on one cookie does not reach the other.
        return copy(style, originalPhotoRatio)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            style.writeToParcel(dest, flags)
            writeFloat(originalPhotoRatio)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartoonToolCookies> = CartoonToolCookiesCreator()
    }

    class CartoonToolCookiesCreator : Parcelable.Creator<CartoonToolCookies> {
        override fun createFromParcel(source: Parcel) = CartoonToolCookies(
            CartoonToolStyle.CREATOR.createFromParcel(source),
            source.readFloat()
        )

        override fun newArray(size: Int) = arrayOfNulls<CartoonToolCookies>(size)
    }
}
