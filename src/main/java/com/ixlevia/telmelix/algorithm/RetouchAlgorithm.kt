/*
 * Produces retouched pixels for an image task. It reuses a cached result file named by the
 * operation's UUID, and otherwise, or always when replaying from history, sends the session photo
 * to the AI retouch service. A result at half the original size or smaller is then upscaled x2 by
 * the server. run is the only entry point: it sets the inherited width and height to the final
 * bitmap's size and hands its pixel array to the listener.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import app.bitmap.toBitmapOrNull
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.ixlevia.ai.retouch.AiLabRetouchApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.fold
import kotlinx.coroutines.runBlocking
import logging.Logger2
import java.io.File
import java.util.UUID

class RetouchAlgorithm(
    operation: Operation,
    private val isFromHistory: Boolean,
    listener: PixelTaskListener,
) : ImagePixelTask(listener) {
    private val operationUuid: UUID? = operation.uuid

    private val analytics = ApiEventLogger("ailabtools_retouch")

    /**
     * Returns an absolute path only when the file exists. The name comes from the history or
     * regular template, chosen by isFromHistory and filled in with operationUuid.
     */
    private fun findCachedFilePath(): String? {
        val directory: String = AppCore.getLocalizer().sessionDir
        val template = if (isFromHistory) {
            Operation.fileHistoryFormat(132)
        } else {
            Operation.fileFormat(132)
        }
        val fileName = String.format(template, operationUuid)
        val file = File(directory, fileName)
        return if (file.exists()) file.absolutePath else null
    }

    override fun run() {
        val logger = Logger2.INSTANCE
        val cachedFilePath = findCachedFilePath()

        var bitmap: Bitmap? = null
        var failed = false

        // In history mode a cached bitmap is still loaded here, but the service result below
        // replaces it.
        if (!cachedFilePath.isNullOrEmpty()) {
            logger.log("Opening cached file: $cachedFilePath")
            val originalSize = BitmapUtils.getImageSize(cachedFilePath)
            logger.log("Original size: $width${"x"}$height, cached size: ${originalSize.x}${"x"}${originalSize.y}")

            bitmap = BitmapLoader.loadBitmap(PhotoPath.create(cachedFilePath))
        }

        // A new request goes out when no cached bitmap loaded, and always for history tasks. The
        // event label records which case triggered it.
        if (bitmap == null || isFromHistory) {
            var eventLabelPair = "final saving" to "true"
            if (isFromHistory) eventLabelPair = "from history" to "true"

            val startMillis = System.currentTimeMillis()
            analytics.sendEvent(
                listOf(
                    "state" to "started",
                    eventLabelPair
                )
            )

            runBlocking {
                val photo = PhotoHolderManager.getSession().bitmap

                AiLabRetouchApi.process(photo!!)
                    .fold(
                        onSuccess = { result ->
                            bitmap = result
                        },
                        onFailure = { _, error, response ->
                            analytics.sendEvent(
                                listOf(
                                    "state" to "error",
                                    "reason" to error.toString(),
                                    eventLabelPair
                                ),
                                responseStartTime = startMillis
                            )
                            logger.log("Style failed to apply: $error")
                            failed = true
                            listener?.onError(error ?: Exception())
                        }
                    )
            }
            if (failed) return
        }

        // width and height still hold the original image size here. They are overwritten with the
        // result size further down.
        val desiredWidth = width.toFloat()
        val desiredHeight = height.toFloat()

        val (currentWidth, currentHeight) = bitmap!!.width to bitmap!!.height

        // Upscale when the result is at least twice smaller than the original
        val needScale = desiredWidth / currentWidth >= 2.0 || desiredHeight / currentHeight >= 2.0

        // Example: an original of 2000x1500 and a result of 1000x750 give a ratio of 2.0, so one
        // x2 upscale runs. A 1200x900 result gives about 1.67 and is kept as is. An upscale
        // failure is reported to the listener.
        if (needScale) {
            try {
                runBlocking {
                    bitmap = upscale(bitmap!!).getOrThrow()
                }
            } catch (e: Exception) {
                logger.log("Upscale failed: $e")
                listener?.onError(e)
                return
            }
        }

        width = bitmap!!.width
        height = bitmap!!.height

        // The dimensions reported here are the final ones and may differ from the original size.
        sourcePixels = BitmapUtils.getPixelArray(bitmap!!).also { pixels ->
            listener?.onPixelsReady(pixels, width, height)
        }
    }
}

/**
 * Sends a bitmap to the backend ESRGAN upscaler at a fixed x2 factor and returns the first
 * artifact decoded as a bitmap. A failed request is passed through unchanged.
 */
internal suspend fun upscale(bitmap: Bitmap): Result<Bitmap> {
    val jpeg = bitmap.compressToJpeg(95)

    return Backend.getCurrent()
        .aiService
        .upscale
        .getService()
        .upscaleEsrgan(
            data = UpscaleESRGANRequestData(UpscaleFactor.X2),
            imageBody = jpeg.toRequestBody("image/jpeg".toMediaType()),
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
