/*
 * Models a watermark layer of a poster style: a logo, a font, optional text with alpha and color,
 * a scale, an optional animation and its layer and page placement. It is passed between Android
 * components as a Parcel, where the parcel constructor reads values in exactly the order
 * writeToParcel writes them. It is stored as JSON through the nested SD Gson adapter, which fills
 * defaults for missing keys. pageIndex and uuid sit outside the primary constructor, so the parcel
 * constructor, clone and the adapter each set them after construction.
 */
package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.ParcelableUtils
import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants
import com.google.gson.annotations.SerializedName as KeyAlias
import java.lang.reflect.Type
import java.util.UUID

data class StyleWatermark(
    @field:KeyAlias("id")
    var id: Int,

    @field:KeyAlias("logo")
    var logo: String,

    @field:KeyAlias("font")
    var fontName: String,

    @field:KeyAlias("text")
    var text: String?,

    @field:KeyAlias("textAlpha")
    var textAlpha: Int?,

    @field:KeyAlias("textColor")
    var textColor: Int?,

    @field:KeyAlias("scale")
    var scale: Float,

    @field:KeyAlias("animation")
    var animation: Animation? = null,

    @field:KeyAlias("layerIndex")
    override var layerIndex: Int = Int.MAX_VALUE,
) : StyleItem {
    override var pageIndex: Int = 0

    /**
     * Being a body property, uuid takes no part in the data-class equals, hashCode or copy, so two
     * watermarks differing only in uuid or pageIndex compare equal.
     */
    override var uuid: UUID = UUID.randomUUID()

    override val isTouchable: Boolean = true

    /**
     * Any change to field order or type here must be mirrored in writeToParcel, or every later
     * value is read from the wrong position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as String?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readFloat(),
        parcel.readParcelable(Animation::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as Int,
    ) {
        // These two reads come last because writeToParcel writes pageIndex and uuid after all
        // constructor values.
        pageIndex = parcel.readInt()
        uuid = parcel.readSerializable() as UUID
    }

    override fun describeContents(): Int = ParcelableUtils.describeContents(this)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(id)
            writeString(logo)
            writeString(fontName)
            writeValue(text)
            writeValue(textAlpha)
            writeValue(textColor)
            writeFloat(scale)
            writeParcelable(animation, flags)
            writeValue(layerIndex)
            writeInt(pageIndex)
            writeSerializable(uuid)
        }
    }

    override fun clone(): StyleWatermark {
        // copy() rebuilds only primary constructor properties, leaving pageIndex at 0 and drawing
        // a fresh random uuid, so both are restored next and the clone keeps the same identity.
        val copy = copy()
        copy.pageIndex = pageIndex
        copy.uuid = uuid
        return copy
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StyleWatermark> = object : Parcelable.Creator<StyleWatermark> {
            override fun createFromParcel(source: Parcel): StyleWatermark = StyleWatermark(source)

            override fun newArray(size: Int): Array<StyleWatermark?> = arrayOfNulls(size)
        }

        // Gson adapter that reads and writes a watermark as a JSON object
        class SD : JsonDeserializer<StyleWatermark>, JsonSerializer<StyleWatermark> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleWatermark {
                val jsonObject = json.asJsonObject

                // Handing the animation to the context lets any adapter registered for Animation
                // on the same Gson instance handle it.
                val animation: Animation? = if (jsonObject.has("animation")) {
                    context.deserialize(jsonObject.get("animation"), Animation::class.java)
                } else {
                    null
                }

                // A missing "uuid" key or an empty string both produce a new random UUID; for
                // example {"uuid": ""} yields a fresh identity rather than failing in
                // UUID.fromString.
                val uuid: UUID = if (jsonObject.has("uuid")) {
                    if (jsonObject["uuid"].asString.isNotEmpty()) {
                        UUID.fromString(jsonObject["uuid"].asString)
                    } else {
                        UUID.randomUUID()
                    }
                } else {
                    UUID.randomUUID()
                }

                // Missing keys fall back to defaults: id 1, empty logo and font, scale 1f and
                // layerIndex Int.MAX_VALUE, the same default the constructor uses.
                val id = jsonObject["id"]?.asInt ?: 1
                val logo = jsonObject["logo"]?.asString.orEmpty()
                val fontName = jsonObject["font"]?.asString.orEmpty()
                val text = jsonObject["text"]?.asString as String?
                val textAlpha = jsonObject["textAlpha"]?.asInt as Int?
                val textColor = jsonObject["textColor"]?.asInt as Int?
                val scale = jsonObject[FullscreenConstants.scaleKey]?.asFloat ?: 1f
                val layerIndex = jsonObject["layerIndex"]?.asInt ?: Int.MAX_VALUE
                val watermark = StyleWatermark(id, logo, fontName, text, textAlpha, textColor, scale, animation, layerIndex)
                // uuid and pageIndex cannot be passed to the constructor, so they are assigned on
                // the built object.
                watermark.uuid = uuid
                watermark.pageIndex = jsonObject["pageIndex"]?.asInt ?: 0
                return watermark
            }

            override fun serialize(
                src: StyleWatermark,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement = JsonObject().apply {
                addProperty("id", src.id)
                addProperty("logo", src.logo)
                addProperty("font", src.fontName)
                addProperty("text", src.text)
                addProperty("textAlpha", src.textAlpha)
                addProperty("textColor", src.textColor)
                addProperty("scale", src.scale)
                // A null animation is left out of the object entirely, which the reader turns back
                // into null because the key is absent.
                src.animation?.let {
                    add("animation", context.serialize(it))
                }
                addProperty("layerIndex", src.layerIndex)
                addProperty("pageIndex", src.pageIndex)
                // The uuid is written as its string form so UUID.fromString in deserialize
                // restores the same identity after a save and load.
                addProperty("uuid", src.uuid.toString())
            }
        }
    }
}
