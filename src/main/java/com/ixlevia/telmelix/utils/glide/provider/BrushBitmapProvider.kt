/*
 * Draws brush preview thumbnails, each a single filled circle, optionally blurred, centred on a
 * Brush.BITMAP_SIZE square. provide looks the brush up by model id and gives it the theme icon
 * tint only while drawing. Afterwards it sets the brush color to a fixed constant, not to the
 * value it had before.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Brush
import com.ixlevia.telmelix.utils.BrushManager
import com.ixlevia.telmelix.utils.ThemeUtils
import model.BrushMiniatureModel

class BrushBitmapProvider : BitmapProvider<BrushMiniatureModel> {
    override fun provide(model: BrushMiniatureModel): Bitmap {
        val brush = BrushManager.getInstance().getBrush(model.id)
        brush.color = ThemeUtils.getThemeColor(AppCore.getAppContext(), R.attr.iconTint)
        val bitmap = createBrushBitmap(brush, true)
        brush.color = 0xfffdecdf.toInt()
        return bitmap
    }

    companion object {
        fun createBrushBitmap(brush: Brush, isTransparentBackground: Boolean): Bitmap {
            // The circle's radius ends up equal to brush.size, because the diameter is the size
            // doubled and is halved again when drawn.
            var diameter = brush.size * 2f
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            if (brush.isBlur) {
                paint.setMaskFilter(BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL))
                // The blur spreads 12 pixels past the edge, so a circle that would overflow loses
                // 24 from its diameter: with BITMAP_SIZE 100 and size 48, 96+12 exceeds 100 and
                // the diameter drops to 72.
                if (diameter + 12 > Brush.BITMAP_SIZE) {
                    diameter -= 24f
                }
            }

            val bitmap = Bitmap.createBitmap(Brush.BITMAP_SIZE.toInt(), Brush.BITMAP_SIZE.toInt(), Bitmap.Config.ARGB_8888)
            if (!isTransparentBackground) {
                bitmap.eraseColor(ThemeUtils.getThemeColor(AppCore.getAppContext(), R.attr.colorFilterBackgroundColor))
            }
            val canvas = Canvas(bitmap)
            paint.color = brush.color
            canvas.drawCircle(Brush.BITMAP_SIZE / 2f, Brush.BITMAP_SIZE / 2f, diameter / 2, paint)
            return bitmap
        }
    }
}
