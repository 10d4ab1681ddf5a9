/*
 * Holds one output string, which Moshi reads from the JSON key "translated_text".
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t

import com.squareup.moshi.Json

data class Txt2TxtM4tArtifact(
    @Json(name = "translated_text") val translatedText: String
)
