/*
 * Applies a cartoon style to an image's pixels as a pixel task, reusing a previously saved result
 * when possible and otherwise sending the photo to the backend DualStyleGAN inpaint endpoint. run
 * looks in the session directory for a file named from the operation's uuid and loads it only if
 * the cookies record an original photo ratio within 0.01 of the current one. Otherwise it stores
 * the new ratio, JPEG-compresses the pixels, blocks on the network call and logs started, finished
 * or error events. The resulting pixels and size replace the task's own and go to the listener;
 * failures go to onError.
 */
package com.ixlevia.telmelix.algorithm

import analytics.ApiEventLogger
import android.graphics.Bitmap
import app.bitmap.toBitmapOrNull
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANInpaintRequestData
import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.StyleType
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.CartoonToolCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID
import kotlin.math.abs

/**
 * fromHistory picks which cached file name format is looked up and is sent as an analytics
 * parameter; the operation supplies the uuid and the cookies carrying the style and stored ratio.
 */
class CartoonToolAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    operation: Operation,
    private val fromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {

    companion object

    private val operationUuid: UUID = operation.uuid

    /**
     * The cast is unchecked, so an operation whose cookie is not CartoonToolCookies makes
     * construction throw ClassCastException.
     */
    private val cookies: CartoonToolCookies = operation.cookie() as CartoonToolCookies

    private val analytics = ApiEventLogger("cartoon_tool")

    /**
     * Returns the absolute path only when the file exists, so callers treat null as a cache miss.
     */
    private fun findCachedFilePath(): String? {
        val directory = AppCore.getLocalizer().sessionDir
        val fileName = if (fromHistory) {
            String.format(
                Operation.fileHistoryFormat(124),
                operationUuid
            )
        } else {
            String.format(
                Operation.fileFormat(124),
                operationUuid
            )
        }
        val file = File(directory, fileName)
        return if (file.exists()) {
            file.absolutePath
        } else {
            return null
        }
    }

    override fun run() {
        try {
            var bitmap: Bitmap? = null

            val cachedFilePath = findCachedFilePath()
            // The cached image's own size is only logged; suitability is judged by the stored
            // cookie ratio against the current width and height.
            if (!cachedFilePath.isNullOrEmpty()) {
                Logger2.log("Opening cached file: $cachedFilePath")
                val sizeCachedFile = BitmapUtils.getImageSize(cachedFilePath)
                val widthCachedFile = sizeCachedFile.x
                val heightCachedFile = sizeCachedFile.y
                // Example: a 1200x900 photo gives 1.3333; a stored ratio of 1.3400 differs by
                // 0.0067 and passes the check below, while 1.3500 differs by 0.0167 and does not.
                val originalRatio = width.toFloat() / height
                val cachedFileRatio = widthCachedFile.toFloat() / heightCachedFile
                Logger2.log(
                    "Original size: ${width}x${height}, " +
                            "cached size: ${widthCachedFile}x${heightCachedFile}",
                )
                Logger2.log("Original ratio: $originalRatio, cached ratio: $cachedFileRatio")
                // The cached result is only reused when it was made for a photo of the same aspect ratio
                if (abs(cookies.originalPhotoRatio - originalRatio) < 0.01f) {
                    Logger2.log("Cached file is suitable")
                    bitmap = BitmapLoader.loadBitmap(PhotoPath.create(cachedFilePath))
                }
            }

            if (bitmap == null) {
                // Stored before the request so a later run can match its cached result to this
                // photo's shape; the cookie keeps this value even if the request then fails.
                cookies.originalPhotoRatio = width.toFloat() / height
                val eventParam = if (fromHistory) {
                    Pair("from history", "true")
                } else {
                    Pair("final saving", "true")
                }
                // The start time is passed along with the later finished and error events.
                val startEventTime = System.currentTimeMillis()
                analytics.sendEvent(
                    listOf(
                        Pair("state", "started"),
                        eventParam,
                    )
                )
                Logger2.log("No suitable cached file found, applying style")
                val photoBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
                // runBlocking holds this thread until the inpaint call returns its Result, keeping
                // run synchronous for its caller.
                val result = kotlinx.coroutines.runBlocking {
                    val style = cookies.style
                    val photoBytes = photoBitmap.compressToJpeg(95)
                    val api = Backend.getCurrent().aiService
                        .dualStyleGan
                        .api
                    val data = DualStyleGANInpaintRequestData(
                        styleType = StyleType.values().find { it.value == style.type }
                            ?: StyleType.CARTOON,
                        index = style.index,
                        structWeight = style.structureWeight,
                        colorWeight = style.colorWeight,
                    )
                    val requestBody = photoBytes.toRequestBody("image/jpeg".toMediaType())
                    api.inpaint(data, requestBody)
                }

                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    // An empty artifact list counts as success but leaves the image unchanged: the
                    // original pixels go to the listener and an empty-response event is logged.
                    if (response.artifacts.isEmpty()) {
                        analytics.sendEvent(
                            listOf(
                                Pair("state", "finished"),
                                Pair("response", "empty"),
                                eventParam,
                            ),
                            startEventTime,
                        )
                        listener?.onPixelsReady(sourcePixels, width, height)
                        return
                    }
                    analytics.sendEvent(
                        listOf(
                            Pair("state", "finished"),
                            eventParam,
                        ),
                        startEventTime,
                    )
                    // Only the first artifact is used; it is copied to a mutable ARGB_8888 bitmap
                    // so its pixels are read in the same format as the source.
                    bitmap = response.artifacts.first().toBitmapOrNull()!!.copy(Bitmap.Config.ARGB_8888, true)
                    Logger2.log("Style applied successfully ${bitmap.width}x${bitmap.height}")
                }

                // A failed Result reports its exception to onError and returns without touching
                // the task's pixels; because a Result is either success or failure, only one of
                // the two branches runs.
                result.exceptionOrNull()?.let { error ->
                    analytics.sendEvent(
                        listOf(
                            Pair("state", "error"),
                            Pair("reason", error.toString()),
                            eventParam,
                        ),
                        startEventTime,
                    )
                    Logger2.log("Style failed to apply: $error")
                    listener?.onError(error)
                    return
                }
            }

            bitmap!!
            // Width, height and sourcePixels are replaced with the styled image, whose size can
            // differ from the input, before the listener receives them.
            width = bitmap.width
            height = bitmap.height
            sourcePixels = BitmapUtils.getPixelArray(bitmap)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Exception) {
            Logger2.log("Exception: $e")
            listener?.onError(e)
        }
    }
}
