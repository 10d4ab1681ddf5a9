/*
 * Draws a text-path thumbnail by loading the SVG file of the TextPath found for the model id and
 * drawing its picture, colored with the fixed color field, into a size-by-size square.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextPath
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.TextPathManager
import svg.SvgLoader
import logging.Logger2
import app.model.MiniatureModelSigma

class TextPathBitmapProvider : BitmapProvider<MiniatureModelSigma> {
    private val size = AppCore.getDimenSmall()
    private val color = -1

    override fun provide(model: MiniatureModelSigma): Bitmap? {
        val context = AppCore.getAppContext()
        val bitmap = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Any lookup, load or draw exception is logged and the bitmap is returned anyway, blank if
        // nothing was drawn.
        try {
            val path: TextPath = TextPathManager.getInstance().getTextPath(model.id)
            val document = SvgLoader.load(context.resources, path.filePath)
            canvas.drawPicture(document.getPicture(color), Rect(0, 0, size, size))
        } catch (e: Exception) {
            Logger2.instance.logException(e)
        }

        return bitmap
    }
}
