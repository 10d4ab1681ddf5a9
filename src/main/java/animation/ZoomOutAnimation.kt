/*
 * Shrinks the bitmap toward the centre of bounds as progress rises, drawing it at the canvas
 * origin with the paint passed in.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object ZoomOutAnimation : AnimationEffect {
    fun mainDuration() = 1800

    override fun getTitle(context: Context) = context.getString(R.string.zoom_out)

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint?
    ) {
        canvas.save()
        // A scale of 1 - progress gives three-quarter size at 0.25 and zero size, so nothing
        // visible, at 1.
        val scale = 1f - progress
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY())
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }


    fun tailDuration() = 100

    /**
     * Integer half of 1800 + 100, which is 950.
     */
    override fun getDuration() = (mainDuration() + tailDuration()) / 2
}
