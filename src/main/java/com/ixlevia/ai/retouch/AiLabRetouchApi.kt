/*
 * Uploads a bitmap to a remote skin-retouch endpoint and returns the retouched image as a Bitmap.
 * process hands off to retouchAsync, which checks connectivity and builds a multipart JPEG body
 * with buildRequestBody. It then posts the body through the lazily built OkHttp client, parses the
 * JSON reply with gson into RetouchResponse, and downloads the image at data.imageUrl with Glide.
 * Each stage reports to the shared analytics logger, and outcomes inside the try block come back
 * as a ResultWrapper, while coroutine cancellation is rethrown.
 */
package com.ixlevia.ai.retouch

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import analytics.ApiEventLogger
import app.api.ApiConfig
import app.keys.KeyProvider
import app.remote.RemoteConfigKey
import app.retouch.RetouchApi
import app.retouch.model.RetouchResponse
import app.bitmaps.compressToJpeg
import app.bitmaps.scaleToMaxSide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.cancellation.CancellationException

object AiLabRetouchApi : ApiConfig, RetouchApi<Bitmap> {

    /** The service's base address is the setting ailabapi_url, which points at this machine. */
    val baseUrl by lazy { AppCore.getAppContext().getString(R.string.ailabapi_url) + "api/portrait/effects/smart-skin" }
    val analytics = ApiEventLogger("ailabtools_retouch")
    val settings: KeyProvider = RemoteConfigKey
    /**
     * Created on first use from this object's ApiConfig and the settings key provider; gson is
     * built the same lazy way from the same factory.
     */
    val client: OkHttpClient by lazy { ApiConfig.ApiClientFactory.createApiClient(this, settings) }
    private val gson by lazy { ApiConfig.ApiClientFactory.createGson(this) }
    override fun getApiKey(): String = "ailabapi-api-key"
    /**
     * Tried from highest to lowest, so the first level whose JPEG fits is the best quality that
     * stays under the size limit.
     */
    private val qualityLevels = intArrayOf(100, 90, 80, 70, 60, 50, 40, 30, 20, 10)

    override suspend fun process(params: Bitmap): ResultWrapper<Bitmap> {
        return retouchAsync(params)
    }

    /**
     * When even quality 10 exceeds 6291456 bytes, requireNotNull throws IllegalArgumentException;
     * retouchAsync calls this before its try block, so that exception reaches the caller of
     * process.
     */
    private fun buildRequestBody(photoBitmap: Bitmap): RequestBody {
        var processingBitmap = photoBitmap
        // Only images with a side above 5000 px go through scaleToMaxSide(5000); smaller ones are
        // compressed as they are.
        if (processingBitmap.width > 5000 || processingBitmap.height > 5000) {
            // Only the oversized case is passed to scaleToMaxSide: a 6000x3000 image goes through
            // it, while a 4000x4000 one is compressed unchanged.
            processingBitmap = processingBitmap.scaleToMaxSide(5000)
        }

        // data keeps the last attempt, so the failure message reports the size at quality 10;
        // quality stays null only if no level fit.
        var data = byteArrayOf()
        var quality: Int? = null
        // Lower the JPEG quality step by step until the file fits the upload limit
        for (qualityLevel in qualityLevels) {
            data = processingBitmap.compressToJpeg(qualityLevel)
            // Example: if quality 100 gives 7,000,000 bytes and 90 gives 5,500,000, the loop skips
            // 100 and stops at 90.
            if (data.size > 6291456) {
                continue
            } else {
                quality = qualityLevel
                break
            }
        }
        requireNotNull(quality) { "Wrong image size ${data.size} bytes" }
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "image.jpg", data.toRequestBody("image/jpeg".toMediaType()))
            .build()
    }

    private suspend fun retouchAsync(photoBitmap: Bitmap): ResultWrapper<Bitmap> {
        // The started event is sent before the network check, so an offline attempt logs both
        // started and error.
        analytics.sendEvent(listOf("state" to "started"))

        if (!NetworkUtils.isNetworkAvailable(AppCore.getAppContext())) {
            analytics.sendEvent(listOf("state" to "error", "reason" to "network unavailable"))
            return ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        }

        val requestBody = buildRequestBody(photoBitmap)
        val currentRequest = Request.Builder().url(baseUrl).post(requestBody).build()
        analytics.sendPairs(
            "request" to currentRequest.toString(),
            "headers" to currentRequest.headers.toString()
        )

        // The start mark is passed to the finished and error events so their timing covers the
        // call and parsing.
        val time = System.currentTimeMillis()
        val call = client.newCall(currentRequest)
        return try {
            analytics.sendPairs("request" to call.request().headers.toString())
            // awaitResult suspends until the call completes, and getOrThrow turns a transport
            // failure into an exception for the catch below.
            val response = call.awaitResult().getOrThrow()
            // The body is read before the status check so a failed response can still include it
            // in the error message.
            val body = response.body?.string()
            if (response.isSuccessful) {
                // The finished event is sent once parsing succeeds but before the image download,
                // so a failed download still follows a finished event.
                val retouchResponse = gson.fromJson(body, RetouchResponse::class.java)
                analytics.sendEvent(listOf("state" to "finished"), time)
                // Disk caching is off, and get() blocks the current thread until the bitmap is
                // decoded; a download failure is caught below as INTERNAL_ERROR.
                val bitmap = Glide.with(AppCore.getAppContext()).asBitmap()
                    .load(retouchResponse.data.imageUrl)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .submit()
                    .get()
                ResultWrapper.Success(bitmap)
            } else {
                // For a non-2xx status, the body, code and message form one string used both for
                // analytics and as the exception message.
                val error = "error: $body, code: ${response.code}, message: ${response.message}"
                analytics.sendError(error, time)
                ResultWrapper.Error(ErrorReason.SERVER_ERROR, Exception(error))
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown; any other Throwable is reported as INTERNAL_ERROR with the
            // throwable as cause.
            if (e is CancellationException) throw e
            analytics.sendError("error: ${e.javaClass.name}, message: ${e.message}", time)
            // A Throwable that is not an Exception, such as an Error, is wrapped in a new
            // Exception so the result always carries an Exception cause.
            ResultWrapper.Error(ErrorReason.INTERNAL_ERROR, e as? Exception ?: Exception(e))
        }
    }
}
