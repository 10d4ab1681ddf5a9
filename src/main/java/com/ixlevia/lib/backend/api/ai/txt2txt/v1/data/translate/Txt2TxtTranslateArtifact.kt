/*
 * Moshi model for one translation result: the translated text and its source language code.
 */
package com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate

import com.squareup.moshi.Json

data class Txt2TxtTranslateArtifact(
    @Json(name = "translated_text")
    val translatedText: String,
    @Json(name = "source_language")
    val sourceLanguage: String
)
