/*
 * Builds a vignette preview: a rounded square filled with the vignette's color, with a blurred
 * circle in a resource color drawn over its middle. The corner radius also comes from resources,
 * and the side length is the small dimension.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import androidx.core.content.ContextCompat

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.VignetteManager
import miniature.VignetteMiniature

class VignetteBitmapProvider : BitmapProvider<VignetteMiniature> {

    override fun provide(model: VignetteMiniature): Bitmap {
        val id = model.id

        val vignette = VignetteManager.getInstance().getVignette(id)
        val size = AppCore.getDimenSmall()
        val resources = AppCore.getAppContext().resources
        val radius = resources.getDimensionPixelSize(R.dimen.vignette_miniature_corner_radius)

        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val p1 = Paint(Paint.ANTI_ALIAS_FLAG)
        p1.color = vignette.color

        val canvas = Canvas(bitmap)

        canvas.drawRoundRect(RectF(0f, 0f, size.toFloat(), size.toFloat()), radius.toFloat(), radius.toFloat(), p1)

        val p2 = Paint(Paint.ANTI_ALIAS_FLAG)
        p2.maskFilter = BlurMaskFilter(14f, BlurMaskFilter.Blur.NORMAL)
        p2.color = ContextCompat.getColor(AppCore.getAppContext(), R.color.vignette_miniature_glow)
        // The circle's radius is a third of the side, and the blur softens its edge with radius
        // 14; for size 90 the circle spans 15..75 before blurring.
        canvas.drawCircle(size / 2f, size / 2f, size / 3f, p2)

        return bitmap
    }
}
