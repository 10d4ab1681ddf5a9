/*
 * Pairs a facial recognition style with the original photo's aspect ratio, so this state can be
 * cloned, parcelled, Java-serialized, or mapped by Gson under the keys "style" and "photoRatio".
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.telmelix.utils.config.facial_recognition.FacialRecognitionStyle
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FacialRecognitionCookies(
    @SerializedName("style") val style: FacialRecognitionStyle,
    @SerializedName("photoRatio") var originalPhotoRatio: Float
) : Serializable, Parcelable, CloneableCookie {
    override fun cloneObject(): CloneableCookie {
        // The copy is shallow: the style object is shared between both cookies, and only the ratio
        // is held separately.
        return copy(style, originalPhotoRatio)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // createFromParcel reads back in this same order, first the style through
            // FacialRecognitionStyle.CREATOR and then the float. Changing the order on either side
            // alone would misread the ratio.
            style.writeToParcel(dest, flags)
            writeFloat(originalPhotoRatio)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacialRecognitionCookies> = FacialRecognitionCookiesCreator()
    }

    class FacialRecognitionCookiesCreator : Parcelable.Creator<FacialRecognitionCookies> {
        override fun createFromParcel(source: Parcel) = FacialRecognitionCookies(
            FacialRecognitionStyle.CREATOR.createFromParcel(source),
            source.readFloat()
        )

        override fun newArray(size: Int) = arrayOfNulls<FacialRecognitionCookies>(size)
    }
}
