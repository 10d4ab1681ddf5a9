/*
 * Holds one returned artifact, mapped from the JSON keys "mime", "base64" and "seed", with the
 * seed kept as a BigDecimal.
 */
package com.ixlevia.lib.backend.api.ai.welnevel.v1.data

import com.squareup.moshi.Json
import artifact.AIArtifact
import java.math.BigDecimal

data class WelneVelArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String,
    @Json(name = "seed") val seed: BigDecimal
) : AIArtifact
