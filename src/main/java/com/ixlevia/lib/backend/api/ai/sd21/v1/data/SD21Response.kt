/*
 * Wraps an SD21 reply as an AIResponse, typing the artifacts as SD21Artifact so that each item's
 * seed stays readable; neither property is nullable.
 */
package com.ixlevia.lib.backend.api.ai.sd21.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class SD21Response(
    @Json(name = "metadata")
    override val metadata: Metadata,
    @Json(name = "artifacts")
    override val artifacts: List<SD21Artifact>
) : AIResponse
