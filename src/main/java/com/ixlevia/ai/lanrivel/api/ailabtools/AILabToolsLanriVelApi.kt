package com.ixlevia.ai.lanrivel.api.ailabtools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.api.ApiConfig
import app.bitmap.toRequestBody
import app.crypto.ByteCodec
import com.ixlevia.ai.changefacial.data.FacialExpressionResult
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.net.awaitResult
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import defaults.ObjectRemovalDefaults
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import segmentation.MaskSegmenter

/**
 * Object removal by the AILab Tools service: the photo and its mask go up as a multipart form and
 * the answer carries the cleaned photo as base64 in data.image, as the provider's other image
 * services do.
 */
object AILabToolsLanriVelApi : ApiConfig, MaskSegmenter {

    /** The service's base address is the setting ailabapi_url, which points at this machine. */
    private val url by lazy { AppCore.getAppContext().getString(R.string.ailabapi_url) + "api/image/editing/remove-objects" }
    private val client: OkHttpClient by lazy { ApiConfig.ApiClientFactory.createApiClient(this, ObjectRemovalDefaults) }
    private val gson by lazy { ApiConfig.ApiClientFactory.createGson(this) }

    override fun getApiKey(): String = "ailabapi-api-key"

    override suspend fun segment(photoBitmap: Bitmap, maskBitmap: Bitmap): ResultWrapper<List<Bitmap>> {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "image.jpg", photoBitmap.toRequestBody())
            .addFormDataPart("mask", "mask.png", maskBitmap.toRequestBody(Bitmap.CompressFormat.PNG))
            .build()
        return try {
            val response = client.newCall(Request.Builder().url(url).post(body).build()).awaitResult().getOrThrow()
            val text = response.body?.string()
            if (response.isSuccessful) {
                val result = gson.fromJson(text, FacialExpressionResult::class.java)
                val data = ByteCodec.decode(result.data.image)
                ResultWrapper.Success(listOf(BitmapFactory.decodeByteArray(data, 0, data.size)))
            } else {
                ResultWrapper.Error(ErrorReason.SERVER_ERROR, Exception("error: $text, code: ${response.code}, message: ${response.message}"))
            }
        } catch (e: CancellationException) {
            ResultWrapper.Error(ErrorReason.CANCELLED)
        } catch (e: IOException) {
            ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, e)
        } catch (e: Exception) {
            ResultWrapper.Error(ErrorReason.INTERNAL_ERROR, e)
        }
    }
}
