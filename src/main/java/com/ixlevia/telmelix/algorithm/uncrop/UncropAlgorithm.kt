package com.ixlevia.telmelix.algorithm.uncrop

import android.graphics.Bitmap
import com.ixlevia.ai.lanrivel.api.ixlevia.IxleviaUncropApi
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.UncropCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.fold
import kotlinx.coroutines.runBlocking
import logging.Logger2
import java.io.File

/**
 * Replays an uncrop (operation 128): the result that the uncrop screen saved for this operation is
 * loaded again; when it is gone, the session image is sent to the uncrop service once more with
 * the ratio kept in the cookies. The pixels and size become the result's.
 */
class UncropAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    operation: Operation,
    private val isFromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {
    private val cookies = operation.cookie() as UncropCookies
    private val operationUuid = operation.uuid

    private fun findSavedFile(): File? {
        val format = if (isFromHistory) Operation.fileHistoryFormat(128) else Operation.fileFormat(128)
        val file = File(AppCore.getLocalizer().getSessionDir(), String.format(format, operationUuid))
        return if (file.exists()) file else null
    }

    override fun run() {
        try {
            var result: Bitmap? = findSavedFile()?.let { BitmapLoader.loadBitmap(PhotoPath.create(it.absolutePath)) }

            if (result == null) {
                Logger2.log("No saved uncrop result, asking the service again")
                val ratio = cookies.toUncropRatioWrapper() ?: throw IllegalStateException("Unknown uncrop ratio")
                val source = PhotoHolderManager.getSession().bitmap!!
                runBlocking {
                    IxleviaUncropApi.uncropAsync(ratio, source).fold(
                        { bitmap -> result = bitmap },
                        { reason, error, _ -> throw error ?: IllegalStateException(reason.toString()) }
                    )
                }
            }

            val bitmap = result!!
            width = bitmap.width
            height = bitmap.height
            sourcePixels = BitmapUtils.getPixelArray(bitmap)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Exception) {
            Logger2.log("Uncrop failed: $e")
            listener?.onError(e)
        }
    }
}
