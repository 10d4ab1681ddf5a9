/*
 * Pairs an optional list of TextCell entries with an optional UUID, using the Gson keys textList
 * and uuid. Its parcel form is a parcelable array followed by the serialized UUID. Either field
 * may be null, and equals and hashCode treat null as an ordinary value.
 */
package com.ixlevia.posters.utils

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as KeyAlias
import java.util.UUID

class TextColumn(
    @KeyAlias("textList") val textList: MutableList<TextCell>?,
    @KeyAlias("uuid") val uuid: UUID?
): Parcelable {

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        // Only a mutable list is accepted, anything else becomes null
        parcel.readParcelableArray(TextCell::class.java.classLoader)?.toMutableList() as? MutableList<TextCell>,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the typed readSerializable checks the class. Earlier versions
            // use the untyped call and a safe cast, so a value of another type becomes null.
            parcel.readSerializable(UUID::class.java.classLoader, UUID::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readSerializable() as? UUID
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes a null array, which readParcelableArray reads back as null.
        parcel.writeParcelableArray(textList?.toTypedArray(), flags)
        parcel.writeSerializable(uuid)
    }

    override fun describeContents(): Int = 0


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextColumn) return false

        if (textList != other.textList) return false
        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields contribute 0 to the hash.
        var result = textList?.hashCode() ?: 0
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }


    override fun toString() = "TextColumn(textList=$textList, uuid=$uuid)"

    companion object CREATOR : Parcelable.Creator<TextColumn> {
        override fun createFromParcel(parcel: Parcel): TextColumn = TextColumn(parcel)

        override fun newArray(size: Int): Array<TextColumn?> = arrayOfNulls(size)
    }

}
