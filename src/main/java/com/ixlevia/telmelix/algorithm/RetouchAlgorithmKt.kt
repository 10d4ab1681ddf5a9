/*
 * Sends a bitmap to the backend ESRGAN upscaler at a fixed x2 factor and returns the first
 * artifact decoded as a bitmap. A failed request is passed through unchanged.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import app.backend5.Backend
import app.bitmap.toBitmapOrNull
import app.bitmaps.BitmapCompressor
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun upscale(bitmap: Bitmap): Result<Bitmap> {
    val jpeg = BitmapCompressor.compressToJpeg(bitmap, 95)

    return Backend.getInstance()
        .aiService
        .api
        .secondaryBackendApi
        .upscaleEsrgan(
            data = UpscaleESRGANRequestData(UpscaleFactor.X2),
            photo = jpeg.toRequestBody("image/jpeg".toMediaType()),
        )
        .let { result ->
            if (result.isSuccess) {
                // Only the first artifact is used. A successful response with no artifacts, or one
                // that fails to decode, throws here instead of returning a failure.
                val artifacts = result.getOrThrow().artifacts
                Result.success(
                    artifacts.first().toBitmapOrNull()!!
                )
            } else {
                Result.failure(result.exceptionOrNull()!!)
            }
        }
}
