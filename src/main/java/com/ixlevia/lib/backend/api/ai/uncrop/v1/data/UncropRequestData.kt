/*
 * Moshi request body giving the canvas size, an optional center point and an output format.
 */
package com.ixlevia.lib.backend.api.ai.uncrop.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

data class UncropRequestData(
    @Json(name = "artifact_format")
    val artifactFormat: ArtifactFormat? = null,
    @Json(name = "canvas_h")
    val canvasH: Int?,
    @Json(name = "canvas_w")
    val canvasW: Int?,
    @Json(name = "center_x")
    val centerX: Int? = null,
    @Json(name = "center_y")
    val centerY: Int? = null
)
