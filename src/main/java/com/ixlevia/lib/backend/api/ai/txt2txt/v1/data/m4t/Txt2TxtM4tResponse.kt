/*
 * Response envelope pairing an id and shared Metadata with the list of Txt2TxtM4tArtifact results.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t

import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class Txt2TxtM4tResponse(
    @Json(name = "id") val id: String,
    @Json(name = "metadata") val metadata: Metadata,
    @Json(name = "artifacts") val artifacts: List<Txt2TxtM4tArtifact>
)
