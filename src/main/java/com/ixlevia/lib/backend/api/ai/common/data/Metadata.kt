package com.ixlevia.lib.backend.api.ai.common.data

import com.squareup.moshi.Json

/**
 * What the backend tells about a finished AI job beside its artifacts.
 */
data class Metadata(
    @Json(name = "service") val service: String? = null,
    @Json(name = "execution_time") val executionTime: Long? = null
)
