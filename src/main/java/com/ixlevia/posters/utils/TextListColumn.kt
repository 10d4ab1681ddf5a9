/*
 * Holds a non-null list of StyleText and a non-null UUID, with a Parcel form and a JSON form. Both
 * readers fill gaps instead of failing: a missing list becomes empty and a missing UUID becomes a
 * new random one. SD converts the JSON form with the keys textList and uuid, and serialize always
 * writes both keys, so a column it writes reads back with the same id.
 */
package com.ixlevia.posters.utils

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.moduleinstall.strings.StringConstants
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.data.style.StyleText
import com.google.gson.annotations.SerializedName as KeyAlias
import java.lang.reflect.Type
import java.util.UUID

class TextListColumn(
    @KeyAlias("textList") val textList: List<StyleText>,
    @KeyAlias("uuid") val uuid: UUID
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(StyleText.CREATOR)?.toList() ?: mutableListOf(),
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readSerializable(UUID::class.java.classLoader, UUID::class.java)
        } else {
            @Suppress("DEPRECATION")
            parcel.readSerializable() as? UUID
        }) ?: UUID.randomUUID()
    )

    /**
     * Builds a new list from each element's copy() and reuses the same uuid.
     */
    fun deepCopy(): TextListColumn {
        val copyTextList = textList.map {
            it.copy()
        }.toList()
        return TextListColumn(copyTextList, uuid)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Pairs with createTypedArrayList in the constructor: elements are written without class
        // names and read back through StyleText.CREATOR.
        parcel.writeTypedArray(textList.toTypedArray(), flags)
        parcel.writeSerializable(uuid)
    }

    override fun describeContents(): Int = 0


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextListColumn) return false

        if (textList != other.textList) return false
        if (uuid != other.uuid) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textList.hashCode()
        result = 31 * result + uuid.hashCode()
        return result
    }


    override fun toString() = StringConstants.textListColumnPrefix + "$textList, uuid=$uuid)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextListColumn> = object : Parcelable.Creator<TextListColumn> {
            override fun createFromParcel(parcel: Parcel): TextListColumn = TextListColumn(parcel)

            override fun newArray(size: Int): Array<TextListColumn?> = arrayOfNulls(size)
        }

        /**
         * Gson adapter that converts a column both to and from JSON.
         */
        class SD : JsonDeserializer<TextListColumn>, JsonSerializer<TextListColumn> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TextListColumn {
                val jsonObject = json.getAsJsonObject()

                val textList: MutableList<StyleText> = mutableListOf()
                // A missing textList key gives an empty list, and each element is passed back to
                // Gson to be read as a StyleText.
                if (jsonObject.has("textList")) {
                    val jsonArray = jsonObject.getAsJsonArray("textList")
                    val textListSize = jsonArray.size()
                    for (i in 0 until textListSize) {
                        val innerJsonObject = jsonArray.get(i)
                        textList.add(context.deserialize(innerJsonObject, StyleText::class.java))
                    }
                }

                // An absent or empty uuid gets a random one, while a non-empty string that is not
                // a valid UUID makes UUID.fromString throw IllegalArgumentException.
                val uuid: UUID = if (jsonObject.has("uuid") && jsonObject.get("uuid").getAsString().isNotEmpty()) {
                    UUID.fromString(jsonObject.get("uuid").getAsString())
                } else {
                    UUID.randomUUID()
                }

                return TextListColumn(textList, uuid)
            }

            override fun serialize(
                src: TextListColumn,
                typeOfSrc: Type,
                context: JsonSerializationContext,
            ): JsonElement {
                val jsonObject = JsonObject()

                val textListJsonArray = JsonArray()
                src.textList.forEach {
                    // Each StyleText goes through the context, so any adapter registered for
                    // StyleText is applied.
                    val styleTextJsonElement = context.serialize(it)
                    textListJsonArray.add(styleTextJsonElement)
                }
                jsonObject.add("textList", textListJsonArray)

                // Stores the UUID as its string form, which deserialize parses back with
                // UUID.fromString.
                jsonObject.add("uuid", JsonPrimitive(src.uuid.toString()))

                return jsonObject
            }

        }
    }
}
