package com.ixlevia.ai.lanrivel.api.clipdrop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.api.ApiConfig
import app.bitmap.toRequestBody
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
 * Object removal by the ClipDrop cleanup service: the photo and its mask go up as a multipart
 * form, the cleaned photo comes back as the answer's bytes. The key of the remote config goes in
 * the x-api-key header.
 */
object ClipDropLanriVelApi : ApiConfig, MaskSegmenter {

    /** The service's base address is the setting clipdrop_api_url, which points at this machine. */
    private val url by lazy { AppCore.getAppContext().getString(R.string.clipdrop_api_url) + "cleanup/v1" }
    private val client: OkHttpClient by lazy { ApiConfig.ApiClientFactory.createApiClient(this, ObjectRemovalDefaults) }

    override fun getApiKey(): String = "x-api-key"

    override suspend fun segment(photoBitmap: Bitmap, maskBitmap: Bitmap): ResultWrapper<List<Bitmap>> {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image_file", "image.jpg", photoBitmap.toRequestBody())
            .addFormDataPart("mask_file", "mask.png", maskBitmap.toRequestBody(Bitmap.CompressFormat.PNG))
            .build()
        return try {
            val response = client.newCall(Request.Builder().url(url).post(body).build()).awaitResult().getOrThrow()
            val bytes = response.body?.bytes()
            val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            if (response.isSuccessful && bitmap != null) {
                ResultWrapper.Success(listOf(bitmap))
            } else {
                ResultWrapper.Error(ErrorReason.SERVER_ERROR, Exception("code: ${response.code}, message: ${response.message}"))
            }
        } catch (e: CancellationException) {
            ResultWrapper.Error(ErrorReason.CANCELLED)
        } catch (e: IOException) {
            ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, e)
        }
    }
}
