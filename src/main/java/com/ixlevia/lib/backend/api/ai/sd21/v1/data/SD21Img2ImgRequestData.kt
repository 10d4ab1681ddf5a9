/*
 * Request body for a Stable Diffusion 2.1 image-to-image call. It holds a required prompt and
 * optional generation settings, and Moshi writes each one under the snake_case key in its @Json
 * annotation.
 */
package com.ixlevia.lib.backend.api.ai.sd21.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * No parameter has a default, so Kotlin callers must pass every argument and use null for any
 * setting they leave unset.
 */
data class SD21Img2ImgRequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "negative_prompt") val negativePrompt: String?,
    @Json(name = "allow_prompts_modification") val allowPromptsModification: Boolean?,
    @Json(name = "seed") val seed: Long?,
    @Json(name = "steps") val steps: Int?,
    @Json(name = "cfg_scale") val cfgScale: Float?,
    @Json(name = "samples") val samples: Int?,
    @Json(name = "batch_count") val batchCount: Int?,
    @Json(name = "image_strength") val imageStrength: Float?,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat?,
)
