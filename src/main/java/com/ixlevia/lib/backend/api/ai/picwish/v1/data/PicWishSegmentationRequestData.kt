package com.ixlevia.lib.backend.api.ai.picwish.v1.data

import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.squareup.moshi.Json

/**
 * PicWish segmentation body: the format the cut-out comes back in.
 */
data class PicWishSegmentationRequestData(
    @Json(name = "artifact_format")
    val artifactFormat: ArtifactFormat? = null
)
