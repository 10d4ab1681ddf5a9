/*
 * Request body for a text-to-image call. It has the same prompt and settings as the image-to-image
 * body, with width and height in place of image_strength, and each JSON key comes from the @Json
 * name.
 */
package com.ixlevia.lib.backend.api.ai.sd21.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * Because nothing has a default, every argument must be given explicitly. Only prompt rejects
 * null.
 */
data class SD21Txt2ImgRequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "negative_prompt") val negativePrompt: String?,
    @Json(name = "allow_prompts_modification") val allowPromptsModification: Boolean?,
    @Json(name = "seed") val seed: Long?,
    @Json(name = "steps") val steps: Int?,
    @Json(name = "cfg_scale") val cfgScale: Float?,
    @Json(name = "samples") val samples: Int?,
    @Json(name = "batch_count") val batchCount: Int?,
    @Json(name = "width") val width: Int?,
    @Json(name = "height") val height: Int?,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat?,
)
