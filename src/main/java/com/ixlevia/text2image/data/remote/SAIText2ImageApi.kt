/*
 * Generates images from a text prompt through the Stability AI text-to-image endpoint and saves
 * them on the device. generateImages rejects an empty prompt and enforces a two-second gap between
 * calls using a timestamp kept in app preferences. It then serialises the input with Gson and
 * sends a POST with the API key, built by buildRequest and buildUrl. A successful reply is decoded
 * from Base64 into bitmaps written through BitmapStorage, and an unsuccessful one is parsed as an
 * error body. Exceptions along the way come back as Result2.Failure instead of being thrown.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.graphics.BitmapFactory
import app.result2.Result2
import dto.ErrorResponse
import dto.Text2ImageRequestMapper
import dto.Text2ImageResponse
import com.google.gson.Gson
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.text2image.domain.model.Text2ImageInput
import com.ixlevia.text2image.utils.BitmapStorage
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class SAIText2ImageApi(private val apiKey: String) : Text2ImageApi {

    /**
     * Connect, write and read phases each allow up to 90 seconds before the call fails.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    override suspend fun generateImages(context: Context, text2ImageInput: Text2ImageInput): Result2<List<String>> = coroutineScope {
        if (text2ImageInput.isTextPromptEmpty()) {
            return@coroutineScope Result2.Failure(IllegalArgumentException("Text is empty"))
        }

        // is it too early for another request?
        val lastApiRequest = AppCore.getPreferences().getLongWithDefault("LAST_SD_API_REQUEST", 0L)
        // The check passes when no timestamp is stored (default 0) or at least 2000 ms have
        // passed; a request 1500 ms after the previous one fails here without any network call.
        if (lastApiRequest != 0L && System.currentTimeMillis() - lastApiRequest < 2000L) {
            return@coroutineScope Result2.Failure(Exception("Last request was less too recent"))
        }

        // The timestamp is saved before the request is sent, so a call that later fails still
        // starts the next two-second window.
        AppCore.getPreferences().putLong("LAST_SD_API_REQUEST", System.currentTimeMillis())

        // Any Exception from engine mapping, the network call, JSON parsing or image decoding is
        // turned into Result2.Failure by the catch below.
        return@coroutineScope try {
            val engine = text2ImageInput.engine.toStabilityEngine()
            val response = client.newCall(buildRequest(toJsonBytes(text2ImageInput), engine)).awaitResult().getOrThrow()

            if (response.isSuccessful) {
                val responseBody = gson.fromJson(response.body?.string(), Text2ImageResponse::class.java)

                val resultPaths = mutableListOf<String>()
                responseBody.images.map {
                    val imageData = Base64.decode(it.base64, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                    val path = BitmapStorage.saveBitmap(context, bitmap)
                    // Images whose save returns null are skipped, so the returned list can be
                    // shorter than the number of images in the response.
                    if (path != null) {
                        resultPaths.add(path)
                    }
                }

                // Elapsed milliseconds between OkHttp's request-sent and response-received
                // timestamps.
                val responseTime = response.receivedResponseAtMillis - response.sentRequestAtMillis
                Result2.Success("", resultPaths, responseTime)
            } else {
                val error = gson.fromJson(response.body?.string(), ErrorResponse::class.java)
                Result2.Failure(Exception(error.toString()))
            }
        } catch (e: Exception) {
            Result2.Failure(e)
        }
    }

    private fun toJsonBytes(text2ImageInput: Text2ImageInput): ByteArray {
        val request = Text2ImageRequestMapper.toRequest(text2ImageInput)
        val json = gson.toJson(request)
        return json.toByteArray(Charsets.UTF_8)
    }

    private fun buildRequest(postData: ByteArray, engine: StabilityAISDEngine): Request =
        Request.Builder()
            .url(buildUrl(engine))
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $apiKey")
            .post(postData.toRequestBody(jsonMediaType))
            .build()

    private fun buildUrl(engine: StabilityAISDEngine): String =
        Uri.parse("https://api.stability.ai")
            .buildUpon()
            .appendPath("v1")
            .appendPath("generation")
            .appendPath(engine.sai_id)
            .appendPath("text-to-image")
            .build()
            .toString()

    companion object {
        private val jsonMediaType = "application/json".toMediaType()
    }
}
