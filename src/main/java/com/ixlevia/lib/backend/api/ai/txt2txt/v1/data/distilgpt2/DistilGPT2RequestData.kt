/*
 * Request body of a required prompt plus optional sampling and length settings, each mapped to its
 * snake_case JSON key.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.distilgpt2

import com.squareup.moshi.Json

/**
 * Every field except prompt defaults to null, so a caller can build a request from the prompt
 * alone.
 */
data class DistilGPT2RequestData(
    @Json(name = "prompt") val prompt: String,
    @Json(name = "temperature") val temperature: Float? = null,
    @Json(name = "top_k") val topK: Int? = null,
    @Json(name = "max_length") val maxLength: Int? = null,
    @Json(name = "repetition_penalty") val repetitionPenalty: Float? = null,
    @Json(name = "num_return_sequences") val numReturnSequences: Int? = null
)
