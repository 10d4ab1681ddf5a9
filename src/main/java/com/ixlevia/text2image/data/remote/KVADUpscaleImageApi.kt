/*
 * Sends an image to the backend ESRGAN upscale service at a fixed 2x factor and turns the first
 * returned artifact into a Bitmap. The private upscaleImage makes the call and logs analytics
 * events, turning a failed call result or a thrown exception into Reply.Failure. Both public entry
 * points run it on the IO dispatcher. upscale also saves the bitmap through BitmapStorage and
 * returns the saved path, while upscaleImageToBitmap returns the bitmap itself.
 */
package com.ixlevia.text2image.data.remote

import android.content.Context
import android.graphics.Bitmap
import app.backend5.Backend
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.text2image.domain.model.UpscaleImageInput
import com.ixlevia.text2image.utils.BitmapStorage
import app.bitmap.toBitmapOrThrow
import app.bitmap.toRequestBody
import kotlin.jvm.internal.wx.LegbAD
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import app.result2.Reply
import java.io.File

/**
 * Upscales images through the backend upscale API.
 */
class KVADUpscaleImageApi(
    private val engineId: UpscaleEngine = UpscaleEngine.Esrgan,
) : UpscaleApi {

    /**
     * Logs a started event, posts the image, then logs either failed or finished with timings. Any
     * exception thrown along the way, including the require below, is caught, logged as an
     * exception event and returned as Reply.Failure.
     */
    private suspend fun upscaleImage(
        upscaleImageInput: UpscaleImageInput,
    ): Reply<Bitmap> {
        // Start of the client-side round trip, reported as time next to the server's own
        // generationTime.
        val time = System.currentTimeMillis()
        return try {
            AppCore.logEventWithArgs(
                "AiUpscale", mapOf(
                    "state" to "started",
                    "provider" to "examplegroup"
                )
            )

            val body = UpscaleESRGANRequestData(UpscaleFactor.X2)
            
            val imagePath = upscaleImageInput.imagePath
            // imagePath takes priority, so when both a path and a bitmap are set, the bitmap is
            // ignored.
            val result = if (imagePath != null) {
                // Use file from path
                val file = File(imagePath)
                Backend.getCurrent().aiService.upscale.getService().upscaleEsrgan(body, file.asRequestBody(LegbAD.pgHTn.toMediaType()))
            } else {
                // Use provided bitmap directly
                val bitmap = upscaleImageInput.bitmap
                // Throws IllegalArgumentException when neither source is set; the catch block
                // turns it into a Failure.
                require(bitmap != null) { "UpscaleImageInput must have either imagePath or bitmap" }
                
                Backend.getCurrent().aiService.upscale.getService().upscaleEsrgan(body, bitmap.toRequestBody())
            }

            val totalTime = System.currentTimeMillis() - time

            // A failed call result is not thrown. It is logged as failed and wrapped in a new
            // Exception whose cause is the original.
            if (result.exceptionOrNull() != null) {
                AppCore.logEventWithArgs(
                    "AiUpscale", mapOf(
                        "state" to "failed",
                        "reason" to result.exceptionOrNull()?.message
                    )
                )
                return Reply.Failure(Exception(result.exceptionOrNull()))
            }

            // getOrThrow cannot fail here because failures returned above. first() below throws
            // NoSuchElementException on an empty artifact list, which reaches the catch.
            val body2 = result.getOrThrow()
            AppCore.logEventWithArgs(
                "AiUpscale", mapOf(
                    "state" to "finished",
                    "provider" to body2.meta.provider,
                    "generationTime" to body2.meta.generationTime.toString(),
                    "time" to totalTime.toString()
                )
            )

            // Convert response data directly to Bitmap
            val resultBitmap = body2.artifacts.first().toBitmapOrThrow()

            Reply.Success(resultBitmap)
        } catch (e: Exception) {
            AppCore.logEventWithArgs(
                "AiUpscale", mapOf(
                    "state" to "exception",
                    "reason" to e.toString()
                )
            )
            Reply.Failure(e)
        }
    }

    /**
     * Saving also runs on the IO dispatcher. A null path from BitmapStorage becomes a Failure, so
     * a Success always carries a path.
     */
    override suspend fun upscale(
        context: Context,
        upscaleImageInput: UpscaleImageInput,
    ): Reply<String> = withContext(Dispatchers.IO) {
        when (val reply = upscaleImage(upscaleImageInput)) {
            is Reply.Failure -> Reply.Failure(reply.exception)
            is Reply.Success -> {
                val path = BitmapStorage.saveBitmap(context, reply.data)
                if (path != null) {
                    Reply.Success(path)
                } else {
                    Reply.Failure(Exception("Failed to save image"))
                }
            }
        }
    }

    /**
     * Same upscale as upscale, but the bitmap is returned and not saved.
     */
    suspend fun upscaleImageToBitmap(upscaleImageInput: UpscaleImageInput): Reply<Bitmap> =
        withContext(Dispatchers.IO) {
            // Only switches dispatcher; logging and error handling are those of upscaleImage.
            upscaleImage(upscaleImageInput)
        }
}
