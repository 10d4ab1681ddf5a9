/*
 * Draws the rect's region of a bitmap stretched about its centre while keeping its aspect ratio.
 * It grows to twice the rect's size by 70% of progress, then shrinks back to full size.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object StretchAnimation: AnimationEffect {
    /**
     * Shared by every drawFrame call and overwritten on each frame.
     */
    private val tmpRect = RectF()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rect: RectF,
        paint: Paint?,
    ) {
        // The height factor goes from 0 to 2 over progress 0 to 0.7, then from 2 to 1. Example:
        // progress 0.35 gives 1, and 0.85 gives 1.5.
        val heightScaleFactor = if (progress <= 0.7f) {
            interpolate(0f, 0.7f, 0f, 2f, progress)
        } else {
            interpolate(0.7f, 1f, 2f, 1f, progress)
        }
        val scaledHeight = (rect.height() * heightScaleFactor).toInt().toFloat()
        val scaledWidth = (rect.width() / rect.height() * scaledHeight).toInt()

        val moveX = scaledWidth - rect.width()
        val moveY = scaledHeight - rect.height()

        if (progress != 0f) {
            // The rect's pixels, rounded outward, are drawn into the rect grown by moveX and
            // moveY, split evenly between the two sides.
            tmpRect.set(rect.left - moveX / 2, rect.top - moveY / 2f, rect.right + moveX / 2, rect.bottom + moveY / 2)
            val src = Rect()
            rect.roundOut(src)

            canvas.drawBitmap(animationBitmap, src, tmpRect, paint)
        }
    }

    private fun interpolate(
        p0: Float,
        p1: Float,
        v0: Float,
        v1: Float,
        prog: Float
    ) = v0 + (v1 - v0) / (p1 - p0) * (prog - p0)

    override fun getTitle(context: Context): String =
        context.getString(R.string.label_stretch)

    override fun getDuration(): Int = 1800
}
