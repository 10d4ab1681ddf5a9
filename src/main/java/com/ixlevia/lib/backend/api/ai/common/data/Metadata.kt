package com.ixlevia.lib.backend.api.ai.common.data

import com.squareup.moshi.Json

/**
 * What the backend tells about a finished AI job beside its artifacts: the provider that ran it
 * and how long the generation took.
 */
data class Metadata(
    @Json(name = "provider") val provider: String? = null,
    @Json(name = "generation_time") val generationTime: Long? = null
)
