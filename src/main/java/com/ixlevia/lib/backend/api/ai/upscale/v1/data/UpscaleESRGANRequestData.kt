/*
 * Moshi request body for ESRGAN upscaling; both fields are private and default to null, so either
 * can be omitted.
 */
package com.ixlevia.lib.backend.api.ai.upscale.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

class UpscaleESRGANRequestData(
    @Json(name = "upscale_factor")
    private val upscaleFactor: UpscaleFactor? = null,
    @Json(name = "artifact_format")
    private val artifactFormat: ArtifactFormat? = null
)
