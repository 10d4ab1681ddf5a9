/*
 * Moshi model for one labelled entry that pairs a language code with a float score.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate

import com.squareup.moshi.Json

data class Txt2TxtFTArtifact(
    @Json(name = "label")
    val label: String,
    @Json(name = "lang")
    val lang: String,
    @Json(name = "score")
    val score: Float
)
