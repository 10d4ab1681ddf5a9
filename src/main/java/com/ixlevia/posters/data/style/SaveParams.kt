package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * The size in pixels that a poster is saved at, kept with a ratio change so undo restores it.
 */
data class SaveParams(val width: Int, val height: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SaveParams> {
            override fun createFromParcel(parcel: Parcel) = SaveParams(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SaveParams>(size)
        }

        class SD : JsonDeserializer<SaveParams>, JsonSerializer<SaveParams> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SaveParams {
                val obj = json.asJsonObject
                return SaveParams(obj["width"]?.asInt ?: 0, obj["height"]?.asInt ?: 0)
            }

            override fun serialize(src: SaveParams, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
                JsonObject().apply {
                    addProperty("width", src.width)
                    addProperty("height", src.height)
                }
        }
    }
}
