/*
 * Common shape of AI backend replies: a metadata object plus a list of artifacts.
 */
package com.ixlevia.lib.backend.api.ai.common.data

import artifact.AIArtifact
import com.squareup.moshi.Json

interface AIResponse {
    @Json(name = "metadata")
    val metadata: Metadata

    @Json(name = "artifacts")
    val artifacts: List<AIArtifact>
}
