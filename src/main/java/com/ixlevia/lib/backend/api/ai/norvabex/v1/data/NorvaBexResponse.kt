package com.ixlevia.lib.backend.api.ai.norvabex.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

/**
 * Artifacts are typed as NorvaBexArtifact so each seed is read. Neither property is
 * nullable.
 */
data class NorvaBexResponse(
    @Json(name = "metadata")
    override val metadata: Metadata,
    @Json(name = "artifacts")
    override val artifacts: List<NorvaBexArtifact>
) : AIResponse
