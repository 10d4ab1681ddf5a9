/*
 * Holds a style page, a list of layer cookies of any type and a string id, and carries them across
 * a Parcel or through Gson JSON. DeSerializer writes each cookie together with its runtime class
 * name and later loads that class by name to rebuild it. Entries that cannot be rebuilt are
 * dropped, so a JSON round trip can return fewer cookies.
 */
package com.ixlevia.telmelix.data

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
import com.ixlevia.posters.data.style.StylePage
import com.ixlevia.posters.utils.KParcelable
import java.lang.reflect.Type
import java.util.UUID

class ArtTextCookies(
    val stylePage: StylePage,
    val layerCookies: List<Any>,
    val uuid: String
) : KParcelable {

    /**
     * Reads the page, then the list, then the id, which is the order writeToParcel writes them;
     * the !! throws if the page or the id comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(StylePage::class.java.classLoader)!!,
        mutableListOf<Any>().also { parcel.readList(it, List::class.java.classLoader) },
        parcel.readString()!!
    )

    /**
     * Each call makes a new random UUID, so two objects built from the same page and layers still
     * have different ids.
     */
    constructor(pages: StylePage, layerCookies: List<Any>) : this(
        pages,
        layerCookies,
        UUID.randomUUID().toString()
    )

    /**
     * Changing this order needs the same change in the Parcel constructor, or the fields are read
     * back into the wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(stylePage, flags)
        dest.writeList(layerCookies)
        dest.writeString(uuid)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ArtTextCookies> {
            override fun createFromParcel(source: Parcel) = ArtTextCookies(source)

            override fun newArray(size: Int) = arrayOfNulls<ArtTextCookies>(size)
        }

        class DeSerializer : JsonDeserializer<ArtTextCookies?>,
            JsonSerializer<ArtTextCookies> {
            override fun serialize(
                src: ArtTextCookies,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val jObj = JsonObject()

                jObj.add("stylePage", context.serialize(src.stylePage))

                val cookies = JsonArray()

                // Each layer cookie is stored with its class name so it can be restored by type
                for (cookie in src.layerCookies) {
                    val jCookie = JsonObject()
                    jCookie.add("class", JsonPrimitive(cookie.javaClass.name))
                    jCookie.add("data", context.serialize(cookie))
                    cookies.add(jCookie)
                }

                jObj.add("layerCookies", cookies)
                jObj.addProperty("uuid", src.uuid)

                return jObj
            }

            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): ArtTextCookies = fromJson(json, typeOfT, context)

            private fun fromJson(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): ArtTextCookies {
                val jObj = json.asJsonObject
                // A missing or null stylePage yields null here, and the cast then throws instead
                // of building an object without a page.
                val pages = context.deserialize<Any>(jObj["stylePage"], StylePage::class.java) as StylePage
                val uuid = jObj["uuid"].asString
                val cookies = mutableListOf<Any>()
                val jCookies = jObj["layerCookies"].asJsonArray

                for (jCookie in jCookies) {
                    val jCookieObj = jCookie.asJsonObject
                    // Entries with no class key are skipped; for example, three stored cookies,
                    // one with no class and one naming a class that cannot be loaded, give a list
                    // of one.
                    val className = jCookieObj["class"] ?: continue
                    val name = className.asString
                    try {
                        val clazz = Class.forName(name)
                        // A null result is dropped, and an unknown class name only prints a stack
                        // trace, so the loop goes on with the remaining cookies.
                        val result = context.deserialize<Any>(jCookieObj["data"], clazz) ?: continue
                        cookies.add(result)
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }
                }

                // The stored uuid is passed on, so the id survives the round trip, which the
                // two-argument constructor would not keep.
                return ArtTextCookies(pages, cookies, uuid)
            }
        }
    }
}
