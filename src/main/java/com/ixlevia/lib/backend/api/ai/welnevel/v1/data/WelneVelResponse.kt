/*
 * Maps a JSON response with "metadata" and an "artifacts" list of WelneVelArtifact items onto the
 * shared AIResponse shape.
 */
package com.ixlevia.lib.backend.api.ai.welnevel.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class WelneVelResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<WelneVelArtifact>
) : AIResponse
