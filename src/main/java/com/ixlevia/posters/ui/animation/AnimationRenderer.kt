package com.ixlevia.posters.ui.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import kotlin.math.max

/**
 * Draws one frame of a layer's animation. The layer's content is drawn into a bitmap the size of
 * the target canvas, at its place on the page, and the effect of the animation draws that bitmap
 * for the frame's progress into the layer's bounds. A multi-part animation runs its entry effect
 * over progress 0..0.5 and its exit effect over 0.5..1, each part from 0 to 1.
 */
object AnimationRenderer {

    /**
     * The bitmap that content is drawn into, shared by all layers and kept between frames while
     * the canvas size stays the same.
     */
    private var cachedBitmap: Bitmap? = null

    @JvmStatic
    fun getCachedBitmap(): Bitmap? = cachedBitmap

    @JvmStatic
    fun setCachedBitmap(bitmap: Bitmap?) {
        cachedBitmap = bitmap
    }

    /**
     * Draws the content given by customRenderer animated at progress.
     */
    @JvmStatic
    fun render(animation: Animation, progress: Float, canvas: Canvas, bounds: RectF, customRenderer: (Canvas) -> Unit) {
        val bitmap = obtainBitmap(canvas.width, canvas.height)
        customRenderer(Canvas(bitmap))
        drawFrame(animation, progress, canvas, bounds, bitmap)
    }

    /**
     * Draws the content at the animation's progress, into the layer's own bitmap when it has one
     * (it is cleared first), else into the shared one.
     */
    @JvmStatic
    fun draw(animation: Animation, canvas: Canvas, bounds: RectF, bitmap: Bitmap?, customRenderer: (Canvas) -> Unit) {
        if (bitmap == null || bitmap.isRecycled) {
            render(animation, animation.progress, canvas, bounds, customRenderer)
            return
        }
        bitmap.eraseColor(Color.TRANSPARENT)
        customRenderer(Canvas(bitmap))
        drawFrame(animation, animation.progress, canvas, bounds, bitmap)
    }

    /**
     * As [draw], but a text effect that animates letters or lines draws the text component itself.
     */
    @JvmStatic
    fun draw(
        animation: Animation,
        canvas: Canvas,
        bounds: RectF,
        bitmap: Bitmap?,
        textComponent: EditorTextComponent?,
        customRenderer: (Canvas) -> Unit
    ) {
        val effect = currentEffect(animation)
        if (textComponent != null && effect is AnimationEffect2) {
            effect.drawText(textComponent, partProgress(animation, animation.progress), canvas, bounds, bitmap)
        } else {
            draw(animation, canvas, bounds, bitmap, customRenderer)
        }
    }

    /**
     * Draws a frame from content already drawn into bitmap; a text effect draws the text
     * component instead. Nothing is drawn without either.
     */
    @JvmStatic
    fun drawFrame(animation: Animation, canvas: Canvas, bounds: RectF, bitmap: Bitmap?, textComponent: EditorTextComponent?) {
        val effect = currentEffect(animation)
        if (textComponent != null && effect is AnimationEffect2) {
            effect.drawText(textComponent, partProgress(animation, animation.progress), canvas, bounds, bitmap)
        } else if (bitmap != null && !bitmap.isRecycled) {
            drawFrame(animation, animation.progress, canvas, bounds, bitmap)
        }
    }

    private fun drawFrame(animation: Animation, progress: Float, canvas: Canvas, bounds: RectF, bitmap: Bitmap) {
        currentEffect(animation, progress).drawFrame(bitmap, partProgress(animation, progress), canvas, bounds, null)
    }

    private fun currentEffect(animation: Animation, progress: Float = animation.progress): AnimationEffect =
        if (animation.isSupportMultiAnimation) {
            (if (progress <= .5f) animation.startAnimationType else animation.endAnimationType).effect
        } else {
            animation.effect
        }

    // Example: a multi-part animation at progress 0.75 is its exit effect at 0.5.
    private fun partProgress(animation: Animation, progress: Float): Float =
        if (animation.isSupportMultiAnimation) {
            if (progress <= .5f) progress * 2 else (progress - .5f) * 2
        } else {
            progress
        }

    private fun obtainBitmap(width: Int, height: Int): Bitmap {
        val bitmap = cachedBitmap
        if (bitmap != null && !bitmap.isRecycled && bitmap.width == max(1, width) && bitmap.height == max(1, height)) {
            bitmap.eraseColor(Color.TRANSPARENT)
            return bitmap
        }
        return Bitmap.createBitmap(max(1, width), max(1, height), Bitmap.Config.ARGB_8888).also { cachedBitmap = it }
    }
}
