/*
 * Sends a bitmap to the backend's rmbg background-removal service and returns the first artifact
 * of the reply decoded as a Bitmap. One try block covers the service call and the decoding, so any
 * failure becomes an Error whose reason is picked by exception type. The finished result is then
 * logged through logFinished or logError, both timed from the same start mark.
 */
package com.ixlevia.ai.segmentation.api.ixlevia

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.bitmap.isGone
import app.bitmap.toBitmapOrThrow
import app.bitmap.toRequestBody
import app.backend5.Backend
import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.ixlevia.lib.backend.api.ai.rmbg.v1.data.RmBGRequestData
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.ResultWrapper.Error
import com.ixlevia.telmelix.utils.ResultWrapper.Success
import image.scale.BitmapScaler
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

object IxleviaRmBGApi : BitmapScaler {
    private val analytics = ApiEventLogger("ixlevia_rmbg_segmentation")

    override suspend fun startSegmentation(bitmap: Bitmap, scaleToWidth: Int): ResultWrapper<Bitmap> {
        analytics.sendEvent(listOf("state" to "started"))

        // The input dimensions travel with an Error as extras, while the success event reports the
        // output bitmap's size instead.
        val extras = mapOf(
            "imgWidth" to bitmap.width.toString(),
            "imgHeight" to bitmap.height.toString()
        )

        val startTime = System.currentTimeMillis()
        // Requests the artifact in JPEG format.
        val data = RmBGRequestData(ArtifactFormat.JPEG)

        val result: ResultWrapper<Bitmap> = try {
            val response = Backend.getCurrent().aiService.rmbg.service
                .removeBackground(
                    data,
                    bitmap.toRequestBody()
                )

            val resultBitmap = response
                .mapCatching { it.artifacts.first().toBitmapOrThrow() }
                .getOrThrow()

            Success(resultBitmap)
        } catch (e: Throwable) {
            Error(
                reason = when {
                    e is CancellationException -> ErrorReason.CANCELLED
                    e is IOException -> ErrorReason.CONNECTION_ERROR
                    e is HttpException && e.isGone() -> ErrorReason.API_OBSOLETE_AND_GONE
                    else -> ErrorReason.SERVER_ERROR
                },
                throwable = e,
                extras = extras
            )
        }

        // Logging happens after the result is built, so both branches share startTime.
        when (result) {
            is Success -> result.logFinished(startTime)
            is Error -> result.logError(startTime)
        }

        return result
    }

    private fun Success<Bitmap>.logFinished(startTime: Long) {
        analytics.sendEvent(
            listOf(
                "state" to "finished",
                "imageWidth" to value.width.toString(),
                "imageHeight" to value.height.toString()
            ),
            responseStartTime = startTime
        )
    }

    /**
     * Cancellation is recorded as a cancelled state event rather than as an error.
     */
    private fun Error.logError(startTime: Long) {
        val exception = throwable

        if (exception is CancellationException) {
            analytics.sendEvent(listOf("state" to "cancelled"), responseStartTime = startTime)
        } else {
            analytics.sendError(exception.toString(), startTime)
        }
    }
}
