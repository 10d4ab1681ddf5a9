/*
 * Builds a growing set of character indices per text component and passes it to
 * setCharacterPositions before each draw. The set is reset at progress 0, and indices are added
 * from the end of the text downwards as progress rises. The entry is dropped once progress reaches
 * 1.
 */
package animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.math.roundFloatToInt
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.ui.animation.AnimationEffect2
import java.util.UUID

object TypewriterAnimation : AnimationEffect2 {
    /**
     * Keyed by getUniqueId(); every stored index maps to 0.
     */
    private val positionsByText = mutableMapOf<UUID, LinkedHashMap<Int, Int>>()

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
        val frameSize = 1f / textComponent.getText().length
        if (progress == 0f) positionsByText[textComponent.getUniqueId()] = LinkedHashMap()
        // Null if the run did not start at progress 0; the puts are then skipped and null is
        // passed on.
        val positions = positionsByText[textComponent.getUniqueId()]

        // The index counts down from the text length: for 10 characters at progress 0.5, (1 - 0.5)
        // / 0.1 gives 5.
        val currentIndex = roundFloatToInt((1f - progress) / frameSize)
        val total = positions?.size ?: 0
        // When index plus stored count equals length - 1, only that index is added; otherwise
        // every index from currentIndex up to length - total is filled in, so skipped indices
        // catch up.
        if (currentIndex + total == textComponent.getText().length - 1) {
            positions?.put(currentIndex, 0)
        } else {
            val max = textComponent.getText().length - total
            if (currentIndex <= max) {
                for (i in currentIndex..max) {
                    positions?.put(i, 0)
                }
            }
        }

        textComponent.setCharacterPositions(positions, true)
        textComponent.draw(canvas)
        textComponent.onFrameDrawn()

        if (progress >= 1f) positionsByText.remove(textComponent.getUniqueId())
    }

    fun getDelay(): Int = 1800

    fun getSteps(): Int = 100

    override fun getDuration(): Int = (getDelay() + getSteps()) / 2

    override fun getTitle(context: Context) = context.getString(R.string.typewriterAnimationTitle)
}
