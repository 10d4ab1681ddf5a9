package com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data

import com.squareup.moshi.Json

/**
 * The style part of a DualStyleGAN request: the style family, the style's index in it, and how
 * strongly its structure and colours are applied.
 */
data class DualStyleGANInpaintRequestData(
    @Json(name = "style_type") val styleType: StyleType,
    @Json(name = "style_index") val index: Int,
    @Json(name = "struct_weight") val structWeight: Float,
    @Json(name = "color_weight") val colorWeight: Float
)
