/*
 * Request body mapped to JSON by Moshi, where each @Json annotation fixes the snake_case key
 * written for its property. Being a data class, it gets value equality and copy() for building
 * variants of one request.
 */
package com.ixlevia.lib.backend.api.ai.norvabex.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * Only prompt is required; every other field is nullable and defaults to null, so callers pass
 * just the options they need. It carries image_strength where the other request carries width and
 * height.
 */
data class NorvaBexImg2ImgRequestData(

    @Json(name = "prompt")
    val prompt: String,

    @Json(name = "negative_prompt")
    val negativePrompt: String? = null,

    @Json(name = "allow_prompts_modification")
    val allowPromptsModification: Boolean? = null,

    @Json(name = "seed")
    val seed: Long? = null,

    @Json(name = "steps")
    val steps: Int? = null,

    @Json(name = "cfg_scale")
    val cfgScale: Float? = null,

    @Json(name = "samples")
    val samples: Int? = null,

    @Json(name = "batch_count")
    val batchCount: Int? = null,

    @Json(name = "image_strength")
    val imageStrength: Float? = null,

    @Json(name = "artifact_format")
    val artifactFormat: ArtifactFormat? = null
)
