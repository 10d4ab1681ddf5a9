/*
 * Concrete AIResponse for DualStyleGAN replies, narrowing artifacts to DualStyleGANArtifact so
 * Moshi knows which class to build for each list item.
 */
package com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class DualStyleGANResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<DualStyleGANArtifact>
) : AIResponse
