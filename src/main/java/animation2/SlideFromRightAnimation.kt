/*
 * Slides the animation bitmap in from the right, drawing it one width to the right of the origin
 * at progress 0 and at the origin at progress 1.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object SlideFromRightAnimation : AnimationEffect {
    override fun getTitle(context: Context): String {
        return context.getString(R.string.slide_right)
    }
    
    private val paint = Paint()
    
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF, paint: Paint?) {
        canvas.save()
        // Positive shift; a width of 600 at progress 0.75 leaves the bitmap still 150 px to the
        // right.
        val dx = animationBitmap.width * (1f - progress)
        canvas.translate(dx, 0f)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
