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
import java.util.UUID

/**
 * The background of a poster page: a photo or video at path (a video plays from videoStart to
 * videoEnd in milliseconds), else a texture or gradient, else a plain colour. simpleStyleId names
 * the pack a borrowed background comes from; -1 marks no texture or gradient.
 */
data class StyleBackground(
    var path: String = "",
    var color: Int = 0,
    var textureId: Int = -1,
    var gradientId: Int = -1,
    var simpleStyleId: Int = 0,
    var videoStart: Long = 0L,
    var videoEnd: Long = 0L,
    override var layerIndex: Int = 0
) : StyleItem {
    override var pageIndex: Int = 0
    override var uuid: UUID = UUID.randomUUID()
    override val isTouchable: Boolean = true

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
    ) {
        pageIndex = parcel.readInt()
        uuid = parcel.readSerializable() as UUID
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(color)
        dest.writeInt(textureId)
        dest.writeInt(gradientId)
        dest.writeInt(simpleStyleId)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
        dest.writeInt(layerIndex)
        dest.writeInt(pageIndex)
        dest.writeSerializable(uuid)
    }

    override fun describeContents(): Int = 0

    // The clone keeps the uuid, so it still belongs to the same layer.
    override fun clone(): StyleBackground = copy().also {
        it.pageIndex = pageIndex
        it.uuid = uuid
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StyleBackground> {
            override fun createFromParcel(parcel: Parcel) = StyleBackground(parcel)
            override fun newArray(size: Int) = arrayOfNulls<StyleBackground>(size)
        }

        /**
         * Keys left out of the JSON take the constructor's defaults; the uuid is never written.
         */
        class SD : JsonDeserializer<StyleBackground>, JsonSerializer<StyleBackground> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StyleBackground {
                val obj = json.asJsonObject
                return StyleBackground(
                    obj["path"]?.asString ?: "",
                    obj["color"]?.asInt ?: 0,
                    obj["textureId"]?.asInt ?: -1,
                    obj["gradientId"]?.asInt ?: -1,
                    obj["simpleStyleId"]?.asInt ?: 0,
                    obj["videoStart"]?.asLong ?: 0L,
                    obj["videoEnd"]?.asLong ?: 0L,
                    obj["layerIndex"]?.asInt ?: 0
                ).apply {
                    pageIndex = obj["pageIndex"]?.asInt ?: 0
                }
            }

            override fun serialize(src: StyleBackground, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val obj = JsonObject()
                if (src.path.isNotEmpty()) obj.addProperty("path", src.path)
                obj.addProperty("color", src.color)
                obj.addProperty("textureId", src.textureId)
                obj.addProperty("gradientId", src.gradientId)
                obj.addProperty("simpleStyleId", src.simpleStyleId)
                if (src.videoEnd != 0L) {
                    obj.addProperty("videoStart", src.videoStart)
                    obj.addProperty("videoEnd", src.videoEnd)
                }
                obj.addProperty("layerIndex", src.layerIndex)
                obj.addProperty("pageIndex", src.pageIndex)
                return obj
            }
        }
    }
}
