/*
 * Recolors a photo buffer with a backend image-to-image style and writes the outcome back into the
 * inherited sourcePixels. run first tries a saved result file from the session directory, found
 * through getCachedFilePath. If there is none, it calls applyPrompt and waits for the result with
 * runBlocking. When the styled bitmap is smaller than the target size and the task is not from
 * history, upscale asks for a 2x enlargement. Every path ends with one listener call, either
 * onPixelsReady with exactly width×height pixels or onError.
 */
package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import analytics.ApiEventLogger
import androidx.core.graphics.scale
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import app.bitmaps.scaleToMaxSide
import app.bitmap.toBitmapOrNull
import com.ixlevia.lib.backend.api.ai.welnevel.v1.data.WelneVelImg2ImgRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.WelneVelCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import kotlinx.coroutines.runBlocking
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.UUID
import kotlin.math.abs

/**
 * Applies the cookie's welnevel style to the pixels. It reuses a cached result for operationUuid
 * when one exists with a matching aspect ratio. The result is written back into sourcePixels and
 * reported through the listener.
 */
class WelneVelAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    private val cookies: WelneVelCookies,
    private val operationUuid: UUID?,
    private val fromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {

    /**
     * Logs started, finished and error events; finished and error events also get the start time
     * taken before the request.
     */
    private val analytics = ApiEventLogger("welnevel")

    override fun run() {
        try {
            // The request branch below runs when the path is null or empty, when the aspect ratio
            // does not match, or when loadBitmap returns null, because any of these makes the let
            // block yield null.
            val sourceResult = getCachedFilePath()?.takeIf { it.isNotEmpty() }?.let { cachedFile ->
                Logger2.log("Opening cached file: $cachedFile")
                val imageSize = BitmapUtils.getImageSize(cachedFile)
                val cFileW = imageSize.x
                val cFileH = imageSize.y
                // For example, a 1000x750 cached file gives 1.333, which matches a 2000x1500
                // original within the 0.01 tolerance; a 1000x1000 file gives 1.0, a difference of
                // 0.333, so it is not used.
                val ratio = cFileW.toFloat() / cFileH
                val originalRatio = width.toFloat() / height
                Logger2.log("Original size: ${width}x$height, cached size: ${cFileW}x$cFileH")
                Logger2.log("Original ratio: $originalRatio, cached ratio: $ratio")
                // use the cached file only if its aspect ratio matches the original image
                if (abs(ratio - originalRatio) < 0.01f) {
                    Logger2.log("Cached file is suitable")
                    BitmapLoader.loadBitmap(PhotoPath.create(cachedFile))
                } else null
            } ?: run {
                // Only the key of the pair changes with fromHistory; its value is always "true".
                val inputType = if (fromHistory) "from history" to "true"
                else "final saving" to "true"
                val start = System.currentTimeMillis()
                analytics.sendEvent(listOf("state" to "started", inputType))
                Logger2.log("No suitable cached file found, applying prompt")

                // The full-size bitmap is limited by scaleToMaxSide(2000) before upload, so the
                // backend never receives the original resolution unless it is already small
                // enough.
                val photoBitmap = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
                // runBlocking holds the thread that called run until the request ends; the return
                // in onFailure leaves run entirely, so no pixels are written after a failed
                // prompt.
                runBlocking {
                    applyPrompt(photoBitmap.scaleToMaxSide(2000), cookies.style)
                }.fold(onSuccess = {
                    analytics.sendEvent(listOf("state" to "finished", inputType), start)
                    Logger2.log("Prompt applied successfully ${it.width}x${it.height}")
                    it
                }, onFailure = {
                    analytics.sendEvent(listOf("state" to "error", "reason" to it.toString(), inputType), start)
                    Logger2.log("Prompt failed to apply: $it")
                    listener?.onError(it)
                    return
                })
            }

            // Take a 4000x3000 target and a 2000x1500 result: this branch asks for a 2x upscale,
            // then scales the outcome to exactly 4000x3000. Results from history skip the request
            // and are only stretched.
            if ((sourceResult.width < width || sourceResult.height < height) && !fromHistory) {
                runBlocking {
                    val start = System.currentTimeMillis()
                    Logger2.log("Upscaling from ${sourceResult.width}x${sourceResult.height}")
                    analytics.sendEvent(listOf("state" to "started", "upscale" to "true"))
                    // On failure sourcePixels is left unchanged and only onError is called.
                    upscale(sourceResult).fold(onSuccess = {
                        analytics.sendEvent(listOf("state" to "finished", "upscale" to "true"), start)
                        Logger2.log("Upscaled successfully ${it.width}x${it.height}")
                        val scaled = it.scale(width, height)
                        Logger2.log("Scaled successfully ${scaled.width}x${scaled.height}")
                        BitmapUtils.getBitmapPixels(scaled, sourcePixels)
                        listener?.onPixelsReady(sourcePixels, width, height)
                    }, onFailure = {
                        analytics.sendEvent(listOf("state" to "error", "reason" to it.toString(), "upscale" to "true"), start)
                        Logger2.log("Upscaling failed: $it")
                        listener?.onError(it)
                    })
                }
            } else {
                Logger2.log("Skipping upscale")
                // scale resizes to exactly width×height whether the result is larger, smaller or
                // already that size, so getBitmapPixels always fills the whole buffer.
                BitmapUtils.getBitmapPixels(sourceResult.scale(width, height), sourcePixels)
                listener?.onPixelsReady(sourcePixels, width, height)
            }
        } catch (e: Exception) {
            // Any Exception from loading, decoding, scaling or the backend calls ends up here
            // instead of escaping run.
            Logger2.log("Exception: $e")
            listener?.onError(e)
        }
    }

    /**
     * The upload is a quality-95 JPEG carrying the style's prompt, seed, step count and both
     * guidance scales. The first returned artifact is decoded and resized back to the size of the
     * source it was given.
     */
    private suspend fun applyPrompt(source: Bitmap, style: WelneVelStyle): Result<Bitmap> {
        val bytes = source.compressToJpeg(95)
        return Backend.getCurrent().aiService.welnevel.api.img2img(
            WelneVelImg2ImgRequestData(
                style.prompt,
                style.seed,
                style.inferenceSteps,
                style.imageGuidanceScale,
                style.guidanceScale,
            ),
            bytes.toRequestBody("image/jpeg".toMediaType()),
        ).fold(onSuccess = {
            Result.success(it.artifacts.first().toBitmapOrNull()!!.scale(source.width, source.height))
        }, onFailure = {
            Result.failure(it)
        })
    }

    /**
     * Asks the backend for a 2x ESRGAN upscale and returns the first artifact at whatever size it
     * comes back; run does the final resize.
     */
    private suspend fun upscale(source: Bitmap): Result<Bitmap> {
        val bytes = source.compressToJpeg(95)
        return Backend.getCurrent().aiService.upscale.getService().upscaleEsrgan(
            UpscaleESRGANRequestData(UpscaleFactor.X2),
            bytes.toRequestBody("image/jpeg".toMediaType()),
        ).fold(onSuccess = {
            Result.success(it.artifacts.first().toBitmapOrNull()!!)
        }, onFailure = {
            Result.failure(it)
        })
    }

    /**
     * History tasks and regular tasks use different filename formats in the same session
     * directory, each filled in with operationUuid. The absolute path is returned only if that
     * file exists, otherwise null.
     */
    private fun getCachedFilePath() = if (fromHistory) {
        File(
            AppCore.getLocalizer().sessionDir,
            String.format(Operation.fileHistoryFormat(122), operationUuid),
        )
    } else {
        File(
            AppCore.getLocalizer().sessionDir,
            String.format(Operation.fileFormat(122), operationUuid),
        )
    }.let {
        if (it.exists()) {
            it.absolutePath
        } else {
            null
        }
    }

    companion object
}
