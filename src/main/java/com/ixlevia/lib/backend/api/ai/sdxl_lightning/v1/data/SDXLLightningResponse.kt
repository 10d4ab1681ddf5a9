/*
 * Parses an SDXLLightning reply into the shared Metadata and a list of SDXLLightningArtifact items
 * under the artifacts key, meeting the common AIResponse contract.
 */
package com.ixlevia.lib.backend.api.ai.sdxl_lightning.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.AIResponse
import com.ixlevia.lib.backend.api.ai.common.data.Metadata
import com.squareup.moshi.Json

data class SDXLLightningResponse(
    @Json(name = "metadata") override val metadata: Metadata,
    @Json(name = "artifacts") override val artifacts: List<SDXLLightningArtifact>,
) : AIResponse
