/*
 * Slides the whole bitmap upward as progress rises, drawing it with the paint passed in and
 * ignoring bounds; the duration is (1800 + 100) / 2 = 950.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object SlideUpAnimation : AnimationEffect {
    fun mainDuration() = 1800

    override fun getTitle(context: Context) = context.getString(R.string.slide_up)
    
    private val paint = Paint()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint?
    ) {
        canvas.save()
        // The offset is negative so the bitmap moves up, reaching its full height at progress 1;
        // at 0.5 it has moved half its height.
        val translateY = -progress * animationBitmap.height
        canvas.translate(0f, translateY)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    fun tailDuration() = 100

    override fun getDuration() = (mainDuration() + tailDuration()) / 2
}
