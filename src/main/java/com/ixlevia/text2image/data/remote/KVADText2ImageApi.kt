package com.ixlevia.text2image.data.remote

import android.content.Context
import app.backend5.Backend
import app.result2.Result2
import app.bitmap.toBitmapOrThrow
import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.ixlevia.lib.backend.api.ai.flux.v1.data.FluxTxt2ImgRequestData
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.text2image.domain.model.Text2ImageInput
import com.ixlevia.text2image.utils.BitmapStorage
import kotlin.coroutines.cancellation.CancellationException

/**
 * Text to image on the program's own backend (its flux service): each image artifact of the
 * answer is saved to the text-to-image folder and its path returned. The backend gives no
 * response id, so it is empty.
 */
class KVADText2ImageApi : Text2ImageApi {

    override suspend fun generateImages(context: Context, text2ImageInput: Text2ImageInput): Result2<List<String>> {
        val time = System.currentTimeMillis()
        AppCore.logEventWithArgs("Text2Image", mapOf("state" to "started", "provider" to "examplegroup"))
        return try {
            val response = Backend.getCurrent().aiService.flux.getService()
                .generateTxt2Img(FluxTxt2ImgRequestData(text2ImageInput.textPrompt, artifactFormat = ArtifactFormat.JPEG))
                .getOrThrow()
            val paths = response.artifacts.mapNotNull { BitmapStorage.saveBitmap(context, it.toBitmapOrThrow()) }
            AppCore.logEventWithArgs("Text2Image", mapOf("state" to "finished", "time" to (System.currentTimeMillis() - time).toString()))
            Result2.Success("", paths, System.currentTimeMillis() - time)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppCore.logEventWithArgs("Text2Image", mapOf("state" to "failed", "reason" to e.message))
            Result2.Failure(e)
        }
    }
}
