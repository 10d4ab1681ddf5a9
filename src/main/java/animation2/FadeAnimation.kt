/*
 * Draws the animation bitmap at the canvas origin with an opacity that follows progress, from
 * transparent at 0 to opaque at 1, and reports a fixed duration.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object FadeAnimation : AnimationEffect {
    override fun getTitle(context: Context): String {
        return context.getString(R.string.fade)
    }
    
    private val paint = Paint()
    
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF, paint: Paint?) {
        val alpha = progress
        // Progress 0.5 gives alpha 127; the faded paint is used only when the caller passes no
        // paint.
        this.paint.alpha = (255 * alpha).toInt()
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint ?: this.paint)
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    /**
     * Integer division: (1800 + 100) / 2 gives 950.
     */
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
