/*
 * Maps a JSON response with "metadata" and an "artifacts" list of ObjectRemoveArtifact items onto
 * the shared AIResponse shape.
 */
package com.ixlevia.lib.backend.api.ai.objectremove.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class ObjectRemoveResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<ObjectRemoveArtifact>
) : AIResponse
