/*
 * Plays a text effect in which the lines vanish one at a time from the bottom up, each sliding
 * down out of its own band before the next one starts. drawText does all the work. At progress 0
 * it slices the mask bitmap into per-line bitmaps and allocates a full-size scratch bitmap and
 * canvas, storing them in maps keyed by the component's uniqueId. Every later frame redraws the
 * component onto that scratch bitmap, erases finished lines, redraws the current line shifted
 * downward and copies the result to the target canvas. Until a progress-0 frame has run for a
 * uniqueId, nothing is drawn for it; drawFrame does nothing and drawMask draws the mask unchanged.
 */
package animation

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

object LineByLineTextAnimation : AnimationEffect2 {
    fun mainDuration() = 1800

    override fun getTitle(context: Context) = context.getString(R.string.line_by_line)

    override fun drawFrame(
        animationBitmap: Bitmap,
        scale: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint?
    ) {
    }

    // Fraction of [start, end) already passed at current; 0 once end is reached
    private fun progress(start: Float, end: Float, current: Float): Float {
        // For example, start 0.25, end 0.5 and current 0.375 give 0.5.
        return if (current >= end) 0f else (current - start) * (1f / (end - start))
    }

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        paint: Paint
    ) {
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private var lineBitmaps: MutableMap<UUID, MutableList<Bitmap?>> = mutableMapOf()
    private var lineCanvases: MutableMap<UUID, Canvas> = mutableMapOf()
    private var fullBitmaps: MutableMap<UUID, Bitmap> = mutableMapOf()

    override fun drawText(
        textComponent: EditorTextComponent,
        progress: Float,
        canvas: Canvas,
        bounds: RectF,
        mask: Bitmap?
    ) {
        canvas.save()
        // The rotation is moved onto the canvas: it is turned about the component's centre, and
        // the component's angle is zeroed until the end of the method, where it is put back.
        val angle = if (textComponent.angle == 0f) {
            0f
        } else {
            textComponent.angle.also {
                canvas.rotate(it, textComponent.centerX, textComponent.centerY)
                textComponent.angle = 0f
            }
        }
        // Text on a path counts as one line spanning bounds. Otherwise the geometry comes from the
        // component's top, bottom and line count, and a negative top or bottom makes borderWidth
        // the line height.
        val isTextOnPath = textComponent.textPathDetails.path != null
        val linesCount = if (isTextOnPath) 1 else textComponent.lineCount
        val lineHeight =
            if (isTextOnPath) bounds.height() else if (textComponent.top < 0 || textComponent.bottom < 0) textComponent.borderWidth.toFloat() else (textComponent.bottom - textComponent.top).toFloat() / linesCount
        val top = if (isTextOnPath) bounds.top else textComponent.top.toFloat()
        val bottom = if (isTextOnPath) bounds.bottom else textComponent.bottom.toFloat()
        val width = if (isTextOnPath) bounds.width() else textComponent.minWidth
        val height = if (isTextOnPath) bounds.height() else textComponent.minHeight
        val lineProgress = 1f / linesCount
        // Lines get equal shares of progress, counted from the bottom. With 3 lines, progress 0.5
        // gives 0.5 / 0.333 = 1, the second line from the bottom; progress 1 would give 3, so it
        // is clamped to the last index.
        val currentLine = (progress / lineProgress).toInt().let {
            if (it < linesCount) it else linesCount - 1
        }
        // The incoming rendering flag is kept so it can be restored after drawing; it is forced
        // false for every frame except progress 1.
        var isRendering = textComponent.isRendering
        if (progress != 1f) {
            textComponent.isRendering = false
        }
        if (progress == 0f) {
            // Cut the rendered text into one bitmap per line, bottom line first
            lineBitmaps[textComponent.uniqueId]?.clear()
            lineBitmaps[textComponent.uniqueId] = mutableListOf()
            // With no mask, a blank bitmap of the component's minimum size is used, so every slice
            // is transparent.
            val nonNullMask =
                mask ?: Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
            fullBitmaps[textComponent.uniqueId] = Bitmap.createBitmap(
                nonNullMask.width, nonNullMask.height,
                Bitmap.Config.ARGB_8888
            )
            lineCanvases[textComponent.uniqueId] =
                Canvas(fullBitmaps[textComponent.uniqueId]!!)
            // A negative bounds left becomes 0 and a negative top becomes DEFAULT_PADDING. The
            // crop size is limited to what remains of the mask past that origin.
            val startX = if (bounds.left >= 0) bounds.left.toInt() else 0
            val startY =
                if (top >= 0) top.toInt() else BaseTextComponent.DEFAULT_PADDING
            val croppedBitmap = Bitmap.createBitmap(
                nonNullMask,
                startX,
                startY,
                min(nonNullMask.width - startX, bounds.width().toInt()),
                min(nonNullMask.height - startY, (linesCount * lineHeight).toInt())
            )
            for (i in 0 until linesCount) {
                // Slice offsets are relative to the crop, with line i starting i line heights
                // down.
                val fullTop = i * lineHeight
                val fullBottom = (i + 1) * lineHeight
                // Lines lying wholly above y = 0 or below the cropped bitmap get a null slot, so
                // indices still match line numbers.
                if (top < 0 && fullBottom + top < 0 || fullTop.toInt() >= croppedBitmap.height) {
                    lineBitmaps[textComponent.uniqueId]?.add(null)
                    continue
                }
                lineBitmaps[textComponent.uniqueId]?.add(
                    Bitmap.createBitmap(
                        croppedBitmap, 0, fullTop.toInt(), croppedBitmap.width,
                        min(
                            croppedBitmap.height - fullTop.toInt(),
                            lineHeight.toInt()
                        )
                    )
                )
            }
            // After reversing, index 0 holds the bottom line, matching currentLine, which counts
            // from the bottom.
            lineBitmaps[textComponent.uniqueId]?.reverse()
        }

        val lineCanvas = lineCanvases[textComponent.uniqueId]
        if (lineCanvas != null) {
            lineCanvas.save()
            // Wipes the whole scratch bitmap so pixels from the previous frame are gone before the
            // component is drawn again.
            lineCanvas.drawRect(
                0f,
                0f,
                lineCanvas.width.toFloat(),
                lineCanvas.height.toFloat(),
                clearPaint
            )

            textComponent.draw(lineCanvas)
            textComponent.isRendering = isRendering
            val lineProgressStart = currentLine * lineProgress
            val lineProgressEnd =
                if (currentLine == linesCount - 1) 1f else lineProgressStart + lineProgress

            // Erases the current line's band, measured up from bottom, so only the moving slice
            // drawn next shows there.
            lineCanvas.drawRect(
                0f,
                bottom - lineHeight - currentLine * lineHeight,
                bounds.right,
                bottom - currentLine * lineHeight,
                clearPaint
            )
            // The slice starts in its own band and moves down by lineHeight times the line's own
            // fraction. In the 3-line example at progress 0.5, that fraction is (0.5 - 0.333) * 3
            // = 0.5, so it sits half a line low. A null slot draws nothing.
            lineBitmaps[textComponent.uniqueId]?.get(currentLine)?.let {
                lineCanvas.drawBitmap(
                    it,
                    bounds.left,
                    bottom - lineHeight - currentLine * lineHeight + lineHeight * progress(
                        lineProgressStart,
                        lineProgressEnd,
                        progress
                    ),
                    null
                )
            }
            // Clears from the current band's lower edge to one line below bottom. This hides every
            // finished line beneath it and the part of the slice that has slid past its band.
            lineCanvas.drawRect(
                0f, bottom - currentLine * lineHeight, bounds.right,
                bottom + lineHeight, clearPaint
            )
            val fullBitmap = fullBitmaps[textComponent.uniqueId]
            // The scratch bitmap is drawn at the canvas origin, under the rotation applied above.
            fullBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            lineCanvas.restore()
        }

        // Restores the flag and angle taken off the component at the start.
        textComponent.isRendering = isRendering
        if (angle != 0f) textComponent.angle = angle

        canvas.restore()
    }

    fun tailDuration() = 100

    /**
     * Integer half of 1800 + 100, which is 950.
     */
    override fun getDuration() = (mainDuration() + tailDuration()) / 2
}
