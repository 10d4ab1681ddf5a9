/*
 * Draws a preview of a stored brush into a square bitmap of the small dimension. The brush's dot
 * paint is recoloured to the theme's colorPrimary, with the brush opacity as alpha, and paints a
 * centred circle or square of the brush radius.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.graphics.createBitmap

import app.model.MiniatureModelMu

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.MCBrushStore

class BrushBitmapProvider2 : BitmapProvider<MiniatureModelMu> {
    override fun provide(model: MiniatureModelMu): Bitmap? {
        val brush = MCBrushStore.getInstance().getBrushById(model.id)
        val strokePaint = Paint(brush.dotPaint).apply {
            color = ColorUtils.getAttrColor(AppCore.getAppContext(), com.ixlevia.telmelix.R.attr.colorPrimary)
            alpha = brush.opacity
            // Clearing the xfermode makes the copied paint draw plainly instead of with any blend
            // mode the brush paint carries.
            xfermode = null
        }
        val size = AppCore.getDimenSmall()
        val center = size / 2f
        val radius = brush.radius.toFloat()
        val bitmap = createBitmap(size, size)
        val canvas = Canvas(bitmap)
        if (brush.shape == MCBrush.Shape.CIRCLE) {
            canvas.drawCircle(center, center, radius, strokePaint)
        } else {
            val x = center - radius
            val y = center + radius
            canvas.drawRect(x, x, y, y, strokePaint)
        }
        return bitmap
    }
}
