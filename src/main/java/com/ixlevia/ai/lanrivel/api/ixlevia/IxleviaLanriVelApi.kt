package com.ixlevia.ai.lanrivel.api.ixlevia

import android.graphics.Bitmap
import app.backend5.Backend
import app.bitmap.toRequestBody
import app.bitmap.toBitmapOrThrow
import com.ixlevia.lib.backend.api.ai.common.data.ArtifactFormat
import com.ixlevia.lib.backend.api.ai.objectremove.v1.data.ObjectRemoveInpaintRequestData
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResultWrapper
import java.io.IOException
import java.util.concurrent.CancellationException
import segmentation.MaskSegmenter

/**
 * Object removal on the program's own backend: the photo and the mask go to its inpaint call, and
 * each image artifact of the answer is one result.
 */
object IxleviaLanriVelApi : MaskSegmenter {

    override suspend fun segment(photoBitmap: Bitmap, maskBitmap: Bitmap): ResultWrapper<List<Bitmap>> {
        return try {
            val response = Backend.getCurrent().aiService.objectRemove.getService().inpaint(
                ObjectRemoveInpaintRequestData(artifactFormat = ArtifactFormat.JPEG),
                photoBitmap.toRequestBody(),
                maskBitmap.toRequestBody(Bitmap.CompressFormat.PNG)
            )
            val body = response.getOrThrow()
            ResultWrapper.Success(body.artifacts.map { it.toBitmapOrThrow() })
        } catch (e: CancellationException) {
            ResultWrapper.Error(ErrorReason.CANCELLED)
        } catch (e: IOException) {
            ResultWrapper.Error(ErrorReason.CONNECTION_ERROR, e)
        } catch (e: Exception) {
            ResultWrapper.Error(ErrorReason.SERVER_ERROR, e)
        }
    }
}
