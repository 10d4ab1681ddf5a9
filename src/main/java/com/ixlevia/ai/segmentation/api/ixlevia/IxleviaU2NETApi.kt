/*
 * Runs the backend U2Net segmentation service on a bitmap and returns the first artifact of the
 * reply decoded as a Bitmap. The service returns a Result; mapCatching decodes the artifact, and
 * fold turns success into a logged Success and failure into an Error whose reason follows the
 * exception type. Non-cancellation failures also go to Logger2, and a cancelled Error carries
 * neither the throwable nor the size extras.
 */
package com.ixlevia.ai.segmentation.api.ixlevia

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.bitmap.isGone
import app.bitmap.toBitmapOrThrow
import app.bitmap.toRequestBody
import app.backend5.Backend
import com.ixlevia.lib.backend.api.ai.segment.v1.data.U2NETRequestData
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.ResultWrapper.Error
import com.ixlevia.telmelix.utils.ResultWrapper.Success
import image.scale.BitmapScaler
import logging.Logger2
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

object IxleviaU2NETApi : BitmapScaler {

    private val analytics = ApiEventLogger("ixlevia_u2net_segmentation")

    override suspend fun startSegmentation(bitmap: Bitmap, scaleToWidth: Int): ResultWrapper<Bitmap> {
        analytics.sendEvent(listOf("state" to "started"))

        // These extras are attached only to non-cancellation errors.
        val extras = mapOf(
            "imgWidth" to bitmap.width.toString(),
            "imgHeight" to bitmap.height.toString()
        )

        val startTime = System.currentTimeMillis()
        val data = U2NETRequestData()

        // runU2Net is called outside any try block, so only failures it returns inside its Result
        // reach the fold below; anything it throws goes straight to the caller.
        val response = Backend.getCurrent().aiService.segment.getService()
            .runU2Net(
                data,
                bitmap.toRequestBody()
            )

        return response
            .mapCatching { it.artifacts.first().toBitmapOrThrow() }
            .fold(
                onSuccess = { resultBitmap ->
                    Success(resultBitmap).also {
                        it.logFinished(startTime)
                    }
                },
                onFailure = { e ->
                    when (e) {
                        is CancellationException -> {
                            // Cancellation is logged as a state event and returned as CANCELLED,
                            // skipping logError.
                            analytics.sendEvent(listOf("state" to "cancelled"), responseStartTime = startTime)
                            Error(ErrorReason.CANCELLED)
                        }

                        else -> {
                            logError(e)
                            Error(
                                reason = when {
                                    // IOException maps to CONNECTION_ERROR, and HttpException maps
                                    // to API_OBSOLETE_AND_GONE only when isGone() is true;
                                    // anything else is SERVER_ERROR.
                                    e is IOException -> ErrorReason.CONNECTION_ERROR
                                    e is HttpException && e.isGone() -> ErrorReason.API_OBSOLETE_AND_GONE
                                    else -> ErrorReason.SERVER_ERROR
                                },
                                throwable = e,
                                extras = extras
                            )
                        }
                    }
                }
            )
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
     * Unlike logFinished, the error event is sent without a start time, and the throwable is also
     * written to Logger2 under a fixed tag.
     */
    private fun logError(exception: Throwable) {
        analytics.sendError(exception.toString())

        Logger2.log(exception, "IxleviaU2NETAPI error")
    }
}
