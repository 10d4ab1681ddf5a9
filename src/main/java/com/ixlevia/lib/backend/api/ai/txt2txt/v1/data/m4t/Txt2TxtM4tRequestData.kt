/*
 * Request body with required text, an optional task string, source and target languages, and a
 * flag for skipping special tokens.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t

import com.squareup.moshi.Json

/**
 * The optional fields default to null, so a request may carry text alone.
 */
data class Txt2TxtM4tRequestData(
    @Json(name = "text") val text: String,
    @Json(name = "task_string") val taskString: String? = null,
    @Json(name = "source_language") val sourceLanguage: String? = null,
    @Json(name = "target_language") val targetLanguage: String? = null,
    @Json(name = "skip_special_tokens") val skipSpecialTokens: Boolean? = null,
)
