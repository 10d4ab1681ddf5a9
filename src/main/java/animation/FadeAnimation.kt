/*
 * Fades a bitmap out by lowering paint alpha as progress rises, and leaves the mask to the
 * interface default.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object FadeAnimation : AnimationEffect {
    private val defaultPaint = Paint()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint?
    ) {
        // Alpha runs from 255 at progress 0 to 0 at 1, for example 127 at 0.5; a non-null paint is
        // used as given, so this alpha only applies when paint is null.
        defaultPaint.alpha = ((1f - progress) * 255).toInt()
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint ?: defaultPaint)
    }

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint
    ) = super.drawMask(mask, progress, canvas, contentRect, paint)

    fun getDelay(): Int = 1800

    fun getSteps(): Int = 100

    override fun getDuration(): Int = (getDelay() + getSteps()) / 2

    override fun getTitle(context: Context) = context.getString(R.string.fadeAnimationTitle)
}
