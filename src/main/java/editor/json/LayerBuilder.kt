/*
 * Builds a layer's JSON on one JsonObject through chained setters, like EffectBuilder but with
 * filtering. Several setters leave their key out for an empty string, a null object or a texture
 * id of -1, so an absent key stands for an unset value. Animation, mask settings and photo
 * adjustments are turned into nested JSON trees with the Gson from AnimationJsonHelper.
 */
package editor.json

import com.google.gson.JsonObject
import com.ixlevia.posters.data.cookie.MaskSettings
import com.ixlevia.posters.data.cookie.PhotoAdjustments
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.AnimationJsonHelper
import java.util.UUID

class LayerBuilder(typeStr: String) {

    val json = JsonObject()

    /**
     * An empty type string leaves typeName out entirely instead of writing an empty value.
     */
    init {
        if (typeStr.isNotEmpty()) {
            json.addProperty("typeName", typeStr)
        }
    }

    fun setAlpha(alpha: Int): LayerBuilder {
        json.addProperty("alpha", alpha)
        return this
    }

    fun setAngle(angle: Float): LayerBuilder {
        json.addProperty("angle", angle)
        return this
    }

    /**
     * A null animation adds nothing and leaves any animation key written by an earlier call in
     * place.
     */
    fun setAnimation(animation: Animation?): LayerBuilder {
        animation?.let {
            json.add("animation", AnimationJsonHelper.getGson().toJsonTree(it))
        }
        return this
    }

    /**
     * An empty string means no color, so the key is omitted. Color is a string here, unlike
     * EffectBuilder's int.
     */
    fun setColor(color: String): LayerBuilder {
        if (color != "") {
            json.addProperty("color", color)
        }
        return this
    }

    fun setGradientCoords(x1: Float, y1: Float, x2: Float, y2: Float): LayerBuilder {
        json.addProperty("x1", x1)
        json.addProperty("y1", y1)
        json.addProperty("x2", x2)
        json.addProperty("y2", y2)
        return this
    }

    fun setFile(name: String): LayerBuilder {
        json.addProperty("file", name)
        return this
    }

    fun setLayerIndex(index: Int): LayerBuilder {
        json.addProperty("layerIndex", index)
        return this
    }

    fun setMask(mask: String): LayerBuilder {
        if (mask != "") {
            json.addProperty("mask", mask)
        }
        return this
    }

    /**
     * Unlike animation and photo adjustments, mask settings cannot be null and are always added.
     */
    fun setMaskSettings(maskSettings: MaskSettings): LayerBuilder {
        json.add("maskSettings", AnimationJsonHelper.getGson().toJsonTree(maskSettings))
        return this
    }

    fun setPageIndex(index: Int): LayerBuilder {
        json.addProperty("pageIndex", index)
        return this
    }

    fun setPath(path: String): LayerBuilder {
        if (path != "") {
            json.addProperty("path", path)
        }
        return this
    }

    fun setPhotoAdjustments(photoAdjustments: PhotoAdjustments?): LayerBuilder {
        photoAdjustments?.let {
            json.add("photoAdjustments", AnimationJsonHelper.getGson().toJsonTree(it))
        }
        return this
    }

    /**
     * Only ever writes true, so a layer without segmentation simply lacks the key.
     */
    fun markSegmentationApplied(): LayerBuilder {
        json.addProperty("segmentationApplied", true)
        return this
    }

    fun setShadow(shadowX: Float, shadowY: Float, shadowColor: Int, shadowAlpha: Int, shadowSize: Int): LayerBuilder {
        json.addProperty("shadowX", shadowX)
        json.addProperty("shadowY", shadowY)
        json.addProperty("shadowColor", shadowColor)
        json.addProperty("shadowAlpha", shadowAlpha)
        json.addProperty("shadowSize", shadowSize)
        return this
    }

    fun setSimpleStyleId(id: Int): LayerBuilder {
        json.addProperty("simpleStyleId", id)
        return this
    }

    /**
     * The slide count goes under the snake_case key count_of_slides, unlike the camelCase keys
     * elsewhere.
     */
    fun setSlide(slideNumber: Int, slidesCount: Int): LayerBuilder {
        json.addProperty("slide", slideNumber)
        json.addProperty("count_of_slides", slidesCount)
        return this
    }

    fun setTextureId(textureId: Int): LayerBuilder {
        // -1 means no texture. setTextureId(-1) adds nothing, while 0 or any other value is
        // written.
        if (textureId != -1) {
            json.addProperty("textureId", textureId)
        }
        return this
    }

    fun setTouchable(isTouchable: Boolean): LayerBuilder {
        json.addProperty("isTouchable", isTouchable)
        return this
    }

    fun setUuid(uuid: UUID): LayerBuilder {
        json.addProperty("uuid", uuid.toString())
        return this
    }

    fun setUri(uri: String): LayerBuilder {
        if (uri != "") {
            json.addProperty("uri", uri)
        }
        return this
    }

    /**
     * Writes repeatVideo next to the range, which EffectBuilder's setter of the same name lacks.
     */
    fun setVideoRange(videoStart: Long, videoEnd: Long, repeatVideo: Boolean): LayerBuilder {
        json.addProperty("videoStart", videoStart)
        json.addProperty("videoEnd", videoEnd)
        json.addProperty("repeatVideo", repeatVideo)
        return this
    }

}
