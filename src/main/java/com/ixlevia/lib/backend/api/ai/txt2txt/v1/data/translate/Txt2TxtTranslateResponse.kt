/*
 * Moshi response that wraps an id and shared metadata around the list of translation artifacts.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate

import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class Txt2TxtTranslateResponse(
    @Json(name = "id")
    val id: String,
    @Json(name="metadata")
    val metadata: Metadata,
    @Json(name = "artifacts")
    val artifacts: List<Txt2TxtTranslateArtifact>
)
