/*
 * Defines the JSON body for a U2NET segmentation request, with an optional post_process_mask flag
 * and an optional artifact_format.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

data class U2NETRequestData(
    @Json(name = "post_process_mask") val postProcessMask: Boolean? = null,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat? = null
)
