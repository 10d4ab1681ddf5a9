/*
 * Reveals a text component one line at a time: each line rises into its band while later lines
 * stay hidden. The progress-0 call builds state for the component, keyed by its unique id: an
 * offscreen bitmap, a canvas on it, and one slice per line cut from the source image. Later calls
 * reuse that state, so progress 0 must come first; until then nothing is drawn.
 */
package animation2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.animation.AnimationEffect2
import com.ixlevia.posters.ui.layer.BaseTextComponent
import java.util.UUID
import kotlin.math.min

object TextRevealAnimation: AnimationEffect2 {
    /**
     * Erases whatever it covers to transparent. It wipes the offscreen bitmap and cuts out line
     * bands.
     */
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    /**
     * Each list holds one entry per line; a null entry is skipped when that line is revealed.
     */
    private val slicesByComponent = mutableMapOf<UUID, MutableList<Bitmap?>>()
    private var canvasesByComponent = mutableMapOf<UUID, Canvas>()
    private var bitmapsByComponent = mutableMapOf<UUID, Bitmap>()

    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rect: RectF,
        paint: Paint?,
    ) = Unit

    override fun drawMask(maskBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint) {
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
    }

    /**
     * Maps prog linearly from start..stop onto 0..1 and returns exactly 1 at or past stop.
     * Example: start 0.25, stop 0.5 and prog 0.375 give 0.5.
     */
    private fun progressFraction(start: Float, stop: Float, prog: Float): Float {
        val fraction = 1f / (stop - start) * (prog - start)
        return if (prog >= stop) 1f else fraction
    }

    override fun drawText(
        textComponent: EditorTextComponent,
        progress: Float,
        canvas: Canvas,
        rect: RectF,
        animationBitmap: Bitmap?
    ) {
        canvas.save()

        // A nonzero leading becomes a canvas rotation about the component centre and is set to 0
        // while drawing; it is put back at the end.
        val angle = if (textComponent.leading == 0f) {
            0f
        } else {
            val tmpAngle = textComponent.leading

            canvas.rotate(tmpAngle, textComponent.centerX, textComponent.centerY)

            textComponent.leading = 0f

            tmpAngle
        }

        val hasPath = textComponent.textPathDetails.path != null
        // Text on a path counts as one line filling rect. Otherwise the lines split top to bottom
        // evenly, or use borderWidth when either edge is negative.
        val lineCount = if (hasPath) 1 else textComponent.lineCount2
        val lineHeight = if (hasPath) rect.height() else {
            if (textComponent.top >= 0 && textComponent.bottom >= 0) {
                (textComponent.bottom - textComponent.top).toFloat() / lineCount
            } else textComponent.borderWidth.toFloat()
        }
        val top = if (hasPath) rect.top else textComponent.top.toFloat()
        val bottom = if (hasPath) rect.bottom else textComponent.bottom.toFloat()
        val width = if (hasPath) rect.width() else textComponent.minWidth.toFloat()
        val height = if (hasPath) rect.height() else textComponent.minHeight.toFloat()
        // frame is the line being revealed. Example: 4 lines give step 0.25; progress 0.6 gives
        // frame 2, and progress 1 gives 4, clamped to 3.
        val step = 1f / lineCount
        var frame = (progress / step).toInt()
        frame = if (frame >= lineCount) lineCount - 1 else frame

        // Bold is dropped before the last frame, and decoration is hidden. Both are restored after
        // drawing, and again below for when no offscreen canvas exists.
        val isBoldBackup = textComponent.isBold
        if (progress != 1f)
            textComponent.isBold = false
        val isDecorationVisibleBackup = textComponent.isDecorationVisible
        if (textComponent.isDecorationVisible)
            textComponent.isDecorationVisible = false

        if (progress == 0f) {
            slicesByComponent[textComponent.getUniqueId()]?.clear()
            slicesByComponent[textComponent.getUniqueId()] = ArrayList()
            // Without an animation bitmap, the slices come from a blank bitmap of the component's
            // minimum size.
            val sourceBitmap = if (animationBitmap == null) Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888) else animationBitmap
            val out = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
            bitmapsByComponent[textComponent.getUniqueId()] = out
            canvasesByComponent[textComponent.getUniqueId()] = Canvas(out)
            // Negative origins fall back to 0 and DEFAULT_PADDING, and the crop is limited to the
            // source bitmap.
            val x = if (rect.left >= 0f) rect.left.toInt() else 0
            val y = if (top >= 0f) top.toInt() else BaseTextComponent.DEFAULT_PADDING
            val w = min(sourceBitmap.width - x, rect.width().toInt())
            val h = min(sourceBitmap.height - y, (lineCount * lineHeight).toInt())
            val dummy = Bitmap.createBitmap(sourceBitmap, x, y, w, h)
            // One slice per text line; lines lying fully above the visible area or below the crop
            // get no slice.
            for (i in 0 until lineCount) {
                if ((top >= 0 || (i + 1) * lineHeight + top >= 0) && (i * lineHeight).toInt() < dummy.height) {
                    slicesByComponent[textComponent.getUniqueId()]?.add(Bitmap.createBitmap(dummy, 0, (i * lineHeight).toInt(), dummy.width, min(dummy.height - (i * lineHeight).toInt(), lineHeight.toInt())))
                } else {
                    slicesByComponent[textComponent.getUniqueId()]?.add(null)
                }
            }
        }
        canvasesByComponent[textComponent.getUniqueId()]?.apply {
            save()
            // Wipes the last frame and draws the whole text; the steps below hide what is not
            // revealed yet.
            drawRect(0f, 0f , this.width.toFloat(), this.height.toFloat(), clearPaint)
            textComponent.draw(this)
            textComponent.isBold = isBoldBackup
            textComponent.isDecorationVisible = isDecorationVisibleBackup
            drawRect(0f, top + (frame * lineHeight), rect.right, top + (frame * lineHeight) + lineHeight, clearPaint)
            slicesByComponent[textComponent.getUniqueId()]?.get(frame)?.let {
                // The slice starts one line below its band and rises into place as the fraction
                // goes from 0 to 1. Example: top 10, lineHeight 40, frame 1 and fraction 0.5 give
                // y = 10 + 80 - 20 = 70.
                drawBitmap(it, rect.left, top + (lineHeight * (frame + 1)) - (progressFraction(frame * step, if (frame == lineCount - 1) 1f else (frame * step) + step, progress) * lineHeight), null)
            }
            // Clears all lines after the current one, which also trims any part of the rising
            // slice that is still below its band.
            drawRect(0f, bottom - ((lineCount - 1 - frame) * lineHeight), rect.right, bottom + lineHeight, clearPaint)
            bitmapsByComponent[textComponent.getUniqueId()]?.let {
                canvas.drawBitmap(it, 0f, 0f, null)
            }
            restore()
        }

        textComponent.isBold = isBoldBackup
        textComponent.isDecorationVisible = isDecorationVisibleBackup
        if (angle != 0f) {
            textComponent.leading = angle
        }

        canvas.restore()
    }

    override fun getDuration(): Int = 1800

    override fun getTitle(context: Context): String =
        context.getString(R.string.label_text_reveal)
}
