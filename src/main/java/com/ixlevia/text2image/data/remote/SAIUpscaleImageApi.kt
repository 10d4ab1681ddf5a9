/*
 * Upscales one image through the Stability AI upscale endpoint and stores the result on the
 * device. upscale moves the work onto Dispatchers.IO and calls upscaleImage. That method posts a
 * multipart form with the target width and the image, then decodes the first returned artifact
 * from Base64 into a Bitmap. upscale saves that bitmap through BitmapStorage and returns its path,
 * or passes on any failure as Reply.Failure. An AiUpscale analytics event is logged at the start
 * and again on success, error response or exception.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import app.result2.Reply
import dto.ErrorResponse
import dto.UpscaleResponse
import com.google.gson.Gson
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.text2image.domain.model.UpscaleImageInput
import com.ixlevia.text2image.utils.BitmapStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The engine defaults to EsrganV1X2Plus and only changes the engine segment of the URL.
 */
class SAIUpscaleImageApi(
    private val apiKey: String,
    private val engine: SAIUpscaleEngine = SAIUpscaleEngine.EsrganV1X2Plus
) : UpscaleApi {

    private val client = OkHttpClient.Builder()
        .connectTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    private fun createRequest(requestBody: RequestBody): Request =
        Request.Builder()
            .url(buildUrl())
            .header("Content-Type", "multipart/form-data")
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $apiKey")
            .post(requestBody)
            .build()

    private fun buildUrl(): String =
        Uri.parse("https://api.stability.ai")
            .buildUpon()
            .appendPath("v1")
            .appendPath("generation")
            .appendPath(engine.id)
            .appendPath("image-to-image")
            .appendPath("upscale")
            .build()
            .toString()

    /**
     * Exceptions thrown anywhere in the body, including from the network call, are logged with
     * their text and returned as Reply.Failure.
     */
    private suspend fun upscaleImage(upscaleImageInput: UpscaleImageInput): Reply<Bitmap> {
        try {
            AppCore.logEventWithArgs("AiUpscale", mapOf("state" to "started", "provider" to "dreamstudio"))

            // The form always contains width. The image part comes from imagePath when it is
            // non-null and from bitmap otherwise, and if both are null no image part is added.
            val bodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("width", upscaleImageInput.outputWidth.toString())

            // The image is sent either from a file or from an in-memory bitmap
            if (upscaleImageInput.imagePath != null) {
                // The file is sent as image/jpeg under its own name, whatever its actual format.
                val file = File(upscaleImageInput.imagePath)
                bodyBuilder.addFormDataPart(
                    "image",
                    file.name,
                    file.asRequestBody("image/jpeg".toMediaType())
                )
            } else if (upscaleImageInput.bitmap != null) {
                // with(BitmapStorage) brings its toJpegBytes extension into scope, and the bytes
                // are sent under the fixed filename image.
                val bytes = with(BitmapStorage) { upscaleImageInput.bitmap.toJpegBytes() }
                bodyBuilder.addFormDataPart(
                    "image",
                    "image",
                    bytes.toRequestBody("image/jpeg".toMediaType())
                )
            }

            val response = client.newCall(createRequest(bodyBuilder.build())).awaitResult().getOrThrow()

            if (response.isSuccessful) {
                val responseBody = gson.fromJson(response.body?.string(), UpscaleResponse::class.java)
                // Response time comes from OkHttp's sent and received timestamps and is logged as
                // a string.
                val responseTime = response.receivedResponseAtMillis - response.sentRequestAtMillis
                AppCore.logEventWithArgs("AiUpscale", mapOf("state" to "finished", "provider" to "dreamstudio", "time" to responseTime.toString()))

                // Only the first artifact is used. An empty artifacts list makes first() throw,
                // which the catch turns into a failure.
                val imageData = Base64.decode(responseBody.artifacts.first().base64, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                return Reply.Success(bitmap)
            } else {
                // The error body is parsed into ErrorResponse, and its toString supplies both the
                // logged reason and the exception message.
                val error = gson.fromJson(response.body?.string(), ErrorResponse::class.java)
                AppCore.logEventWithArgs("AiUpscale", mapOf("state" to "failed", "reason" to error.toString()))
                return Reply.Failure(Exception(error.toString()))
            }
        } catch (e: Exception) {
            AppCore.logEventWithArgs("AiUpscale", mapOf("state" to "exception", "reason" to e.toString()))
            return Reply.Failure(e)
        }
    }

    /**
     * Dispatchers.IO keeps the request, Base64 decoding and file write off the caller's thread.
     */
    override suspend fun upscale(context: Context, upscaleImageInput: UpscaleImageInput): Reply<String> =
        withContext(Dispatchers.IO) {
            when (val result = upscaleImage(upscaleImageInput)) {
                is Reply.Success -> {
                    val resultPath = BitmapStorage.saveBitmap(context, result.data)
                    // A null path from saveBitmap means the bitmap was not stored, so a failure is
                    // returned instead of a path.
                    if (resultPath != null) {
                        Reply.Success(resultPath)
                    } else {
                        Reply.Failure(Exception("Failed to save image"))
                    }
                }

                is Reply.Failure -> Reply.Failure(result.exception)
            }
        }

    companion object
}
