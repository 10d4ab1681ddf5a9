package com.ixlevia.posters.data.style

import android.graphics.Color
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A poster style as a pack's descriptor.json gives it: its pages, files shared by all pages
 * (pageIndex -1), the style's colours (the first is the page background), and the name of the
 * key its pack files are read with. error holds the reason when the descriptor could not be read.
 */
class Style(
    val pages: ArrayList<StylePage>,
    val version: Int,
    var files: MutableList<StyleFile>? = null,
    val colors: List<Int> = emptyList(),
    val keyName: String = ""
) {
    var error: String? = null

    companion object {
        /**
         * Colours are read as numbers or as "#RRGGBB" / "#AARRGGBB" strings and written as
         * numbers.
         */
        class SD : JsonDeserializer<Style>, JsonSerializer<Style> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Style {
                val obj = json.asJsonObject
                return Style(
                    pages = obj.getAsJsonArray("pages")
                        ?.mapTo(ArrayList()) { context.deserialize<StylePage>(it, StylePage::class.java) }
                        ?: ArrayList(),
                    version = obj["version"]?.asInt ?: 1,
                    files = obj.getAsJsonArray("files")
                        ?.mapTo(ArrayList()) { context.deserialize<StyleFile>(it, StyleFile::class.java) },
                    colors = obj.getAsJsonArray("colors")?.map {
                        val value = it.asJsonPrimitive
                        if (value.isString) Color.parseColor(value.asString) else value.asInt
                    } ?: emptyList(),
                    keyName = obj["keyName"]?.asString ?: ""
                )
            }

            override fun serialize(src: Style, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val obj = JsonObject()
                obj.addProperty("version", src.version)
                obj.add("pages", JsonArray().apply { src.pages.forEach { add(context.serialize(it, StylePage::class.java)) } })
                src.files?.let { files ->
                    obj.add("files", JsonArray().apply { files.forEach { add(context.serialize(it, StyleFile::class.java)) } })
                }
                if (src.colors.isNotEmpty()) {
                    obj.add("colors", JsonArray().apply { src.colors.forEach { add(it) } })
                }
                if (src.keyName.isNotEmpty()) obj.addProperty("keyName", src.keyName)
                return obj
            }
        }
    }
}
