/*
 * Slides the animation bitmap down into place, from one full height above the origin at progress 0
 * to the origin at progress 1, inside a save and restore pair so the shift does not outlast the
 * call.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object SlideFromTopAnimation : AnimationEffect {

    override fun getTitle(context: Context): String {
        return context.getString(R.string.slide_top)
    }

    private val paint = Paint()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        paint: Paint?
    ) {
        canvas.save()
        // A height of 400 at progress 0.5 moves the bitmap 200 px up.
        canvas.translate(0f, -animationBitmap.height * (1f - progress))
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
