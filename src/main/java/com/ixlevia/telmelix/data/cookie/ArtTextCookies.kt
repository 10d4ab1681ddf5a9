/*
 * Holds one text-art group (a pack id, a StylePage, an untyped list of layer objects, an optional
 * GroupTransform and a uuid) and carries it through Android Parcels and Gson JSON. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The nested
 * DeSerializer stores each layer as a class-name and data pair, so the untyped list can be rebuilt
 * with each element's real runtime type.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.posters.data.style.StylePage
import java.io.Serializable
import java.lang.reflect.Type
import java.util.UUID

class ArtTextCookies(
    var packId: Int,
    var stylePage: StylePage,
    var layerCookies: List<Any> = emptyList(),
    var transform: GroupTransform? = null,
    val uuid: String = UUID.randomUUID().toString()
) : Parcelable, Serializable {
    /**
     * Equality compares packId, stylePage, layerCookies and transform but not uuid, so two groups
     * with different uuids and the same content are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ArtTextCookies

        if (packId != other.packId) return false
        if (stylePage != other.stylePage) return false
        if (layerCookies != other.layerCookies) return false
        if (transform != other.transform) return false

        return true
    }

    /**
     * Uses the same four fields as equals, leaving uuid out, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = packId
        result = 31 * result + stylePage.hashCode()
        result = 31 * result + layerCookies.hashCode()
        result = 31 * result + (transform?.hashCode() ?: 0)
        return result
    }

    /**
     * Reads int, StylePage, list, GroupTransform and uuid string in that order, matching
     * writeToParcel; stylePage and uuid are asserted non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(StylePage::class.java.classLoader)!!,
        mutableListOf<Any>().apply {
            // The layer list is filled in place through readList, so every element type must be
            // one that Parcel can read back.
            parcel.readList(this, List::class.java.classLoader)
        },
        parcel.readParcelable(GroupTransform::class.java.classLoader),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(packId)
        parcel.writeParcelable(stylePage, flags)
        // writeList only accepts element types that Parcel knows how to write.
        parcel.writeList(layerCookies)
        parcel.writeParcelable(transform, flags)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<ArtTextCookies> = object : Parcelable.Creator<ArtTextCookies> {
            override fun createFromParcel(parcel: Parcel): ArtTextCookies = ArtTextCookies(parcel)
            override fun newArray(size: Int): Array<ArtTextCookies?> = arrayOfNulls(size)
        }

        class DeSerializer : JsonSerializer<ArtTextCookies>, JsonDeserializer<ArtTextCookies> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ArtTextCookies {
                val jsonObject = json.asJsonObject
                // packId, stylePage, uuid and layerCookies must be present in the JSON, unlike
                // transform, which is optional.
                val packId = jsonObject["packId"].asInt
                val stylePage = context.deserialize<Any>(jsonObject["stylePage"], StylePage::class.java) as StylePage
                val uuid = jsonObject["uuid"].asString

                val layerCookies = mutableListOf<Any>()
                val layerCookiesJson = jsonObject["layerCookies"].asJsonArray
                // Each element is expected to be an object of the form {"class": name, "data":
                // {...}}, as produced by serialize.
                layerCookiesJson.forEach {
                    val post = it.asJsonObject
                    val className = post["class"]?.asString
                    try {
                        // An element with no "class" key is skipped silently.
                        className?.let {
                            val clazz = Class.forName(it)
                            val data = post["data"].asJsonObject
                            val cls: Any? = context.deserialize<Any>(data, clazz)
                            if (cls != null) {
                                // An empty text is taken from the "a" or "b" field of the data
                                if (cls is TextCookie && cls.text.isNullOrEmpty()) {
                                    // If both fields exist, "a" wins, because the when stops at
                                    // its first match.
                                    when {
                                        data.has("a") -> cls.text = data["a"].asString
                                        data.has("b") -> cls.text = data["b"].asString
                                    }
                                }
                                // Only non-null results reach the list, so a layer whose data
                                // deserializes to null is dropped.
                                layerCookies.add(cls)
                            }
                        }
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }
                }

                // A missing "transform" gives null, which matches serialize leaving the key out
                // for a null transform.
                val groupTransform = when {
                    jsonObject.has("transform") -> context.deserialize<GroupTransform>(jsonObject["transform"], GroupTransform::class.java)
                    else -> null
                }

                return ArtTextCookies(packId, stylePage, layerCookies, groupTransform, uuid!!)
            }

            override fun serialize(
                src: ArtTextCookies,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val jsonObject = JsonObject()
                jsonObject.addProperty("packId", src.packId)
                jsonObject.add("stylePage", context.serialize(src.stylePage))

                val layerCookies = JsonArray()
                src.layerCookies.forEach {
                    val layerCookieJson = JsonObject()
                    // The runtime class name is stored, not the declared type, so Class.forName
                    // can rebuild the exact subtype; renaming or moving a layer class makes saved
                    // entries of it unloadable.
                    layerCookieJson.add("class", JsonPrimitive(it.javaClass.name))
                    layerCookieJson.add("data", context.serialize(it))
                    layerCookies.add(layerCookieJson)
                }
                jsonObject.add("layerCookies", layerCookies)

                // A null transform is left out rather than written as JSON null.
                if (src.transform != null) {
                    jsonObject.add("transform", context.serialize(src.transform))
                }
                jsonObject.addProperty("uuid", src.uuid)

                return jsonObject
            }

        }
    }
}
