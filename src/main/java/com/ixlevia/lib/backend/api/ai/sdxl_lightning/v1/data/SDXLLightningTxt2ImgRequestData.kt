/*
 * Defines the JSON body for a text-to-image request, with the same fields as the image-to-image
 * body except that width and height replace image_strength.
 */
package com.ixlevia.lib.backend.api.ai.sdxl_lightning.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * Only prompt must be set, and null fields are left out when Moshi writes with default settings.
 */
data class SDXLLightningTxt2ImgRequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "negative_prompt") val negativePrompt: String? = null,
    @Json(name = "allow_prompts_modification") val allowPromptsModification: Boolean? = null,
    @Json(name = "seed") val seed: Long? = null,
    @Json(name = "samples") val samples: Int? = null,
    @Json(name = "batch_count") val batchCount: Int? = null,
    @Json(name = "width") val width: Int? = null,
    @Json(name = "height") val height: Int? = null,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat? = null
)
