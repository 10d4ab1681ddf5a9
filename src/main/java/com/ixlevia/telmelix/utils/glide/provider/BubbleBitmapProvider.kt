/*
 * Renders a speech-bubble thumbnail by loading the bubble's SVG resource and drawing its picture
 * into a square. The square's side is the small dimension minus twice the large one.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BubbleRepository
import com.ixlevia.telmelix.utils.HackBitmapFactory
import svg.SvgLoader
import logging.Logger2
import app.model.MiniatureModelDelta

class BubbleBitmapProvider : BitmapProvider<MiniatureModelDelta> {
    private val size = AppCore.getDimenSmall() - AppCore.getDimenLarge() * 2

    override fun provide(model: MiniatureModelDelta): Bitmap? {
        // Unknown ids yield null, while load or draw failures below are only logged and the blank
        // or partly drawn bitmap is still returned.
        val bubble = BubbleRepository.getInstance().getBubble(model.id) ?: return null
        val bitmap = HackBitmapFactory.alloc(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        var color = -1
        try {
            val document = SvgLoader.load(AppCore.getAppContext().resources, bubble.resId)

            // Bubbles made of several shapes get a tinted fill instead of white
            if (document.brush.layers.size > 1) {
                color = -5194043
            }

            // The cookies carry the chosen fill color into the document before its picture is
            // taken.
            document.applyCookies(SvgCookies(0, color))
            canvas.drawPicture(document.picture, Rect(0, 0, size, size))
        } catch (e: Exception) {
            Logger2.instance.logException(e)
        }

        return bitmap
    }
}
