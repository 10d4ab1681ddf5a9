/*
 * Translates prompts to English before they are used and keeps the results in a cache held by the
 * singleton. configure sets the provider and builds the TranslateApi client once, and until a
 * non-empty provider is set, getTranslatedPrompt returns its input unchanged. translateText sends
 * text to backend translation services unless a TranslateApi exists and the provider matches
 * TaskStrings.googleKey. In that case it first detects the language and calls TranslateApi only
 * for text not labelled English. Every path falls back to the original text when no translation
 * comes back, and each attempt is logged as an analytics event.
 */
package com.ixlevia.text2image.utils

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings
import android.content.res.Resources

import androidx.core.os.ConfigurationCompat

import app.backend5.Backend

import app.result2.Outcome

import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.fasttext.Txt2TxtFTRequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.m4t.Txt2TxtM4tRequestData
import com.ixlevia.lib.backend.api.ai.txt2txt.v1.data.translate.Txt2TxtTranslateRequestData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.text2image.data.remote.TranslateApi

import java.util.Locale

object TranslationUtil {

    /**
     * Keys are lowercased prompts, so prompts differing only in case share one entry, and entries
     * are never removed.
     */
    private val cache = HashMap<String, String>()
    private var translateApi: TranslateApi? = null
    private var provider = ""
    /**
     * Three-letter ISO 639 code of the first system locale, read once when the object is first
     * used. It is the source language for short backend translations.
     */
    private val systemLanguage = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)!!.isO3Language

    suspend fun getTranslatedPrompt(textPrompt: String): String {
        if (textPrompt.isEmpty() || provider.isEmpty()) return textPrompt

        val promptKey = textPrompt.lowercase(Locale.ROOT)
        if (promptKey in cache) {
            return cache.getValue(promptKey)
        }

        val translatedPrompt = translateText(textPrompt)
        // Translations of 2000 characters or more are discarded, and the original prompt is cached
        // in their place so the request is not repeated.
        return if (translatedPrompt.length < 2000) {
            cache[promptKey] = translatedPrompt
            translatedPrompt
        } else {
            cache[promptKey] = textPrompt
            textPrompt
        }
    }

    fun configure(provider: String, apiKey: String) {
        TranslationUtil.provider = provider

        // Only the first non-empty key creates the client, and later calls change the provider but
        // keep the existing client.
        if (translateApi == null && apiKey.isNotEmpty())
            translateApi = TranslateApi(apiKey)
    }

    suspend fun translateText(text: String): String {
        // If either condition fails, the text goes to the backend instead of TranslateApi.
        if (translateApi == null || provider != TaskStrings.googleKey) {
            // Texts under 10 characters, such as a 4-character word, go to the m4t endpoint with
            // the system language as source. Longer texts use the translate endpoint, which is
            // given only the target language.
            return if (text.length < 10) {
                val result = Backend.getCurrent()
                    .aiService
                    .txt2txt
                    .getService()
                    .translateM4t(Txt2TxtM4tRequestData(text, sourceLanguage = systemLanguage, targetLanguage = "eng"))
                val translatedText = result.getOrNull()?.artifacts?.firstOrNull()?.translatedText
                if (result.isSuccess) {
                    AppCore.logEventWithArgs(
                        "Translation",
                        mapOf(
                            "service" to "kvad_m4t",
                            "event" to "success",
                            "text" to text,
                            "translation" to translatedText,
                            "sourceLanguage" to systemLanguage
                        )
                    )
                } else {
                    AppCore.logEventWithArgs(
                        "Translation",
                        mapOf(
                            "service" to "kvad_m4t",
                            "event" to "failure"
                        )
                    )
                }
                // A failed call or an empty artifact list yields the input text unchanged.
                translatedText ?: text
            } else {
                val result = Backend.getCurrent()
                    .aiService
                    .txt2txt
                    .getService()
                    .translate(Txt2TxtTranslateRequestData(text, "eng"))
                val translatedText = result.getOrNull()?.artifacts?.firstOrNull()?.translatedText
                if (result.isSuccess) {
                    AppCore.logEventWithArgs(
                        "Translation",
                        mapOf(
                            "service" to "kvad_translate",
                            "event" to "success",
                            "text" to text,
                            "translation" to translatedText
                        )
                    )
                } else {
                    AppCore.logEventWithArgs(
                        "Translation",
                        mapOf(
                            "service" to "kvad_translate",
                            "event" to "failure"
                        )
                    )
                }
                translatedText ?: text
            }
        }
        val result = Backend.getCurrent()
            .aiService
            .txt2txt
            .getService()
            .classifyFastText(Txt2TxtFTRequestData(text))
        // Text the classifier labels as English is returned without calling TranslateApi, and a
        // failed classification simply proceeds to translation.
        if (result.getOrNull()?.artifacts?.firstOrNull()?.lang == "eng") {
            AppCore.logEventWithArgs(
                "Translation",
                mapOf(
                    "service" to TaskStrings.googleKey,
                    "event" to "eng_language_detected"
                )
            )
            return text
        }

        // translateApi is read again here, so a null reply is possible and is handled by the empty
        // else branch, which ends at the original text.
        when (val reply = translateApi?.translate(text)) {
            is Outcome.Success -> {
                AppCore.logEventWithArgs(
                    "Translation",
                    mapOf(
                        "service" to TaskStrings.googleKey,
                        "event" to "success"
                    )
                )
                return reply.data
            }
            is Outcome.Failure -> {
                AppCore.logEventWithArgs(
                    "Translation",
                    mapOf(
                        "service" to TaskStrings.googleKey,
                        "event" to "failure",
                        "error" to reply.exception.toString()
                    )
                )
            }
            else -> {}
        }
        return text
    }
}
