/*
 * Reveals text by erasing it line by line: each frame the text is drawn into an offscreen bitmap
 * cached per component id, one CLEAR rectangle per line grows down from that line's top, and the
 * bitmap is copied onto the target canvas. The cache is only created at progress exactly 0, so a
 * run must start there or nothing is drawn.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import androidx.core.graphics.createBitmap
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.animation.AnimationEffect2
import java.util.UUID

object BlindsAnimation : AnimationEffect2 {

    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val canvasCache = mutableMapOf<UUID, Canvas>()
    private val bitmapCache = mutableMapOf<UUID, Bitmap>()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint?
    ) = Unit

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        paint: Paint
    ) {
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    override fun drawText(
        textComponent: EditorTextComponent,
        progress: Float,
        canvas: Canvas,
        contentRect: RectF,
        animationBitmap: Bitmap?
    ) {
        canvas.save()

        var tempRotation = 0f
        // The leading value is applied as a canvas rotation about the component centre and zeroed
        // on the component while it draws, then put back at the end.
        if (textComponent.getLeading() != 0f) {
            tempRotation = textComponent.getLeading()

            canvas.rotate(
                textComponent.getLeading(), textComponent.getCenterX(), textComponent.getCenterY()
            )

            textComponent.setLeading(0f)
        }

        val isBold = textComponent.isBold()

        // Bold is off on every frame except progress exactly 1; the saved value is restored after
        // drawing.
        if (progress != 1f) textComponent.setBold(false)

        if (progress == 0f) {
            // Without an animation bitmap the size falls back to getMinWidth by getMinHeight; only
            // the size of bmp is used, not its pixels.
            val bmp = animationBitmap ?: createBitmap(
                textComponent.getMinWidth(), textComponent.getMinHeight()
            )
            bitmapCache[textComponent.getUniqueId()] = createBitmap(bmp.width, bmp.height)
            canvasCache[textComponent.getUniqueId()] =
                Canvas(bitmapCache[textComponent.getUniqueId()]!!)
        }

        canvasCache[textComponent.getUniqueId()]?.run {
            save()
            // Wipes the previous frame before the text is redrawn.
            drawRect(0f, 0f, width.toFloat(), height.toFloat(), clearPaint)
            textComponent.draw(this)
            textComponent.setBold(isBold)

            val hasPath = textComponent.getTextPathDetails().getTextPath() != null
            // Text on a path is treated as one band spanning contentRect.
            val linesCount = if (hasPath) 1 else textComponent.getLineCount2()
            val top = if (hasPath) contentRect.top else textComponent.getTextTop()
            val height = if (hasPath) contentRect.height() else textComponent.getBorderWidth().toFloat()
            val lineHeight = 1f / linesCount
            for (i in 0 until linesCount) {
                val level = 1f - lineHeight * i
                val y = top + height * i
                drawRect(
                    0f, y, contentRect.right, y + height * progressOf(
                        level - lineHeight, level, progress
                    ), clearPaint
                )
            }
            bitmapCache[textComponent.getUniqueId()]?.let {
                canvas.drawBitmap(it, 0f, 0f, null)
            }
            restore()
        }

        // Also restores bold when no cached canvas exists and the block above was skipped.
        textComponent.setBold(isBold)
        if (tempRotation != 0f) textComponent.setLeading(tempRotation)

        canvas.restore()
    }

    fun getDelay(): Int = 1800

    fun getSteps(): Int = 100

    /**
     * (1800 + 100) / 2 gives 950 in integer division.
     */
    override fun getDuration(): Int = (getDelay() + getSteps()) / 2

    override fun getTitle(context: Context) = context.getString(R.string.blindsAnimationTitle)

    /**
     * Returns 0 up to startProgress, then rises linearly, reaching 1 at endProgress and going
     * above 1 after it.
     */
    private fun progressOf(startProgress: Float, endProgress: Float, currentProgress: Float): Float {
        return if (currentProgress <= startProgress) 0f
        else (currentProgress - startProgress) * (1f / (endProgress - startProgress))
    }
}
