/*
 * Reveals the animation bitmap as vertical stripes, each widening leftward from its right edge as
 * progress rises, so all stripes fill in together. The mask is drawn unchanged whatever the
 * progress.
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

object StripeSlideAnimation : AnimationEffect {

    override fun getTitle(context: Context): String {
        return context.getString(R.string.stripes)
    }

    /**
     * Reused each frame; the same rect serves as both source and destination, so each stripe is
     * copied to its own position.
     */
    private val clipRect = Rect()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        paint: Paint?
    ) {
        canvas.save()
        // Stripes divide rectF width; a width of 900 gives stripes of 50 px, and one under 18 px
        // gives stripes 1 px wide.
        val cnt = 18
        val stripeWidth = (rectF.width() / cnt).toInt().coerceAtLeast(1)
        val invertedProgress = 1 - progress
        // For stripes of 50 px at progress 0.4, left is 30, so each stripe shows its rightmost 20
        // px.
        val left = (stripeWidth * invertedProgress).toInt()
        clipRect.set(left, 0, stripeWidth, canvas.height)
        // The stripe count uses the bitmap width, while the stripe width comes from rectF.
        val stripeCount = animationBitmap.width / stripeWidth
        for (i in 0 until stripeCount) {
            canvas.drawBitmap(animationBitmap, clipRect, clipRect, null)
            clipRect.offset(stripeWidth, 0)
        }
        canvas.restore()
    }

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        paint: Paint
    ) {
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
