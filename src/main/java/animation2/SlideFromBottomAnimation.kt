/*
 * Slides the animation bitmap up into place: at progress 0 it sits one full bitmap height below
 * the origin and at progress 1 it is drawn at the origin, moving linearly between.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object SlideFromBottomAnimation : AnimationEffect {
    override fun getTitle(context: Context): String {
        return context.getString(R.string.slide_bottom)
    }
    
    private val paint = Paint()
    
    override fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF, paint: Paint?) {
        // The translation is undone by restore so later drawing on the canvas is not shifted.
        canvas.save()
        // A height of 400 at progress 0.25 gives an offset of 300 px.
        val yOffset = animationBitmap.height * (1f - progress)
        canvas.translate(0f, yOffset)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
