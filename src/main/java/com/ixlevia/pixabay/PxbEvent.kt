/*
 * Carries an event type with optional string params and an optional throwable, and makes it
 * Parcelable so it can be written to and rebuilt from a Parcel. writeToParcel and CREATOR must
 * keep the same field order: the type name, a presence flag for params, then the map size and
 * key/value pairs, then the serialized throwable.
 */
package com.ixlevia.pixabay

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class PxbEvent(val type: EventType, val params: Map<String, String>? = null, val throwable: Throwable? = null) : Parcelable {

    val typeName: String
        get() = type.toString()

    enum class EventType {
        PIXABAY_TAG_ADD,
        PIXABAY_TAG_CLICK,
        PIXABAY_RECENT_CLICK,
        PIXABAY_SEARCH_ERROR,
        PIXABAY_RATE_LIMIT,
        PIXABAY_TAG_SEARCH;

        // Lowercases the constant name, so PIXABAY_TAG_ADD prints as pixabay_tag_add; typeName
        // exposes this form.
        override fun toString(): String = name.lowercase(Locale.US)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        // The 0/1 flag lets the reader tell a null map from an empty one.
        if (params == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(params.size)
            for ((key, value) in params) {
                dest.writeString(key)
                dest.writeString(value)
            }
        }
        dest.writeSerializable(throwable)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PxbEvent> = object : Parcelable.Creator<PxbEvent> {
            override fun createFromParcel(parcel: Parcel): PxbEvent {
                // valueOf needs the uppercase name written by writeToParcel, not the lowercase
                // toString form.
                val type = EventType.valueOf(parcel.readString()!!)
                @Suppress("UNCHECKED_CAST")
                val params: MutableMap<String, String>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val map = LinkedHashMap<String?, String?>(size)
                    repeat(size) {
                        map[parcel.readString()] = parcel.readString()
                    }
                    map as MutableMap<String, String>
                }
                val throwable = parcel.readSerializable() as Throwable?
                return PxbEvent(type, params, throwable)
            }

            override fun newArray(size: Int): Array<PxbEvent?> = arrayOfNulls(size)
        }
    }
}
