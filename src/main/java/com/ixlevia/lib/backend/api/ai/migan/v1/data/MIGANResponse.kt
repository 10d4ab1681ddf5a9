/*
 * Concrete AIResponse for MIGAN replies; the artifacts list is typed as MIGANArtifact so Moshi can
 * decode each element.
 */
package com.ixlevia.lib.backend.api.ai.migan.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class MIGANResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<MIGANArtifact>
) : AIResponse
