/*
 * Defines the JSON body for a SAM segmentation request, where every field is optional and points
 * and boxes are each sent as nested integer lists.
 */
package com.ixlevia.lib.backend.api.ai.segment.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

data class SAMRequestData(
    @Json(name = "input_points") val inputPoints: List<List<Int>>? = null,
    @Json(name = "input_boxes") val inputBoxes: List<List<Int>>? = null,
    @Json(name = "input_mask") val inputMask: String? = null,
    @Json(name = "artifact_format") val artifactFormat: ArtifactFormat? = null
)
