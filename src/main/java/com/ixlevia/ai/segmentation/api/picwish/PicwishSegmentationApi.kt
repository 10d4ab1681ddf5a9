/*
 * Runs one segmentation request for a bitmap. It optionally downscales the image, uploads it as
 * the request body, decodes the first returned artifact into a bitmap and wraps the outcome in
 * ResultWrapper. Every exception is caught and mapped to an ErrorReason, so callers get a value
 * instead of a throw. Analytics brackets the call: "started" comes first, then exactly one of
 * finished, cancelled or error.
 */
package com.ixlevia.ai.segmentation.api.picwish

import com.zendelia.visx.sdk.util.strings.UiStrings
import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.backend5.Backend
import app.bitmap.isGone
import app.bitmap.toBitmapOrThrow
import app.bitmap.toRequestBody
import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.ixlevia.lib.backend.api.ai.picwish.v1.data.PicWishSegmentationRequestData
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import image.scale.BitmapScaler
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

open class PicwishSegmentationApi(private val isStickerSegmentation: Boolean = false)
    : BitmapScaler {
    private val analytics = ApiEventLogger("picwish_segmentation")
    private fun logFinished(bitmap: Bitmap, startTime: Long) {
        analytics.sendEvent(
            listOf(
            "state" to "finished",
            "sg" to if (isStickerSegmentation) UiStrings.OneValue else "0",
            "imageWidth" to bitmap.width.toString(),
            "imageHeight" to bitmap.height.toString()
            ), startTime
        )
    }

    override suspend fun startSegmentation(bitmap: Bitmap, scaleToWidth: Int): ResultWrapper<Bitmap> {
        var scaledBitmap: Bitmap = bitmap
        analytics.sendEvent(listOf("state" to "started"))
        // Only downscales: a non-positive target, or one at least as wide as the image, leaves the
        // bitmap untouched. Aspect ratio is kept, so 2048x1536 with target 512 gives scale 4.0 and
        // a 512x384 bitmap.
        if (scaleToWidth > 0 && scaleToWidth < bitmap.width) {
            val scale = bitmap.width.toFloat() / scaleToWidth
            scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width / scale).toInt(),
                (bitmap.height / scale).toInt(),
                true
            )
        }
        // Sizes of the image actually sent; they are attached only to error results.
        val extras = mapOf(
            "imgWidth" to scaledBitmap.width.toString(),
            "imgHeight" to scaledBitmap.height.toString()
        )
        // Taken after scaling, so reported durations cover the request and decoding but not the
        // resize.
        val startTime = System.currentTimeMillis()
        val data = PicWishSegmentationRequestData(ArtifactFormat.JPEG)
        val result: ResultWrapper<Bitmap> = try {
            val bytearray = scaledBitmap.toRequestBody()
            val resultWrapper = Backend.getCurrent()
                .aiService
                .picwish
                .api
                .segment(data, bytearray)
            val processedBitmap = resultWrapper
                .mapCatching { segmentation -> segmentation.artifacts.first().toBitmapOrThrow() }
                .getOrThrow()
            ResultWrapper.Success(processedBitmap)
        } catch (throwable: Throwable) {
            // Map the failure cause to the reason reported to the caller
            ResultWrapper.Error(
                when {
                    // Cancellation is returned as an error value rather than rethrown.
                    throwable is CancellationException -> ErrorReason.CANCELLED
                    throwable is IOException -> ErrorReason.CONNECTION_ERROR
                    throwable is HttpException && throwable.isGone() -> ErrorReason.API_OBSOLETE_AND_GONE
                    else -> ErrorReason.SERVER_ERROR
                },
                throwable,
                extras
            )
        }
        // The finished event reports the size of the returned bitmap, not the uploaded one.
        if (result is ResultWrapper.Success) {
            logFinished(result.value, startTime)
        }
        if (result is ResultWrapper.Error) {
            val throwable = result.throwable
            if (throwable is CancellationException) {
                analytics.sendEvent(
                    listOf("state" to "cancelled"),
                    startTime
                    )
            } else {
                analytics.sendError(throwable.toString(), startTime)
            }
        }
        return result
    }
}
