package com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data

import artifact.AIArtifact
import com.squareup.moshi.Json

/**
 * Maps the JSON keys "mime" and "base64" onto AIArtifact's properties.
 */
data class DualStyleGANArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String
) : AIArtifact
