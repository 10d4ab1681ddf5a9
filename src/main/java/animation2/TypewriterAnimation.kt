/*
 * Reveals a text component character by character. A per-component map, keyed by the component's
 * unique id, holds the indices of characters not yet reached, and each frame removes the entries
 * up to the index that matches the progress before passing the map to the component and drawing
 * it. The map is built at progress 0 and dropped once progress reaches 1.
 */
package animation2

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
     * Keyed by component id; each inner map goes from a character index to 0, in index order.
     */
    private val charMaps: MutableMap<UUID, LinkedHashMap<Int, Int>> = mutableMapOf()


    override fun getTitle(context: Context): String {
        return context.getString(R.string.typewriter)
    }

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
        val segmentDuration: Float = 1f / textComponent.getText().length
        if (progress == 0f) {
            charMaps[textComponent.getUniqueId()] = linkedMapOf()

            val charMap = charMaps[textComponent.getUniqueId()]
            for (i in textComponent.getText().indices) {
                charMap?.put(i, 0)
            }
        }
        val charMap = charMaps[textComponent.getUniqueId()]
        // This is roughly progress times the text length: a length of 10 at progress 0.35 gives
        // 3.5 before roundFloatToInt.
        val charIndex = roundFloatToInt(progress / segmentDuration)
        // Entries are removed from index 0 upward, so the removed count equals the next unremoved
        // index.
        val currentCharIndex = textComponent.getText().length - (charMap?.size ?: 0)

        val diff = charIndex - currentCharIndex

        // Drop the map entries of every character reached by the current progress
        if (diff > 0) {
            // With 2 entries already gone and charIndex 3, keys 2 and 3 are removed, leaving 6 of
            // 10.
            for (i in currentCharIndex..charIndex) {
                charMap?.remove(i)
            }
        } else if (diff == 0) {
            charMap?.remove(charIndex)
        }

        textComponent.setCharacterPositions(charMap, true)
        textComponent.draw(canvas)
        textComponent.invalidateText()
        
        if (progress >= 1f) {
            charMaps.remove(textComponent.getUniqueId())
        }
    }

    fun getFrameCount(): Int = 100
    fun getAnimationTime(): Int = 1800
    override fun getDuration(): Int = (getAnimationTime() + getFrameCount()) / 2
}
