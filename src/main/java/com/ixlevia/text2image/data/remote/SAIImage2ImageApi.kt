/*
 * Posts a multipart image-to-image request to a v1 generation endpoint over OkHttp and saves each
 * base64 artifact it gets back as a bitmap file. getImageList checks the prompt and enforces a
 * two-second gap between requests, using a timestamp stored in shared preferences. It then builds
 * the form body and passes it to buildRequest, which adds the Bearer key and the URL from buildUrl
 * for the engine chosen at construction. Successful responses become GeneratedImage entries with
 * saved paths and the request duration. Error bodies are parsed as ErrorResponse, and exceptions
 * are returned as Result2.Failure.
 */
package com.ixlevia.text2image.data.remote

import remoteconfig.constants.IllegalStateMessages
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.google.gson.Gson
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.text2image.domain.model.Image2ImageInput
import com.ixlevia.text2image.utils.BitmapStorage
import com.ixlevia.text2image.visual.viewmodels.GeneratedImage
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.result2.Result2
import dto.ErrorResponse
import stability.GenerationResponse

/**
 * apiKey is sent as a Bearer Authorization header on each request, and engine picks the engine id
 * path segment.
 */
class SAIImage2ImageApi(
    private val apiKey: String,
    private val engine: SDEngine = SDEngine.Standard
) {
    /**
     * Connecting and writing may each take up to 180 seconds, and reading the response up to 90
     * seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(180, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()
    private val gson = Gson()

    /**
     * Produces base/v1/generation/{engine id}/image-to-image. appendPath encodes each segment.
     */
    private fun buildUrl(): String {
        // The service's base address is the setting stability_api_url, which points at this machine.
        return Uri.parse(AppCore.getAppContext().getString(R.string.stability_api_url))
            .buildUpon()
            .appendPath("v1")
            .appendPath("generation")
            .appendPath(engine.toStabilityEngine().id)
            .appendPath("image-to-image")
            .build()
            .toString()
    }

    /**
     * The URL is rebuilt on every call, so it follows the current string resource value.
     */
    private fun buildRequest(requestBody: RequestBody): Request = Request.Builder()
        .url(buildUrl())
        .header("Content-Type", "multipart/form-data")
        .header("Accept", "application/json")
        .header("Authorization", "Bearer $apiKey")
        .post(requestBody)
        .build()


    suspend fun getImageList(
        context: Context,
        image2ImageInput: Image2ImageInput
    ): Result2<List<GeneratedImage>> {
        return coroutineScope {
            // Checked before the rate limit, so an empty prompt does not use up the request slot.
            if (image2ImageInput.isTextPromptEmpty()) {
                return@coroutineScope Result2.Failure(IllegalArgumentException("Text is empty"))
            }
            val lastRequestTime = AppCore.getPreferences().getLongWithDefault(
                "LAST_SD_API_REQUEST", 0L
            )
            val currentTime = System.currentTimeMillis()
            // Example: a last request at 10,000 ms and a current time of 11,500 ms give 1,500 <
            // 2,000, so the request fails. A stored 0 means no earlier request was recorded.
            if (lastRequestTime != 0L && currentTime - lastRequestTime < 2 * 1000L) {
                return@coroutineScope Result2.Failure(Exception("Last request was less too recent"))
            }
            // Written before the call is made, so a failed request still blocks the next one for
            // two seconds.
            AppCore.getPreferences().putLong("LAST_SD_API_REQUEST", System.currentTimeMillis())
            // Exceptions raised inside, from require, getOrThrow or decoding, become
            // Result2.Failure. An imageStrength of exactly 1.0 is sent as 0.995, and any other
            // value passes unchanged.
            try {
                // Apply imageStrength adjustment if exactly 1.0
                val strength = if (image2ImageInput.imageStrength == 1.0f) 0.995f else image2ImageInput.imageStrength
                
                // Handle image - use path if available, otherwise use bitmap
                val imagePath = image2ImageInput.imagePath
                // A path takes priority over a bitmap, as in the upscale API.
                val sourceImageRequestBody = if (imagePath != null) {
                    // Use file from path
                    val sourceFile = File(imagePath)
                    sourceFile.asRequestBody("image/jpeg".toMediaType())
                } else {
                    // Use provided bitmap directly
                    val sourceBitmap = image2ImageInput.bitmap
                    require(sourceBitmap != null) { "Image2ImageInput must have either imagePath or bitmap" }
                    
                    // The in-memory bitmap is encoded to JPEG so both branches upload the same
                    // media type.
                    val bytes = with(BitmapStorage) { sourceBitmap.toJpegBytes() }
                    bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
                }
                
                // Sends a single prompt at index 0 with weight 1.0. The seed field's name comes
                // from IllegalStateMessages.seedKey.
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("init_image", "image", sourceImageRequestBody)
                    .addFormDataPart("text_prompts[0][text]", image2ImageInput.textPrompt)
                    .addFormDataPart("text_prompts[0][weight]", "1.0")
                    .addFormDataPart("image_strength", strength.toString())
                    .addFormDataPart(IllegalStateMessages.seedKey, image2ImageInput.seed)
                    .addFormDataPart("samples", image2ImageInput.samples.toString())
                    .build()

                val request = buildRequest(requestBody)

                val response = client.newCall(request)
                // awaitResult suspends until the call ends, and getOrThrow sends transport
                // failures to the catch. HTTP error statuses still arrive here as a response.
                val result = response.awaitResult().getOrThrow()

                if (result.isSuccessful) {
                    // Each artifact is base64-decoded, decoded to a bitmap and saved.
                    // decodeByteArray returns null for data it cannot decode, and !! then throws
                    // into the catch.
                    val body = gson.fromJson(result.body?.string(), GenerationResponse::class.java)
                    val images = body.artifacts.map {
                        val byteArray = Base64.decode(it.base64, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        val path = BitmapStorage.saveBitmap(context, bitmap!!)
                        GeneratedImage("", path, it.label)
                    }
                    // OkHttp's sent and received timestamps give the duration; for example, sent
                    // at 1,000 and received at 4,200 give 3,200 ms.
                    val dateDiff = result.receivedResponseAtMillis - result.sentRequestAtMillis
                    return@coroutineScope Result2.Success("", images, dateDiff)
                } else {
                    // A non-success status returns the parsed error object's toString as the
                    // failure message.
                    val errorString = gson.fromJson(result.body?.string(), ErrorResponse::class.java).toString()
                    return@coroutineScope Result2.Failure(
                        Exception(
                            errorString
                        )
                    )
                }
            } catch (e: Exception) {
                return@coroutineScope Result2.Failure(e)
            }
        }
    }

    companion object
}
