/*
 * Groups text items under one column identifier and carries them through a Parcel, cloning and
 * equality checks. The Parcel format is the column UUID, then a CookieType ordinal that picks the
 * creator for the list, then the typed list, and writeToParcel and the Parcel constructor must
 * agree on that order.
 */
package com.ixlevia.posters.data.cookie

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import java.util.UUID
import com.ixlevia.telmelix.data.TextCookie as StudioTextCookie

class TextListColumnCookie(
    val columnId: UUID,
    textCookies: List<BaseTextCookie>
) : Parcelable, CloneableCookie {

    var textCookies: List<BaseTextCookie> = textCookies
        private set

    /**
     * Delegates with an empty list and fills textCookies afterwards, because the creator can only
     * be picked once the type ordinal is read. A null UUID becomes a fresh random one, and an
     * ordinal outside CookieType throws ArrayIndexOutOfBoundsException.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(
                UUID::class.java.classLoader,
                UUID::class.java
            )
        } else {
            parcel.readSerializable() as? UUID
        }) ?: UUID.randomUUID(),
        emptyList<BaseTextCookie>()
    ) {
        val cookieType = CookieType.values()[parcel.readInt()]
        textCookies = if (cookieType == CookieType.POSTERS) {
            parcel.createTypedArrayList(TextCookie.CREATOR) ?: emptyList()
        } else {
            parcel.createTypedArrayList(StudioTextCookie.CREATOR) ?: emptyList()
        }
    }

    /**
     * TextCookie elements are cloned directly. Every other element must be a StudioTextCookie,
     * which is copied into a new one, or the cast throws. columnId is kept as is.
     */
    override fun cloneObject(): TextListColumnCookie {
        val textCookies = textCookies.map {
            if (it is TextCookie) {
                it.cloneObject()
            } else {
                StudioTextCookie().also { cloneCookie ->
                    cloneCookie.copy(it as StudioTextCookie)
                }
            }
        }
        return TextListColumnCookie(columnId, textCookies)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type comes from the first element only, and every element is read back with that one
        // creator. An empty list writes 1 and reads back as an empty list.
        parcel.writeSerializable(columnId)
        // Ordinal of CookieType: 0 = POSTERS, 1 = STUDIO
        parcel.writeInt(if (textCookies.firstOrNull() is TextCookie) 0 else 1)
        parcel.writeTypedList(textCookies)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextListColumnCookie) return false

        if (columnId != other.columnId) return false
        if (textCookies != other.textCookies) return false

        return true
    }

    override fun hashCode(): Int {
        var result = columnId.hashCode()
        result = 31 * result + textCookies.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextListColumnCookie(columnId=$columnId, textCookies=$textCookies)"
    }

    /**
     * Naming the companion CREATOR makes it the static creator the framework finds.
     */
    companion object CREATOR : Parcelable.Creator<TextListColumnCookie> {
        override fun createFromParcel(parcel: Parcel): TextListColumnCookie {
            return TextListColumnCookie(parcel)
        }

        override fun newArray(size: Int): Array<TextListColumnCookie?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Entries are stored by ordinal, so reordering them changes how existing parcels are read.
     */
    enum class CookieType {
        POSTERS, STUDIO
    }
}
