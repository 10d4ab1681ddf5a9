package com.ixlevia.lib.backend.api.ai.common.data

import com.squareup.moshi.Json

/**
 * The file format that a request asks the backend to give its artifacts in.
 */
enum class ArtifactFormat {
    @Json(name = "jpeg")
    JPEG,

    @Json(name = "png")
    PNG
}
