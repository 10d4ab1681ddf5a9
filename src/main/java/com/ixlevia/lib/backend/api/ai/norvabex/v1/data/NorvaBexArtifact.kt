/*
 * Holds one NorvaBex output item: its MIME type, base64 content and a seed.
 */
package com.ixlevia.lib.backend.api.ai.norvabex.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact
import java.math.BigDecimal

/**
 * The seed is held as a BigDecimal rather than an integer type.
 */
data class NorvaBexArtifact(
    @Json(name = "mime")
    override val mimeType: String,
    @Json(name = "base64")
    override val base64: String,
    @Json(name = "seed")
    val seed: BigDecimal
) : AIArtifact
