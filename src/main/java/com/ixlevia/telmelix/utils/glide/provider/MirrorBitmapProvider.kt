/*
 * Builds a mirror-effect preview from the cached thumbnail, returning null when none is cached. A
 * same-size bitmap is filled with the theme's transparent colour and the mirror icon is drawn on
 * it. MirrorBitmapTask then reflects those pixels according to the chosen template, and a white
 * axis line is drawn on top.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap

import app.glide.bitmap.ThumbnailCache
import app.model.MiniatureModelNu

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.MirrorBitmapTask
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MirrorCookie
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.visual.components.MirrorTemplateRegistry

class MirrorBitmapProvider : BitmapProvider<MiniatureModelNu> {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    override fun provide(model: MiniatureModelNu): Bitmap? {
        val original = ThumbnailCache.thumbnail ?: return null
        val w = original.width
        val h = original.height
        val transparentColor = ColorUtils.getAttrColor(AppCore.getAppContext(), com.ixlevia.telmelix.R.attr.transparentEditorColor)
        val result: Bitmap
        result = createBitmap(w, h, original.config!!)
        result.eraseColor(transparentColor)
        val d = ContextCompat.getDrawable(AppCore.getAppContext(), R.drawable.ic_mirror_miniature)
        if (d != null) {
            // The icon is centred horizontally, and its top reuses the same offset as its left
            // edge.
            val l = (w - d.intrinsicWidth) / 2
            val t = l
            val r = l + d.intrinsicWidth
            val b = t + d.intrinsicHeight
            d.setBounds(l, t, r, b)
            d.draw(Canvas(result))
        }
        // MirrorBitmapTask works on this pixel array, and setBitmapPixels writes it back into
        // result after the task runs, so anything drawn into result in between would be replaced.
        val pixels = BitmapUtils.getPixelArray(result)
        val template = MirrorTemplateRegistry.getInstance().getTemplate(model.id)
        val levels = template.itemCount
        val dx: Float
        val dy: Float
        if (template.isVertical) {
            // The shift is half the size split across the template's items and negative: width 200
            // with 4 items gives dx = -25, passed to the cookie as -25 / 200 = -0.125.
            dx = -(w shr 1) / levels.toFloat()
            dy = 0f
        } else {
            dx = 0f
            dy = -(h shr 1) / levels.toFloat()
        }

        val cookie = MirrorCookie(dx / w, dy / h, template)
        val task = MirrorBitmapTask(pixels, null, w, h, cookie)
        task.run()
        BitmapUtils.setBitmapPixels(pixels, result)

        // draw axis
        val padding = (w - (w / 4) * 3) / 2
        // Padding keeps the axis to the middle three quarters: for width 200 it is (200 - 150) / 2
        // = 25, so the line runs from 25 to 175 through the centre.
        val c = Canvas(result)
        if (template.isVertical) {
            c.drawLine(w / 2f, (w - padding).toFloat(), w / 2f, padding.toFloat(), linePaint)
        } else {
            c.drawLine(padding.toFloat(), w / 2f, (w - padding).toFloat(), w / 2f, linePaint)
        }
        return result
    }
}
