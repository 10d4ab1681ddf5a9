/*
 * Wraps an RmBG reply as an AIResponse: shared Metadata plus a list of RmBGArtifact items, read
 * from the JSON keys metadata and artifacts.
 */
package com.ixlevia.lib.backend.api.ai.rmbg.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class RmBGResponse(
    @Json(name = "metadata")
    override val metadata: Metadata,
    @Json(name = "artifacts")
    override val artifacts: List<RmBGArtifact>
) : AIResponse
