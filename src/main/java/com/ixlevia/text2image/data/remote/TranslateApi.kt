/*
 * Translates text to English with a blocking OkHttp GET run on the IO dispatcher. The JSON reply
 * is parsed with Gson, and either the first translation or any error is returned as an Outcome.
 */
package com.ixlevia.text2image.data.remote

import translation.TranslateResponse
import com.google.gson.Gson
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import app.result2.Outcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The translation service's base address is the setting translate_api_url, which points at this
 * machine.
 */
class TranslateApi(private val apiKey: String) {

    /**
     * The value is read once at construction and the path is appended with no separator, so it
     * must end with a slash.
     */
    private val baseUrl: String = AppCore.getAppContext().getString(R.string.translate_api_url)

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    /**
     * The text is URL-encoded as UTF-8 but apiKey is inserted raw, and the target is always
     * English.
     */
    private fun buildRequest(text: String): Request = Request.Builder()
        .url(
            baseUrl + "language/translate/v2?" +
                    "key=${apiKey}&q=${URLEncoder.encode(text, "UTF-8")}&target=en"
        )
        .build()

    suspend fun translate(text: String): Outcome<String> = withContext(Dispatchers.IO) {
        try {
            // The use block closes the response, and its body, on every branch.
            httpClient.newCall(buildRequest(text)).execute().use {
                if (it.isSuccessful) {
                    val result = gson.fromJson(it.body?.string(), TranslateResponse::class.java)
                    // If the translations list is empty, first() throws, and the catch below turns
                    // that into a Failure.
                    Outcome.Success(result.data.translations.first().translatedText)
                } else {
                    // For a non-2xx status, the response body text becomes the exception message.
                    Outcome.Failure(Exception(it.body?.string()))
                }
            }
        } catch (e: Exception) {
            // This also covers connection errors and the 60-second timeouts, so no exception
            // escapes translate.
            Outcome.Failure(e)
        }
    }

}
