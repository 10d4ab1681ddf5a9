/*
 * Keeps a list of preview results and the index of the chosen one, where -1 means nothing is
 * selected. getSelectedResult returns null for -1 or for any index outside the list. The parcel
 * holds the element count, then each element as a Serializable, then the index.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.io.Serializable
import java.util.ArrayList

data class LanriVelCookie(val resultsList: MutableList<PreviewResultList> = ArrayList(), val selectedPosition: Int = -1) : Serializable, Parcelable,
    CloneableCookie {

    /**
     * The list itself is copied, so adding or removing items in the clone leaves the original list
     * untouched. The PreviewResultList elements are still shared between both cookies.
     */
    override fun cloneObject(): CloneableCookie = LanriVelCookie(ArrayList(resultsList), selectedPosition)

    override fun describeContents(): Int = 0

    fun getSelectedResult() = resultsList.getOrNull(selectedPosition)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultsList.size)
        resultsList.forEach { dest.writeSerializable(it) }
        dest.writeInt(selectedPosition)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<LanriVelCookie> = LanriVelCookieCreator()
    }

    class LanriVelCookieCreator : Parcelable.Creator<LanriVelCookie> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): LanriVelCookie {
            val len = source.readInt()
            // Elements are added unchecked, as they were written by writeToParcel
            val list = ArrayList<Any?>(len)
            repeat (len) {
                list.add(source.readSerializable())
            }
            val selectedPosition = source.readInt()
            return LanriVelCookie(list as MutableList<PreviewResultList>, selectedPosition)
        }

        override fun newArray(size: Int): Array<LanriVelCookie?> {
            return arrayOfNulls(size)
        }
    }
}
