package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * One page of a poster style: its size in pixels and the items drawn on it. Page files sit in a
 * folder of the pack named after the page id. A size of 0 is filled in by StyleParser from the
 * page's first layer.
 */
data class StylePage(
    var id: Int = 0,
    var background: StyleBackground? = null,
    val files: MutableList<StyleFile> = ArrayList(),
    var watermark: StyleWatermark? = null,
    var strings: List<StyleText>? = null,
    var textLists: List<StyleTextList>? = null,
    var shapes: List<StyleShape>? = null,
    var width: Int = 0,
    var height: Int = 0
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(StyleBackground::class.java.classLoader),
        parcel.createTypedArrayList(StyleFile.CREATOR) ?: ArrayList(),
        parcel.readParcelable(StyleWatermark::class.java.classLoader),
        parcel.createTypedArrayList(StyleText.CREATOR),
        parcel.createTypedArrayList(StyleTextList.CREATOR),
        parcel.createTypedArrayList(StyleShape.CREATOR),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeParcelable(background, flags)
        dest.writeTypedList(files)
        dest.writeParcelable(watermark, flags)
        dest.writeTypedList(strings)
        dest.writeTypedList(textLists)
        dest.writeTypedList(shapes)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StylePage> {
            override fun createFromParcel(parcel: Parcel) = StylePage(parcel)
            override fun newArray(size: Int) = arrayOfNulls<StylePage>(size)
        }

        /**
         * The page JSON of a pack's descriptor: "id", "width", "height", "background", "files",
         * "watermark", "strings", "textLists" and "shapes"; missing lists stay null, and missing
         * files an empty list.
         */
        class SD : JsonDeserializer<StylePage>, JsonSerializer<StylePage> {
            private val textListSD = StyleTextList.Companion.SD()
            private val shapeSD = StyleShape.Companion.SD()

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): StylePage {
                val obj = json.asJsonObject
                return StylePage(
                    id = obj["id"]?.asInt ?: 0,
                    background = obj["background"]?.let { context.deserialize<StyleBackground>(it, StyleBackground::class.java) },
                    files = obj.getAsJsonArray("files")
                        ?.mapTo(ArrayList()) { context.deserialize<StyleFile>(it, StyleFile::class.java) }
                        ?: ArrayList(),
                    watermark = obj["watermark"]?.let { context.deserialize<StyleWatermark>(it, StyleWatermark::class.java) },
                    strings = obj.getAsJsonArray("strings")?.map { context.deserialize<StyleText>(it, StyleText::class.java) },
                    textLists = obj.getAsJsonArray("textLists")?.map { textListSD.deserialize(it, StyleTextList::class.java, context) },
                    shapes = obj.getAsJsonArray("shapes")?.map { shapeSD.deserialize(it, StyleShape::class.java, context) },
                    width = obj["width"]?.asInt ?: 0,
                    height = obj["height"]?.asInt ?: 0
                )
            }

            override fun serialize(src: StylePage, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val obj = JsonObject()
                obj.addProperty("id", src.id)
                obj.addProperty("width", src.width)
                obj.addProperty("height", src.height)
                src.background?.let { obj.add("background", context.serialize(it, StyleBackground::class.java)) }
                obj.add("files", JsonArray().apply { src.files.forEach { add(context.serialize(it, StyleFile::class.java)) } })
                src.watermark?.let { obj.add("watermark", context.serialize(it, StyleWatermark::class.java)) }
                src.strings?.let { list ->
                    obj.add("strings", JsonArray().apply { list.forEach { add(context.serialize(it, StyleText::class.java)) } })
                }
                src.textLists?.let { list ->
                    obj.add("textLists", JsonArray().apply { list.forEach { add(textListSD.serialize(it, StyleTextList::class.java, context)) } })
                }
                src.shapes?.let { list ->
                    obj.add("shapes", JsonArray().apply { list.forEach { add(shapeSD.serialize(it, StyleShape::class.java, context)) } })
                }
                return obj
            }
        }
    }
}
