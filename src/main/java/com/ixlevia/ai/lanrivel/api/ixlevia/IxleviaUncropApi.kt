/*
 * Sends a bitmap to the backend outpaint endpoint to extend it onto a larger canvas, and returns
 * the outcome as a ResultWrapper. uncropAsync checks connectivity and sizes the canvas from the
 * wrapper. It downscales the image to fit, JPEG-encodes it, calls the API and decodes the first
 * returned artifact. Every path reports through the shared logger as a started, finished,
 * cancelled or error event.
 */
package com.ixlevia.ai.lanrivel.api.ixlevia

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.api.outpaint.OutpaintApi
import app.backend5.Backend
import app.bitmap.isGone
import app.bitmap.toBitmapOrThrow
import app.bitmaps.compressToJpeg
import app.math.roundFloatToInt
import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.ixlevia.lib.backend.api.ai.uncrop.v1.data.UncropRequestData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.visual.viewmodel.uncrop.UncropRatioWrapper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BinaryArtifactsResponse
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.math.min

internal object IxleviaUncropApi {

    val logger = ApiEventLogger("uncrop_tool")

    suspend fun uncropAsync(
        wrapper: UncropRatioWrapper,
        sourceImage: Bitmap
    ): ResultWrapper<Bitmap> {
        // Offline requests fail fast with CONNECTION_ERROR and never reach the backend; this
        // branch logs directly, while the online branch logs in the also block below.
        return if (!ResourceUtils.hasInternetConnection(AppCore.getAppContext())) {
            logger.sendEvent(listOf(
                "state" to "error",
                "reason" to "network unavailable"
            ))
            ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, null)
        } else {
            val ratio = wrapper.ratio
            // Taken before scaling and encoding, so the reported timings include that local work
            // as well as the network call.
            val startSendImageBlock = System.currentTimeMillis()
            // Caps the automatic canvas width at twice the screen width; a 1080-pixel-wide screen
            // gives 2160.
            val maxSize = AppCore.getAppContext().resources.displayMetrics.widthPixels * 2
            // Custom sizes are used as given; otherwise a 3000-wide image on that screen gets
            // 2160, and a 1500-wide image keeps 1500.
            val canvasW = if (wrapper.isCustom) wrapper.customWidth else min(maxSize, sourceImage.width)
            // Without a custom size the height is the width times ratioH / ratioW, rounded; with
            // ratioW 1 and ratioH 2, a width of 2160 gives 4320.
            val canvasH = if (wrapper.isCustom) wrapper.customHeight else roundFloatToInt(canvasW * (ratio.ratioH / ratio.ratioW))
            // Downscale the source image so that it fits into the canvas
            val scale = if (canvasW < sourceImage.width) {
                min(canvasW.toFloat() / sourceImage.width, canvasH.toFloat() / sourceImage.height)
            } else {
                // Only reached when the width already fits, so the height alone decides; a
                // 1000x2000 image on a 1000x1500 canvas gets scale 0.75.
                if (canvasH < sourceImage.height) {
                    (canvasH.toFloat() / sourceImage.height)
                } else {
                    1F
                }
            }
            // Both sides use the same factor, so the aspect ratio is kept; 3000x2000 at 0.72
            // becomes 2160x1440.
            val scaledBitmap = if (scale != 1F) {
                Bitmap.createScaledBitmap(
                        sourceImage,
                        roundFloatToInt(sourceImage.width * scale),
                        roundFloatToInt(sourceImage.height * scale),
                        true
                )
            } else {
                sourceImage
            }

            logger.sendEvent(listOf(
                "state" to "started",
                "imageWidth" to sourceImage.width.toString(),
                "imageHeight" to sourceImage.height.toString(),
                "canvasWidth" to canvasW.toString(),
                "canvasHeight" to canvasH.toString(),
                "ratio" to "${ratio.ratioW}:${ratio.ratioH}",
                "isCustom" to wrapper.isCustom.toString(),
                "customWidth" to wrapper.customWidth.toString(),
                "customHeight" to wrapper.customHeight.toString(),
                "scale" to scale.toString()
            ))

            // Always empty, so error results carry no extra parameters.
            val errorParams = emptyMap<String, String>()

            try {
                val imageBytes = scaledBitmap.compressToJpeg(
                        quality = 90
                )
                val imageRequestBody = imageBytes.toRequestBody("image/jpeg".toMediaType())

                // The scaled copy is recycled once its bytes are encoded; the caller's sourceImage
                // is never recycled here.
                if (scaledBitmap != sourceImage) {
                    scaledBitmap.recycle()
                }

                val api: OutpaintApi = Backend.getCurrent().aiService.uncrop.api
                val ixleviaUncropRequest = UncropRequestData(
                        artifactFormat = ArtifactFormat.JPEG,
                        canvasH = canvasH,
                        canvasW = canvasW
                )
                val response: Result<BinaryArtifactsResponse?> = api.outpaint(
                        ixleviaUncropRequest,
                        imageRequestBody
                )

                // getOrThrow rethrows any failure held in the Result, and first throws if no
                // artifact came back, so both end in the catch below.
                ResultWrapper.Success(response.mapCatching { requireNotNull(it).artifacts.first().toBitmapOrThrow() }.getOrThrow())
            } catch (error: Throwable) {
                // Cancellation becomes a CANCELLED result instead of propagating. IO problems map
                // to CONNECTION_ERROR, an HTTP error flagged by isGone maps to
                // API_OBSOLETE_AND_GONE, and anything else maps to SERVER_ERROR.
                ResultWrapper.Error(
                        when (error) {
                            is CancellationException -> ErrorReason.CANCELLED
                            is IOException -> ErrorReason.CONNECTION_ERROR
                            is retrofit2.HttpException -> if (error.isGone()) ErrorReason.API_OBSOLETE_AND_GONE else ErrorReason.SERVER_ERROR
                            else -> ErrorReason.SERVER_ERROR
                        },
                        error,
                        errorParams
                )
            }.also {
                if (it is ResultWrapper.Success) {
                    logger.sendEvent(listOf(
                        "state" to "finished"
                    ), responseStartTime = startSendImageBlock)
                }

                if (it is ResultWrapper.Error) {
                    // Cancellation is logged as its own timed state, not as an error.
                    if (it.throwable is CancellationException) {
                        logger.sendEvent(listOf(
                            "state" to "cancelled",
                        ), responseStartTime = startSendImageBlock)
                    } else {
                        logger.sendError(it.throwable.toString(), startSendImageBlock)
                    }
                }
            }
        }


    }

}
