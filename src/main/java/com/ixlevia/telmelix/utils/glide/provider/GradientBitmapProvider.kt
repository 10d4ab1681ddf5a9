/*
 * Renders a stored gradient texture into a square bitmap of the small dimension. The bitmap is
 * used directly as a miniature, or drawGradient stretches it over a given bitmap.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import app.model.MiniatureModelLambda

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.GradientManager

import app.gradient2.GradientRenderer

class GradientBitmapProvider : BitmapProvider<MiniatureModelLambda> {
    override fun provide(model: MiniatureModelLambda) = createGradientBitmap(model.id)

    companion object {
        // Read once when the companion loads, so later changes to the small dimension are not
        // seen.
        private val size = AppCore.getDimenSmall()

        @JvmStatic
        fun drawGradient(bmp: Bitmap, id: Int) {
            val canvas = Canvas(bmp)
            val grad = createGradientBitmap(id)
            // When renderSafe returns null, the target is filled with black instead of being left
            // as it was.
            if (grad != null) {
                canvas.scale(bmp.width.toFloat() / grad.width, bmp.height.toFloat() / grad.height)
                canvas.drawBitmap(grad, 0f, 0f, Paint())
                canvas.scale(1f, 1f)
            } else {
                canvas.drawColor(Color.BLACK)
            }
        }

        private fun createGradientBitmap(id: Int): Bitmap? {
            val texture = GradientManager.getInstance().getGradientTexture(id)
            return GradientRenderer.renderSafe(size, size, texture.gradient, null)
        }
    }
}
