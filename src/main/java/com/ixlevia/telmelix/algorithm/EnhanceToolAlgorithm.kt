/*
 * Produces an enhanced pixel array for the image. It first reuses a previously saved result from
 * the session directory when its aspect ratio matches; otherwise it sends the pixels as JPEG to
 * the backend ESRGAN upscale service at 2x. Before onPixelsReady is called, the width and height
 * inherited from ImagePixelTask and the optional photo are updated to the result's size. A credit
 * counter in preferences gates the remote call for non-premium users and is decremented only after
 * a successful upscale. Failures end in listener.onError.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import analytics.ApiEventLogger
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import app.bitmap.toBitmapOrNull
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import kotlinx.coroutines.runBlocking
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID
import kotlin.math.abs

class EnhanceToolAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    private val operationUUID: UUID?,
    private val photo: EditableImage?,
    private val isFromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {
    private val analytics = ApiEventLogger("enhance_tool")

    /**
     * Builds the expected cache file name from operationUUID, using the history format for 123
     * when isFromHistory is set and the regular format otherwise, and returns its absolute path
     * only if the file exists, else null.
     */
    private fun findCachedFile(): String? {
        var path: String? = null

        if (isFromHistory) {
            val historyFilePath = File(
                AppCore.getLocalizer().getSessionDir(),
                String.format(Operation.fileHistoryFormat(123), operationUUID)
            )

            if (historyFilePath.exists()) {
                path = historyFilePath.absolutePath
            }
        } else {
            val filePath = File(
                AppCore.getLocalizer().getSessionDir(),
                String.format(Operation.fileFormat(123), operationUUID)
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
            val file = findCachedFile()

            if (!file.isNullOrEmpty()) {
                Logger2.log("Opening cached file: $file")

                // Check ratio
                val cachedPhotoSize = BitmapUtils.getImageSize(file)
                val cachedPhotoRatio = cachedPhotoSize.x.toFloat() / cachedPhotoSize.y
                val originalPhotoRatio = (width.toFloat()) / height
                Logger2.log("Original size: ${width}x$height, cached size: ${cachedPhotoSize.x}x${cachedPhotoSize.y}")
                Logger2.log("Original ratio: $originalPhotoRatio, cached ratio: $cachedPhotoRatio")

                // The cache is accepted only when the width/height ratios differ by less than
                // 0.01. For example, an original of 1000x750 (1.333) accepts a cached 2000x1500
                // (1.333), while a cached 1500x1500 (1.0) falls through to a new upscale.
                if (abs(cachedPhotoRatio - originalPhotoRatio) < 0.01f) {
                    Logger2.log("Cached file is suitable")
                    val bitmap = BitmapLoader.loadBitmap(PhotoPath.create(file))

                    // Apply new size to operation
                    width = bitmap.getWidth()
                    height = bitmap.getHeight()
                    if (photo != null) {
                        photo.setWidth(width)
                        photo.setHeight(height)
                    }
                    listener?.onPixelsReady(BitmapUtils.getPixelArray(bitmap), width, height)
                    return
                }
            }

            val isLocked = AppCore.getPackManager<PackItem<Any>, Any>().isNotPremium()
            // The default -1 means no count is stored, which neither blocks the request nor is
            // decremented later; only a stored 0 blocks non-premium users.
            val creditsLeft = AppCore.getPreferences().getIntWithDefault(CREDITS_KEY, -1)
            if (isLocked && creditsLeft == 0) {
                analytics.sendEvent(
                    listOf("state" to "started")
                )

                analytics.sendEvent(
                    listOf(
                        "state" to "error",
                        "reason" to "No credits left"
                    )
                )

                // A blocked attempt is logged as started and then failed, and onError receives
                // null because no exception exists.
                listener?.onError(null)
                return
            }

            // runBlocking makes run() wait for the suspending upscale call, so the listener is
            // invoked before run() returns.
            runBlocking {
                val photoBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
                val byteArray = photoBitmap.compressToJpeg(95)

                analytics.sendEvent(
                    listOf("state" to "started")
                )
                val startTime = System.currentTimeMillis()

                val apiService = Backend.getCurrent().aiService.upscale.getService()

                val upscaleRequest = UpscaleESRGANRequestData(UpscaleFactor.X2)

                val requestBody = byteArray.toRequestBody("image/jpeg".toMediaType())
                val upscaleResult = apiService.upscaleEsrgan(upscaleRequest, requestBody)

                upscaleResult
                    .onSuccess { upscaledBitmap ->
                        if (isLocked && creditsLeft > 0) {
                            // Only non-premium users with a positive stored count are charged, and
                            // only after success, so a failed call costs no credit.
                            AppCore.getPreferences().putInt(CREDITS_KEY, creditsLeft - 1)
                        }

                        analytics.sendEvent(
                            listOf("state" to "finished"),
                            startTime
                        )

                        // An empty artifact list or an undecodable bitmap throws here; the outer
                        // catch then logs it and calls onError.
                        val bitmap = upscaledBitmap.artifacts.first().toBitmapOrNull()!!
                        Logger2.log("Upscaled successfully ${bitmap.width}x${bitmap.height}")

                        // Results up to 4000 px on each side are kept and become the new
                        // dimensions, while larger ones are scaled back to the original size. For
                        // example, 1500x1000 upscaled to 3000x2000 is kept, but 2500x1500 upscaled
                        // to 5000x3000 is resized back to 2500x1500.
                        val scaledBitmap = if (bitmap.width <= 4000 && bitmap.height <= 4000) {
                            // Update operation
                            width = bitmap.width
                            height = bitmap.height

                            bitmap
                        }
                        else {
                            Bitmap.createScaledBitmap(bitmap, width, height, true)
                        }

                        Logger2.log("Scaled successfully ${scaledBitmap.width}x${scaledBitmap.height}")
                        if (photo != null) {
                            photo.setWidth(width)
                            photo.setHeight(height)
                        }
                        listener?.onPixelsReady(BitmapUtils.getPixelArray(scaledBitmap), width, height)
                    }
                    .onFailure { error ->
                        analytics.sendEvent(
                            listOf(
                                "state" to "error",
                                "reason" to error.toString()
                            ),
                            startTime
                        )

                        Logger2.log("Upscaling failed: $error")
                        listener?.onError(error)
                    }
            }
        } catch (e: Exception) {
            Logger2.log("Exception: $e")
            listener?.onError(e)
        }
    }

    companion object {
        const val CREDITS_KEY: String = "ENHANCE_TOOL_CREDITS"
    }
}
