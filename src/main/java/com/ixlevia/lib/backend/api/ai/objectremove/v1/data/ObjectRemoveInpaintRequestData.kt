package com.ixlevia.lib.backend.api.ai.objectremove.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * Object-removal inpaint body sent beside the image and mask parts: the format of the result.
 */
data class ObjectRemoveInpaintRequestData(
    @Json(name = "artifact_format")
    val artifactFormat: ArtifactFormat? = null
)
