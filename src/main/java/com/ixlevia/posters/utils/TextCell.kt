/*
 * Holds one text entry with a selected flag. Gson reads and writes it under the keys text and
 * isSelected, and its parcel form is a string followed by one byte.
 */
package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as KeyAlias

class TextCell(
    @KeyAlias("text") var text: String,
    @KeyAlias("isSelected") var isSelected: Boolean = false,
) : Parcelable {

    /**
     * A null string from the parcel becomes empty text, and any byte other than 1 reads as not
     * selected.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readByte() == 1.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // Writes 1 or 0, which the byte comparison in the parcel constructor expects.
        parcel.writeByte(if (isSelected) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int = 0


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextCell) return false

        if (text != other.text) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + isSelected.hashCode()
        return result
    }


    override fun toString() = "TextCell(text=$text, isSelected=$isSelected)"

    companion object CREATOR : Parcelable.Creator<TextCell> {
        override fun createFromParcel(parcel: Parcel): TextCell = TextCell(parcel)

        override fun newArray(size: Int): Array<TextCell?> = arrayOfNulls(size)
    }

}
