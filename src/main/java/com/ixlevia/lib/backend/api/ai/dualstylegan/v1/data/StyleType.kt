package com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data

import com.squareup.moshi.Json

/**
 * The DualStyleGAN style families; [value] is the name that the cartoon styles' config gives.
 */
enum class StyleType(val value: String) {
    @Json(name = "cartoon") CARTOON("cartoon"),
    @Json(name = "caricature") CARICATURE("caricature"),
    @Json(name = "anime") ANIME("anime"),
    @Json(name = "arcane") ARCANE("arcane"),
    @Json(name = "comic") COMIC("comic"),
    @Json(name = "pixar") PIXAR("pixar"),
    @Json(name = "slamdunk") SLAMDUNK("slamdunk")
}
