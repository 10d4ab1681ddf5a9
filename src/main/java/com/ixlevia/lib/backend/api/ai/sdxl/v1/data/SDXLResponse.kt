/*
 * Wraps an SDXL reply as an AIResponse, typing the artifacts as SDXLArtifact so that each item's
 * seed stays readable; neither property is nullable.
 */
package com.ixlevia.lib.backend.api.ai.sdxl.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class SDXLResponse(
    @Json(name = "metadata")
    override val metadata: Metadata,
    @Json(name = "artifacts")
    override val artifacts: List<SDXLArtifact>
) : AIResponse
