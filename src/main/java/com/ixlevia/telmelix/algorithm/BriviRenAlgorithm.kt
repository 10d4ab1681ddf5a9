package com.ixlevia.telmelix.algorithm

import android.graphics.Bitmap
import com.ixlevia.lib.briviren.data.BriviRenApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.BriviRenCookie
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import kotlinx.coroutines.runBlocking
import app.result3.Result2
import java.io.File

/**
 * Replays a BriviRen transform (operation types 119 to 121). The result the editor stored for the
 * operation is read from the session folder: the history copy when replaying from history, the
 * main file otherwise. When it is missing, the transform named by the operation's cookie is
 * requested again from the service, with the key the remote config holds for the operation type.
 * The task takes the size of the result.
 */
class BriviRenAlgorithm(
    argb: IntArray,
    width: Int,
    height: Int,
    private val operation: Operation,
    private val fromHistory: Boolean,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, width, height) {

    override fun run() {
        try {
            val format = if (fromHistory) operation.fileHistoryFormat() else operation.fileFormat()
            val file = File(AppCore.getLocalizer().sessionDir, String.format(format, operation.uuid))
            val bitmap = if (file.exists()) {
                BitmapLoader.loadBitmap(PhotoPath.create(file.absolutePath))
            } else {
                transform()
            }
            width = bitmap.width
            height = bitmap.height
            sourcePixels = BitmapUtils.getPixelArray(bitmap)
            listener?.onPixelsReady(sourcePixels, width, height)
        } catch (e: Exception) {
            listener?.onError(e)
        }
    }

    private fun transform(): Bitmap {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val state = when (operation.type()) {
            120 -> config.aiSharpen
            121 -> config.deNoise
            else -> throw IllegalArgumentException("Unsupported operation type ${operation.type()}")
        }
        val source = Bitmap.createBitmap(sourcePixels, width, height, Bitmap.Config.ARGB_8888)
        val job = (operation.cookie() as BriviRenCookie).job
        return when (val result = runBlocking { BriviRenApi(ApiKeyDecoder.decode(state.getKeyText())).transformImage(source, job) }) {
            is Result2.Success -> result.data
            is Result2.Failure -> throw result.exception
        }
    }
}
