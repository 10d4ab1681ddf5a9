/*
 * Wipes a bitmap away in vertical strips: each strip is copied only from its left edge plus a
 * progress fraction to its right edge. As a result, every strip shrinks from the left until
 * nothing is drawn at progress 1.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object StripeAnimation : AnimationEffect {
    private val stripRect = Rect()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint?
    ) {
        canvas.save()

        val blendFactor = 18
        // The width is cut into 18 strips; for example, 360 px gives 20 px strips. A contentRect
        // under 18 px wide uses strips 1 px wide.
        val stripWidth = (contentRect.width() / blendFactor).toInt().coerceAtLeast(1)
        // With 20 px strips at progress 0.25 each copied slice spans 5 to 20 px; stripRect is both
        // source and destination, so nothing is scaled.
        stripRect.set((stripWidth * progress).toInt(), 0, stripWidth, canvas.height)
        // The count comes from the bitmap width, so pixels past the last whole strip are not
        // drawn.
        val count = animationBitmap.width / stripWidth
        for (i in 0 until count) {
            canvas.drawBitmap(animationBitmap, stripRect, stripRect, paint)
            stripRect.offset(stripWidth, 0)
        }

        canvas.restore()
    }

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint
    ) {
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    fun getDelay(): Int = 1800

    fun getSteps(): Int = 100

    override fun getDuration(): Int = (getDelay() + getSteps()) / 2

    override fun getTitle(context: Context) = context.getString(R.string.stripeAnimationTitle)
}
