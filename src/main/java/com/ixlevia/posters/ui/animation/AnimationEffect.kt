package com.ixlevia.posters.ui.animation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * How one animation type draws a layer: the layer's content is prerendered into animationBitmap,
 * and each frame draws it for a progress from 0 (start) to 1 (end) into the layer's bounds.
 */
interface AnimationEffect {

    /**
     * The default duration of the effect in milliseconds.
     */
    fun getDuration(): Int

    /**
     * The shortest and longest durations in milliseconds that the user can choose.
     */
    val minValue: Int
        get() = MIN_DURATION

    val maxValue: Int
        get() = MAX_DURATION

    fun getTitle(context: Context): String

    fun drawFrame(animationBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint?)

    /**
     * Draws the layer's mask for this frame; effects that don't move the mask draw it unchanged.
     */
    fun drawMask(maskBitmap: Bitmap, progress: Float, canvas: Canvas, rect: RectF, paint: Paint) {
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
    }

    companion object {
        const val MIN_DURATION = 500
        const val MAX_DURATION = 3000
    }
}
