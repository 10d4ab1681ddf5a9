/*
 * Defines the JSON body for a DIS segmentation request, which carries only an optional
 * artifact_format.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

data class DISRequestData(
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat? = null
)
