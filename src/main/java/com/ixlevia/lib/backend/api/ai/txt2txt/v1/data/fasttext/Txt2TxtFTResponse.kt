/*
 * Response envelope with an id, shared Metadata and an artifacts list whose element type,
 * Txt2TxtFTArtifact, is imported from the translate package rather than this one.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.fasttext

import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate.Txt2TxtFTArtifact
import com.squareup.moshi.Json

data class Txt2TxtFTResponse(
    @Json(name = "id") val id: String,
    @Json(name = "metadata") val metadata: Metadata,
    @Json(name = "artifacts") val artifacts: List<Txt2TxtFTArtifact>
)
