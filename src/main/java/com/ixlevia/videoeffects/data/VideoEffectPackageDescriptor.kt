package com.ixlevia.videoeffects.data

import android.graphics.PorterDuff
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.ixlevia.telmelix.utils.packs.PackageDescriptor
import java.lang.reflect.Type

/**
 * What a video effect pack holds, read from the descriptor.json in its folder: the effect's video
 * [file], a still [preview] of it, the blend [type] it is drawn with over the photo ("screen",
 * "multiply", "mask" for a video holding the image and its mask side by side, "segment" for an
 * effect drawn behind the person), whether the video has a sound track, and whether the clip
 * plays once (split track) instead of in a loop.
 */
class VideoEffectPackageDescriptor(
    size: Int,
    val file: String?,
    val preview: String?,
    val type: String,
    private val audio: Int,
    private val splitTrack: Int,
    ready: Int
) : PackageDescriptor() {

    init {
        this.size = size
        this.ready = ready != 0
    }

    val isSplitTrack: Boolean
        get() = splitTrack != 0

    fun hasAudio(): Boolean = audio != 0

    companion object {

        /**
         * The blend mode of a descriptor type; "mask" and "segment" videos are drawn over the
         * photo as they are.
         */
        @JvmStatic
        fun toPorterDuffMode(type: String?): PorterDuff.Mode = when (type) {
            "screen" -> PorterDuff.Mode.SCREEN
            "multiply" -> PorterDuff.Mode.MULTIPLY
            "overlay" -> PorterDuff.Mode.OVERLAY
            "lighten" -> PorterDuff.Mode.LIGHTEN
            "darken" -> PorterDuff.Mode.DARKEN
            "add" -> PorterDuff.Mode.ADD
            else -> PorterDuff.Mode.SRC_OVER
        }

        /**
         * Reads descriptor.json: {"file": ..., "preview": ..., "type": ..., "audio": 0|1,
         * "split_track": 0|1}. A missing type is "screen".
         */
        class SD : JsonDeserializer<VideoEffectPackageDescriptor> {
            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): VideoEffectPackageDescriptor {
                val o = json.asJsonObject
                fun str(name: String) = o.get(name)?.takeUnless { it.isJsonNull }?.asString
                fun int(name: String) = o.get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
                val file = str("file")
                return VideoEffectPackageDescriptor(0, file, str("preview"), str("type") ?: "screen",
                    int("audio"), int("split_track"), if (file != null) 1 else 0)
            }
        }
    }
}
