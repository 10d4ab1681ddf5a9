/*
 * Moshi request body carrying the text to translate, plus an optional target language and
 * special-token flag.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate

import com.squareup.moshi.Json

data class Txt2TxtTranslateRequestData(
    @Json(name = "text")
    val text: String,
    @Json(name = "target_language")
    val targetLanguage: String? = null,
    @Json(name = "skip_special_tokens")
    val skipSpecialTokens: Boolean? = null
)
