/*
 * Collects a template's top-level JSON on one JsonObject through chained setters. It holds arrays
 * under fixed keys, optional background and watermark objects, and the size. Null objects and a
 * zero dimension are skipped, not written.
 */
package editor.json

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class TemplateBuilder {

    val json = JsonObject()

    fun setBackground(background: JsonObject?): TemplateBuilder {
        background?.let {
            json.add("background", it)
        }
        return this
    }

    fun setFiles(files: JsonArray): TemplateBuilder {
        json.add("files", files)
        return this
    }

    fun setShapes(shapes: JsonArray): TemplateBuilder {
        json.add("shapes", shapes)
        return this
    }

    fun setSize(width: Int, height: Int): TemplateBuilder {
        // Size is written only when both sides are non-zero. For example, setSize(1080, 0) writes
        // neither width nor height.
        if (width != 0 && height != 0) {
            json.addProperty("width", width)
            json.addProperty("height", height)
        }
        return this
    }

    fun setStrings(strings: JsonArray): TemplateBuilder {
        json.add("strings", strings)
        return this
    }

    fun setTextLists(textLists: JsonArray): TemplateBuilder {
        json.add("textLists", textLists)
        return this
    }

    fun setWatermark(watermark: JsonObject?): TemplateBuilder {
        watermark?.let {
            json.add("watermark", it)
        }
        return this
    }

    companion object

}
