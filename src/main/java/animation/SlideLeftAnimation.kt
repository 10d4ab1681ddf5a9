/*
 * Slides the whole bitmap to the left as progress rises, drawing it with the paint passed in and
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

object SlideLeftAnimation : AnimationEffect {
    fun mainDuration() = 1800

    override fun getTitle(context: Context) = context.getString(R.string.slide_left)

    private val paint = Paint()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint?
    ) {
        canvas.save()
        // The offset is negative so the bitmap moves left, reaching its full width at progress 1;
        // progress 0.25 shifts it a quarter width.
        val translateX = -progress * animationBitmap.width
        canvas.translate(translateX, 0f)
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    fun tailDuration() = 100

    override fun getDuration() = (mainDuration() + tailDuration()) / 2
}
