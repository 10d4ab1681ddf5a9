/*
 * Slides the animation bitmap in from the left, starting one bitmap width left of the origin at
 * progress 0 and reaching the origin at progress 1.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object SlideFromLeftAnimation : AnimationEffect {
    override fun getTitle(context: Context): String {
        return context.getString(R.string.slide_left)
    }
    
    private val paint = Paint()
    
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF, paint: Paint?) {
        canvas.save()
        // Negative offset: a width of 600 at progress 0.5 shifts the bitmap 300 px left.
        val xOffset = -animationBitmap.width * (1f - progress)
        canvas.translate(xOffset, 0f)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)

        canvas.restore()
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    /**
     * Integer division: (1800 + 100) / 2 gives 950.
     */
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
