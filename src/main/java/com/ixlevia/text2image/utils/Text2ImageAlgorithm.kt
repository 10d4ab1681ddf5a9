package com.ixlevia.text2image.utils

import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import java.io.FileNotFoundException

/**
 * Replays a text-to-image step (operation 135): the picture the step used replaces the pixels,
 * at the picture's own size.
 */
class Text2ImageAlgorithm(private val picture: PhotoPath, listener: PixelTaskListener?) : ImagePixelTask(listener) {

    override fun run() {
        val bitmap = BitmapLoader.loadBitmap(picture)
        if (bitmap == null) {
            listener?.onError(FileNotFoundException(picture.path))
            return
        }
        width = bitmap.width
        height = bitmap.height
        sourcePixels = BitmapUtils.getPixelArray(bitmap)
        listener?.onPixelsReady(sourcePixels, width, height)
    }
}
