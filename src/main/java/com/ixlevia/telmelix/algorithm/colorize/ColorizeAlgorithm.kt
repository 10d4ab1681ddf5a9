/*
 * Produces colorized pixels for an operation. It first looks for a saved result file and otherwise
 * sends the current session bitmap to the AILabTools colorize API. run() looks up the cache file
 * named from the operation's uuid, and calls the API when nothing loaded or when replaying from
 * history. If the target width or height is at least twice the bitmap's, it upscales by two on the
 * backend. It then overwrites width, height and sourcePixels with the result before passing them
 * to the listener. Start and error events go to one analytics tracker.
 */
package com.ixlevia.telmelix.algorithm.colorize

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import app.bitmap.toBitmapOrNull
import com.ixlevia.ai.colorize.AILabToolsColorizeApi
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.fold
import logging.Logger2
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID
import kotlin.math.max

@Suppress("DEPRECATION")
class ColorizeAlgorithm(
    operation: Operation,
    private val fromHistory: Boolean,
    listener: PixelTaskListener
) : ImagePixelTask(listener) {

    /**
     * Kept so findCachedFilePath can build this operation's file name.
     */
    private val uuid: UUID = operation.uuid
    private val eventTracker = ApiEventLogger("ailabtools_colorize")

    override fun run() {
        var resultBitmap: Bitmap? = null
        val filePath = findCachedFilePath()
        if (!filePath.isNullOrEmpty()) {
            Logger2.debug("Opening cached file: $filePath")
            val size = BitmapUtils.getImageSize(filePath)
            Logger2.debug("Original size: ${width}x${height}, cached size: ${size.x}x${size.y}")
            Logger2.debug("Original ratio: ${width.toFloat() / height}, cached ratio: ${size.x.toFloat() / size.y}")
            resultBitmap = BitmapLoader.loadBitmap(PhotoPath.create(filePath))
        }

        // A history replay always calls the API, even when a cached file loaded. If that call
        // fails, the listener gets the error and run ends.
        if (resultBitmap == null || fromHistory) {
            // This tag goes into every event, so start and error events can be told apart by
            // history replay versus final save.
            val measureTag = if (fromHistory) "from history" to "true" else "final saving" to "true"
            val startTime = System.currentTimeMillis()
            eventTracker.sendEvent(listOf("state" to "started", measureTag))

            val photoBitmap = PhotoHolderManager.getSession().getBitmap()
            var failed = false
            runBlocking {
                // runBlocking keeps this worker thread waiting until the request completes. Only
                // the failure branch sends an analytics event.
                AILabToolsColorizeApi.colorize(photoBitmap!!).fold(
                    onSuccess = { resultBitmap = it },
                    onFailure = { errorReason, throwable, json ->
                        eventTracker.sendEvent(
                            listOf(
                                "state" to "error",
                                "reason" to throwable.toString(),
                                measureTag,
                            ),
                            responseStartTime = startTime
                        )
                        Logger2.debug("Style failed to apply: $throwable")
                        listener?.onError(throwable ?: Exception())
                        failed = true
                    }
                )
            }
            if (failed) return
        }

        val finalBitmap = resultBitmap!!
        // The larger ratio is truncated to an int. For example, a 2000x1500 target over a 900x700
        // bitmap gives max(2.22, 2.14) = 2, which triggers an upscale. A 1500x1000 target gives 1,
        // so no upscale.
        val scale = max(width.toFloat() / finalBitmap.width, height.toFloat() / finalBitmap.height).toInt()
        val bitmap2 = if (scale >= 2) {
            try {
                runBlocking { finalBitmap.upscale().getOrThrow() }
            } catch (e: Exception) {
                listener?.onError(e)
                return
            }
        } else finalBitmap

        // The task's size becomes the result's size, which can differ from the size it started
        // with.
        width = bitmap2.width
        height = bitmap2.height
        sourcePixels = BitmapUtils.getPixelArray(bitmap2)

        listener?.onPixelsReady(sourcePixels, width, height)
    }

    private fun findCachedFilePath(): String? {
        var path: String? = null
        val dir = AppCore.getLocalizer().getSessionDir()
        if (fromHistory) {
            // History replays read the history-named file, and the other path reads the regular
            // one. Both names are built from the same uuid.
            val file = File(dir, String.format(Operation.fileHistoryFormat(127), uuid))
            if (file.exists()) {
                path = file.absolutePath
            }
        } else {
            val file = File(dir, String.format(Operation.fileFormat(127), uuid))
            if (file.exists()) {
                path = file.absolutePath
            }
        }

        // Null means no file exists, which makes run() call the colorize API.
        return path
    }
}

private suspend fun Bitmap.upscale(): Result<Bitmap> {
    // The bitmap is sent as quality-95 JPEG. The first returned artifact is decoded, and a failed
    // Result reaches getOrThrow in run().
    val bytes = compressToJpeg(95)
    return Backend.getCurrent().aiService.upscale.getService()
        .upscaleEsrgan(
            UpscaleESRGANRequestData(UpscaleFactor.X2),
            bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())
        ).map { it.artifacts.first().toBitmapOrNull()!! }
}
