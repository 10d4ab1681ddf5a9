/*
 * Holds one SD21 output item, read from the JSON keys mime, base64 and seed.
 */
package com.ixlevia.lib.backend.api.ai.sd21.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact
import java.math.BigDecimal

/**
 * Unlike RmBGArtifact, this class also carries a BigDecimal seed.
 */
data class SD21Artifact(
    @Json(name = "mime")
    override val mimeType: String,
    @Json(name = "base64")
    override val base64: String,
    @Json(name = "seed")
    val seed: BigDecimal
) : AIArtifact
