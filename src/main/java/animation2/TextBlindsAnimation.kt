/*
 * Animates a text component by drawing it into a per-component offscreen bitmap and then erasing
 * part of each text line, so lines appear one after another, top line first, each growing upward
 * from its bottom edge. The offscreen canvas and bitmap are kept in maps keyed by the component's
 * unique id and survive between frames, so all frames of one component share them. The component's
 * rotation and visibility are changed for the duration of drawText and put back before it returns.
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
import java.util.UUID

object TextBlindsAnimation : AnimationEffect2 {

    /**
     * CLEAR mode sets every covered pixel to fully transparent; it is used both to wipe the last
     * frame and to hide the parts of lines not yet revealed.
     */
    private val clearPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Gives the linear position of time within start..end: start 0.25, end 0.5 and time 0.3 give
     * 0.2. It is 1 from end onward and below zero before start, which only makes the erased band
     * reach further down.
     */
    private fun getSegmentProgress(start: Float, end: Float, time: Float): Float {
        val progress = when {
            time >= end -> 1f
            else -> 1f / (end - start) * (time - start)
        }
        return progress
    }

    /**
     * Offscreen canvas and bitmap per component id, created at progress 0 or on the first frame
     * without one, and reused by later frames.
     */
    private var canvases: MutableMap<UUID, Canvas> = mutableMapOf()
    private var bitmaps: MutableMap<UUID, Bitmap> = mutableMapOf()

    override fun getTitle(context: Context): String {
        return context.getString(R.string.text_blinds)
    }

    /**
     * Draws nothing; this effect renders through drawText.
     */
    override fun drawFrame(
        animationBitmap: Bitmap,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        paint: Paint?
    ) {
    }

    override fun drawMask(
        mask: Bitmap,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        paint: Paint
    ) {
        canvas.drawBitmap(mask, 0f, 0f, paint)
    }

    override fun drawText(
        textComponent: EditorTextComponent,
        progress: Float,
        canvas: Canvas,
        rectF: RectF,
        bitmap: Bitmap?
    ) {
        canvas.save()
        // Rotation is moved from the component onto the canvas, about the component center, and
        // zeroed, so the text is drawn upright into the offscreen bitmap and is rotated only when
        // that bitmap lands on the canvas.
        val angle = if (textComponent.getRotation() != 0f) {
            val angle = textComponent.getRotation()
            canvas.rotate(angle, textComponent.getCenterX(), textComponent.getCenterY())
            textComponent.setRotation(0f)
            angle
        } else {
            0f
        }
        val isVisible = textComponent.isVisible()
        // At progress 1 visibility is left as it was; in every case the saved value is written
        // back after drawing.
        if (progress != 1f) {
            textComponent.setVisible(false)
        }
        // The first frame, or any frame with no offscreen bitmap yet, allocates it, sized like the
        // supplied bitmap or, without one, like the component.
        if (progress == 0f || canvases[textComponent.getUniqueId()] == null) {
            val b =
                if (bitmap == null) Bitmap.createBitmap(
                    textComponent.getWidth(),
                    textComponent.getHeight(),
                    Bitmap.Config.ARGB_8888
                ) else bitmap
            bitmaps[textComponent.getUniqueId()] = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888)
            canvases[textComponent.getUniqueId()] = Canvas(bitmaps[textComponent.getUniqueId()]!!)
        }
        val blindCanvas = canvases[textComponent.getUniqueId()]
        blindCanvas?.let {
            blindCanvas.save()
            // Wipes the previous frame's content before the text is redrawn.
            blindCanvas.drawRect(
                0f,
                0f,
                blindCanvas.width.toFloat(),
                blindCanvas.height.toFloat(),
                clearPaint
            )
            textComponent.draw(blindCanvas)
            textComponent.setVisible(isVisible)
            val isTextPath = textComponent.getTextPathDetails().getTextPath() != null
            val lineCount = if (isTextPath) 1 else textComponent.getLineCount()
            val top = if (isTextPath) rectF.top else textComponent.getTop().toFloat()
            val lineHeight = if (isTextPath) rectF.height() else textComponent.getLineHeight()
            val segmentDuration = 1f / lineCount
            // Clear each line from the bottom up as its share of the progress advances
            for (i in 0 until lineCount) {
                val segmentStart = segmentDuration * i
                // The last line ends at exactly 1, so rounding in segmentStart + segmentDuration
                // cannot leave it partly erased at progress 1.
                blindCanvas.drawRect(
                    0f,
                    top.toFloat() + i * lineHeight,
                    rectF.right,
                    top + (i + 1) * lineHeight - getSegmentProgress(
                        segmentStart,
                        if (i == lineCount - 1) 1f else segmentStart + segmentDuration,
                        progress
                    ) * lineHeight,
                    clearPaint
                )
            }
            val bm = bitmaps[textComponent.getUniqueId()]
            bm?.let {
                canvas.drawBitmap(bm, 0f, 0f, null)
            }
            blindCanvas.restore()
        }

        if (angle != 0f) {
            textComponent.setRotation(angle)
        }
        canvas.restore()
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
