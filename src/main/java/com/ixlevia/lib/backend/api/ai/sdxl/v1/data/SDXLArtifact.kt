/*
 * Holds one SDXL output item, read from the JSON keys mime, base64 and seed.
 */
package com.ixlevia.lib.backend.api.ai.sdxl.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact
import java.math.BigDecimal

/**
 * The seed field matches the one in SD21Artifact and NorvaBexArtifact.
 */
data class SDXLArtifact(
    @Json(name = "mime")
    override val mimeType: String,
    @Json(name = "base64")
    override val base64: String,
    @Json(name = "seed")
    val seed: BigDecimal
) : AIArtifact
