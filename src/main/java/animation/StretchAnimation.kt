/*
 * Redraws the bounded region of the bitmap scaled about the centre of bounds. It grows to twice
 * its height by progress 0.3, then shrinks to nothing at progress 1, keeping the width-to-height
 * ratio.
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

object StretchAnimation : AnimationEffect {
    fun mainDuration() = 1800

    override fun getTitle(context: Context) = context.getString(R.string.stretch)

    private val targetRect = RectF()

    private fun interpolate(
        fromProgress: Float,
        toProgress: Float,
        fromValue: Float,
        toValue: Float,
        progress: Float,
    ): Float {
        // A linear mapping of progress from fromProgress..toProgress onto fromValue..toValue;
        // inputs outside that range extrapolate.
        val delta = (toValue - fromValue) / (toProgress - fromProgress)
        return (progress - fromProgress) * delta + fromValue
    }

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint?
    ) {
        // Worked values: progress 0.15 gives 1.5 times the height, 0.65 gives 2 + 0.35 * (-2 /
        // 0.7) = 1 times, and 1 gives 0.
        val animationHeightStart = 0.3f
        // Grows to twice the height until 0.3, then shrinks to nothing
        val currentSize = when {
            progress <= animationHeightStart -> bounds.height() *
                    interpolate(0f, animationHeightStart, 1f, 2f, progress)

            else -> bounds.height() *
                    interpolate(
                        animationHeightStart,
                        1f,
                        2f,
                        0f,
                        progress
                    )
        }.toInt().toFloat()

        val heightDelta = (currentSize - bounds.height())
        // Width scales by the same factor so the aspect ratio holds; both sizes are truncated to
        // whole pixels.
        val widthDelta = (bounds.width() / bounds.height() * currentSize).toInt() - bounds.width()
        if (progress != 0f) {
            // Half of each size change goes to each side, so the stretched image stays centred on
            // bounds. Nothing is drawn at progress 0.
            targetRect.set(
                bounds.left - widthDelta / 2,
                bounds.top - heightDelta / 2f,
                bounds.right + widthDelta / 2,
                bounds.bottom + heightDelta / 2f
            )
            // The source is the part of the bitmap under bounds, rounded outward to whole pixels.
            val source = Rect()
            bounds.roundOut(source)
            canvas.drawBitmap(animationBitmap, source, targetRect, paint)
        }
    }

    fun tailDuration() = 100

    override fun getDuration() = (mainDuration() + tailDuration()) / 2
}
