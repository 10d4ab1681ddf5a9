/*
 * A popup menu entry given by id, drawable resource and text resource, sent through a Parcel as
 * three ints.
 */
package com.ixlevia.telmelix.data

import android.os.Parcel
import android.os.Parcelable

data class PopupMenuItem(val id: Int, val drawableRes: Int, val textRes: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(drawableRes)
        dest.writeInt(textRes)
    }

    class MenuItemCreator : Parcelable.Creator<PopupMenuItem> {
        /**
         * Reads the ints in the exact order writeToParcel wrote them; changing either order alone
         * would swap id and resource values.
         */
        override fun createFromParcel(source: Parcel) =
            PopupMenuItem(
                source.readInt(),
                source.readInt(),
                source.readInt()
            )

        override fun newArray(size: Int) =  arrayOfNulls<PopupMenuItem>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopupMenuItem> = MenuItemCreator()
    }

}
