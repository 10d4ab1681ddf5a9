/*
 * Draws the bitmap scaled by progress about the rect's centre, so progress 0 shows nothing, 0.5
 * shows it at half size and 1 at full size.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.posters.ui.animation.AnimationEffect

object ScaleAnimation: AnimationEffect {
    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rect: RectF,
        paint: Paint?,
    ) {
        // save and restore keep the scale from reaching later drawing on this canvas.
        canvas.save()
        canvas.scale(progress, progress, rect.centerX(), rect.centerY())
        canvas.drawBitmap(animationBitmap, 0f, 0f, paint)
        canvas.restore()
    }

    override fun getTitle(context: Context): String =
        context.getString(R.string.label_scaling)

    override fun getDuration(): Int = 1800
}
