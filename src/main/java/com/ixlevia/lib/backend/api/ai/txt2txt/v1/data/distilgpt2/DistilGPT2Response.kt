/*
 * Response envelope pairing an id and shared Metadata with the list of DistilGPT2Artifact results
 * parsed from "artifacts".
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.distilgpt2

import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class DistilGPT2Response(
    @Json(name = "id") val id: String,
    @Json(name = "metadata") val metadata: Metadata,
    @Json(name = "artifacts") val artifacts: List<DistilGPT2Artifact>
)
