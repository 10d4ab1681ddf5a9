package com.ixlevia.lib.backend.api.ai.flux.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * Flux text-to-image body; only prompt is required.
 */
data class FluxTxt2ImgRequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "seed") val seed: Long? = null,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat? = null,
)
