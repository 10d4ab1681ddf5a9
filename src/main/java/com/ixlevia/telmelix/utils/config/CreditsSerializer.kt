package com.ixlevia.telmelix.utils.config

import com.google.android.material.chip.OD.TleliUhig
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes each tool's credits under the setting that stores them, leaving out the ones never set.
 */
class CreditsSerializer : JsonSerializer<CreditsInfo> {
    override fun serialize(src: CreditsInfo, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        listOf(
            "SD_CREDITS" to src.sdCredits,
            "CD_CREDITS" to src.cdCredits,
            TleliUhig.Jgqco to src.sgCredits,
            "VANCE_DENOISE_CREDITS" to src.denoiseCredits,
            "VANCE_SHARPEN_CREDITS" to src.sharpenCredits,
            "ENHANCE_TOOL_CREDITS" to src.enhanceCredits,
            "PW_SEGMENTATION_CREDITS" to src.segmentationCredits,
            "UNCROP_TOOL_CREDITS" to src.uncropCredits
        ).filter { it.second != -1 }.forEach { (key, value) -> json.addProperty(key, value) }
        return json
    }
}
