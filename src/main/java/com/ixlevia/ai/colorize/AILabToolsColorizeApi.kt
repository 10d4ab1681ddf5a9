package com.ixlevia.ai.colorize

import aiservice.AiService
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.api.ApiConfig
import app.crypto.ByteCodec
import app.keys.KeyProvider
import app.remote.RemoteConfigKey
import com.ixlevia.ai.changefacial.data.FacialExpressionResult
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Colorize client: uploads the photo as a multipart JPEG and decodes the coloured picture that the
 * JSON answer carries as base64 in data.image (the same answer form as the facial-expression
 * service of the same provider).
 */
object AILabToolsColorizeApi : ApiConfig, AiService<Bitmap, ResultWrapper<Bitmap>> {

    /** The service's base address is the setting ailabapi_url, which points at this machine. */
    val baseUrl by lazy { AppCore.getAppContext().getString(R.string.ailabapi_url) + "api/image/effects/image-colorization" }
    val settings: KeyProvider = RemoteConfigKey
    val client: OkHttpClient by lazy { ApiConfig.ApiClientFactory.createApiClient(this, settings) }
    private val gson by lazy { ApiConfig.ApiClientFactory.createGson(this) }

    override fun getApiKey(): String = "ailabapi-api-key"

    override suspend fun process(params: Bitmap): ResultWrapper<Bitmap> = colorize(params)

    @JvmStatic
    suspend fun colorize(photoBitmap: Bitmap): ResultWrapper<Bitmap> {
        if (!NetworkUtils.isNetworkAvailable(AppCore.getAppContext())) {
            return ResultWrapper.Error(ErrorReason.CONNECTION_ERROR)
        }
        val image = ByteArrayOutputStream().also { photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "image.jpg", image.toRequestBody("image/jpeg".toMediaType()))
            .build()
        val call = client.newCall(Request.Builder().url(baseUrl).post(body).build())
        return try {
            val response = call.awaitResult().getOrThrow()
            val text = response.body?.string()
            if (response.isSuccessful) {
                val result = gson.fromJson(text, FacialExpressionResult::class.java)
                val data = ByteCodec.decode(result.data.image)
                ResultWrapper.Success(BitmapFactory.decodeByteArray(data, 0, data.size))
            } else {
                ResultWrapper.Error(ErrorReason.SERVER_ERROR, Exception("error: $text, code: ${response.code}, message: ${response.message}"))
            }
        } catch (e: Throwable) {
            if (call.isCanceled() || e is CancellationException) {
                ResultWrapper.Error(ErrorReason.CANCELLED)
            } else if (e is IOException) {
                ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, e)
            } else {
                ResultWrapper.Error(ErrorReason.INTERNAL_ERROR, e)
            }
        }
    }
}
