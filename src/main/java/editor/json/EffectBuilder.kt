/*
 * Builds the JSON description of an effect on one Gson JsonObject through chained setters, each
 * writing fixed keys and returning the same builder. No setter here filters its input, so every
 * call writes its keys. A repeated call replaces the earlier value under the same key.
 */
package editor.json

import com.google.gson.JsonObject
import java.util.UUID

class EffectBuilder {

    /**
     * The accumulated result, read directly by callers once chaining is done; it stays mutable, so
     * later setter calls still change it.
     */
    val json = JsonObject()

    fun setColor(color: Int): EffectBuilder {
        json.addProperty("color", color)
        return this
    }

    /**
     * The two gradient end points go in as four flat numeric keys rather than a nested object.
     */
    fun setGradientCoords(x1: Float, y1: Float, x2: Float, y2: Float): EffectBuilder {
        json.addProperty("x1", x1)
        json.addProperty("y1", y1)
        json.addProperty("x2", x2)
        json.addProperty("y2", y2)
        return this
    }

    fun setGradientId(gradientId: Int): EffectBuilder {
        json.addProperty("gradientId", gradientId)
        return this
    }

    fun setLayerIndex(index: Int): EffectBuilder {
        json.addProperty("layerIndex", index)
        return this
    }

    fun setPath(path: String): EffectBuilder {
        json.addProperty("path", path)
        return this
    }

    fun setScale(scale: Float): EffectBuilder {
        json.addProperty("scale", scale)
        return this
    }

    fun setShaderOffset(shaderOffsetX: Float, shaderOffsetY: Float): EffectBuilder {
        json.addProperty("shaderOffsetX", shaderOffsetX)
        json.addProperty("shaderOffsetY", shaderOffsetY)
        return this
    }

    fun setShaderScale(scale: Float): EffectBuilder {
        json.addProperty("shaderScale", scale)
        return this
    }

    fun setSimpleStyleId(id: Int): EffectBuilder {
        json.addProperty("simpleStyleId", id)
        return this
    }

    fun setTextureId(textureId: Int): EffectBuilder {
        json.addProperty("textureId", textureId)
        return this
    }

    /**
     * Stored as the UUID's standard string form, since JSON has no UUID type.
     */
    fun setUuid(uuid: UUID): EffectBuilder {
        json.addProperty("uuid", uuid.toString())
        return this
    }

    /**
     * Both bounds are written unchanged as longs; unlike LayerBuilder's version, no repeat flag is
     * added.
     */
    fun setVideoRange(videoStart: Long, videoEnd: Long): EffectBuilder {
        json.addProperty("videoStart", videoStart)
        json.addProperty("videoEnd", videoEnd)
        return this
    }

}
