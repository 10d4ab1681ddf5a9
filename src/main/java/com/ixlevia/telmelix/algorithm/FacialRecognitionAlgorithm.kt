/*
 * Replaces the image's pixels with a version whose facial expression was changed by a remote AI
 * service, reusing a saved result from the session directory when possible. Reuse depends on an
 * aspect ratio stored in the operation's FacialRecognitionCookies, written on each new request and
 * compared with the current width/height later. A new request sends the session bitmap from
 * PhotoHolderManager, not the constructor's pixel array, with the cookie's style. On success the
 * inherited dimensions and sourcePixels are replaced before onPixelsReady; errors go to onError.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import analytics.ApiEventLogger
import com.ironsource.mediationsdk.adunit.adapter.jfsc.hpanGEq
import com.ixlevia.ai.changefacial.AILabToolsFacialExpressionsApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.FacialRecognitionCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.fold
import kotlinx.coroutines.runBlocking
import logging.Logger2
import java.io.File
import kotlin.math.abs

class FacialRecognitionAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    operation: Operation,
    private val isFromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {
    /**
     * The cast throws ClassCastException at construction if the operation carries another cookie
     * type.
     */
    private val cookies = operation.cookie() as FacialRecognitionCookies
    private val operationUuid = operation.uuid
    private val analytics = ApiEventLogger("ailabtools_facial_expressions")

    /**
     * Returns the absolute path of the history or regular file name for 125 and operationUuid in
     * the session directory, or null when that file does not exist.
     */
    private fun findCachedFile(): String? {
        var path: String? = null

        if (isFromHistory) {
            val historyFilePath = File(
                AppCore.getLocalizer().getSessionDir(),
                String.format(Operation.fileHistoryFormat(125), operationUuid)
            )

            if (historyFilePath.exists()) {
                path = historyFilePath.absolutePath
            }
        } else {
            val filePath = File(
                AppCore.getLocalizer().getSessionDir(),
                String.format(Operation.fileFormat(125), operationUuid)
            )

            if (filePath.exists()) {
                path = filePath.absolutePath
            }
        }

        return path
    }

    override fun run() {
        try {
            // Try using previous result
            val cachedFile = findCachedFile()
            var processedBitmap: Bitmap? = null

            if (!cachedFile.isNullOrEmpty()) {
                Logger2.log("Opening cached file: $cachedFile")

                // Check ratio
                val cachedPhotoSize = BitmapUtils.getImageSize(cachedFile)
                val originalPhotoRatio = width.toFloat() / height

                Logger2.log("Original size: ${width}x$height, cached size: ${cachedPhotoSize.x}x${cachedPhotoSize.y}")
                Logger2.log("Original ratio: $originalPhotoRatio${hpanGEq.ajPxnz}${cachedPhotoSize.x.toFloat() / cachedPhotoSize.y}")

                // The cached image's own ratio is only logged; reuse compares the ratio saved in
                // the cookies with the current one. For example, a saved 0.75 with a current
                // 768x1024 (0.75) reuses the file, while 1024x768 (1.333) makes a new request.
                if (abs(cookies.originalPhotoRatio - originalPhotoRatio) < 0.01f) {
                    Logger2.log("Cached file is suitable")
                    processedBitmap = BitmapLoader.loadBitmap(PhotoPath.create(cachedFile))
                }
            }

            if (processedBitmap == null) {
                // Set ratio
                cookies.originalPhotoRatio = (width.toFloat()) / height

                val param = if (isFromHistory) "from history" to "true" else "final saving" to "true"
                val startTime = System.currentTimeMillis()

                analytics.sendEvent(
                    listOf(
                        "state" to "started",
                        param
                    )
                )

                Logger2.log("No suitable cached file found, applying style")
                val originalBitmap = PhotoHolderManager.getSession().bitmap
                runBlocking {
                    // The error branch reports analytics and onError but leaves processedBitmap
                    // null, so the check below returns without calling onPixelsReady.
                    AILabToolsFacialExpressionsApi.changeFacialExpressionsAsync(originalBitmap!!, cookies.style.type.value).fold(
                        { processed -> processedBitmap = processed },
                        { _, error, _ ->
                            analytics.sendEvent(
                                listOf(
                                    "state" to "error",
                                    "reason" to error.toString(),
                                    param
                                ),
                                startTime
                            )

                            Logger2.log("Style failed to apply: $error")
                            listener?.onError(error)
                        }
                    )
                }
                if (processedBitmap == null) return
            }

            // sourcePixels is overwritten along with the dimensions, so the task holds the
            // processed pixels after delivery.
            val bitmap = processedBitmap!!
            width = bitmap.width
            height = bitmap.height
            sourcePixels = BitmapUtils.getPixelArray(bitmap)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Exception) {
            Logger2.log("Exception: $e")
            listener?.onError(e)
        }
    }

    companion object
}
