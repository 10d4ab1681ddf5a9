/*
 * Holds one text result, which Moshi reads from the JSON key "gpt_text" in each response artifact.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.distilgpt2

import com.squareup.moshi.Json

data class DistilGPT2Artifact(
    @Json(name = "gpt_text") val gptText: String
)
