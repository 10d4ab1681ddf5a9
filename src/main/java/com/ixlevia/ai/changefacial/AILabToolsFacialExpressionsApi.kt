/*
 * Sends a photo to a remote emotion-editor endpoint and returns the edited image as a Bitmap.
 * changeFacialExpressionsAsync checks the network and builds a multipart JPEG body with
 * buildRequestBody. It then awaits the OkHttp call and parses the JSON reply with gson into
 * FacialExpressionResult. The image field is decoded with ByteCodec and then BitmapFactory. Each
 * outcome is logged to analytics and returned as a ResultWrapper with an ErrorReason. The client
 * and gson are created lazily on first use, from this object's ApiConfig and the remote-config key
 * provider.
 */
package com.ixlevia.ai.changefacial

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.api.ApiConfig
import app.crypto.ByteCodec
import com.ixlevia.ai.changefacial.data.FacialExpressionResult
import analytics.ApiEventLogger
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.await
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import logging.Logger2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.keys.KeyProvider
import remoteconfig.RemoteConfigKeyProvider

object AILabToolsFacialExpressionsApi: ApiConfig {
    val analytics = ApiEventLogger("ailabtools_facial_expressions")
    override fun getApiKey() = "ailabapi-api-key"


    val clientConfig: KeyProvider = RemoteConfigKeyProvider

    /** The service's base address is the setting ailabapi_url, which points at this machine. */
    val endpointUrl by lazy { AppCore.getAppContext().getString(R.string.ailabapi_url) + "api/portrait/effects/emotion-editor" }

    /**
     * Built once on first request and then shared by every later call.
     */
    val client: OkHttpClient by lazy { ApiConfig.ApiClientFactory.createApiClient(this, clientConfig) }

    private val gson by lazy { ApiConfig.ApiClientFactory.createGson(this) }

    @JvmStatic
    suspend fun changeFacialExpressionsAsync(
        photoBitmap: Bitmap,
        serviceChoice: Int?
    ): ResultWrapper<Bitmap?> {
        analytics.sendEvent(listOf("state" to "started"))

        // Checked before the body is built, so no JPEG compression happens when offline; this
        // error event carries no duration because startDate does not exist yet.
        if (!NetworkUtils.isNetworkAvailable(AppCore.getAppContext())) {
            analytics.sendEvent(listOf("state" to "error", "reason" to "network unavailable"))
            return ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        }

        val photoRequestBody = buildRequestBody(photoBitmap, serviceChoice)

        val request = Request.Builder()
            .url(endpointUrl)
            .post(photoRequestBody)
            .build()

        // Taken just before the call, so the finished, error and cancelled events can report
        // elapsed time.
        val startDate = System.currentTimeMillis()
        val call = client.newCall(request)

        return try {
            val response = call.await()
            // The body can be read only once, so it is read before the status check; the error
            // branch reuses the text in its message.
            val body = response.body?.string()
            if (response.isSuccessful) {
                // A missing or malformed body makes this line or url.data throw, and the catch
                // reports it as INTERNAL_ERROR.
                val url = gson.fromJson(body, FacialExpressionResult::class.java)
                // The finished event is sent before decoding, so a later decode failure logs both
                // finished and an error.
                analytics.sendEvent(listOf("state" to "finished"), startDate)
                val data = ByteCodec.decode(url.data.image)
                // decodeByteArray yields null when the bytes are not a decodable image, which is
                // why the success type is Bitmap?.
                ResultWrapper.Success(
                    BitmapFactory.decodeByteArray(data, 0, data.size)
                )
            } else {
                val errorString =
                    "error: $body, code: ${response.code}, message: ${response.message}"
                analytics.sendError(errorString, startDate)
                ResultWrapper.Error(ErrorReason.SERVER_ERROR, Exception(errorString))
            }
        } catch (e: Throwable) {
            // Cancellation is tested first because OkHttp reports a cancelled call as an
            // IOException, which would otherwise map to CONNECTION_ERROR.
            if (call.isCanceled() || e is CancellationException) {
                analytics.sendEvent(listOf("state" to "cancelled"), startDate)
                ResultWrapper.Error(ErrorReason.CANCELLED)
            } else {
                analytics.sendError(e.toString(), startDate)
                Logger2.e(e)
                // Transport failures map to CONNECTION_ERROR, while parse or decode failures map
                // to INTERNAL_ERROR.
                if (e is IOException) ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, e)
                else ResultWrapper.Error(ErrorReason.INTERNAL_ERROR, e)
            }
        }
    }

    private fun buildRequestBody(photoBitmap: Bitmap, serviceChoice: Int?): RequestBody {
        // The whole image is compressed in memory at JPEG quality 90.
        val photoRequestBody = ByteArrayOutputStream().also { photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            .toRequestBody("image/jpeg".toMediaType())

        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image_target", "image_target.jpg", photoRequestBody)
            .run {
                if (serviceChoice != null) {
                    addFormDataPart("service_choice", serviceChoice.toString())
                } else {
                    this
                }
            }
            .build()
    }
}
