/*
 * Holds one returned image, with the JSON keys mime, base64 and seed mapped onto these fields by
 * Moshi.
 */
package com.ixlevia.lib.backend.api.ai.sdxl_lightning.v1.data

import artifact.AIArtifact
import com.squareup.moshi.Json
import java.math.BigDecimal

data class SDXLLightningArtifact(
    @Json(name = "mime") override val mimeType: String,
    @Json(name = "base64") override val base64: String,
    @Json(name = "seed") val seed: BigDecimal,
) : AIArtifact
