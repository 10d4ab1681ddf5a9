/*
 * Reveals an overlay image over a base image on the right-hand side of a movable split, with a
 * white divider drawn at the split. updateOverlay stores the split fraction and alpha, keeps an
 * alpha-only mask sized to the layout and refills it, and onDraw draws the divider over the base
 * view's output.
 */
package com.ixlevia.telmelix.visual.components.presets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet

import com.ixlevia.telmelix.visual.components.OverlayImageView

class PresetOverlayImageView : OverlayImageView {
    private var splitPosition = -1f
    /**
     * Both fields start at -1, so the first updateOverlay call with real values always passes the
     * change check.
     */
    private var overlayAlpha = -1f

    private val lineWidth = 6f
    private val blurRadius = 2f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = lineWidth
        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER)
    }

    private var maskCanvas: Canvas? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Fills the right part of the mask (splitPosition of its width) with the given alpha
     * and redraws the view.
     */
    fun updateOverlay(splitPosition: Float, overlayAlpha: Float) {
        if (!imageAndOverlayExists()) return
        if (this.splitPosition != splitPosition || this.overlayAlpha != overlayAlpha) {
            this.splitPosition = splitPosition
            this.overlayAlpha = overlayAlpha

            if (maskNeedToBeUpdated()) {
                // ALPHA_8 stores only coverage. Creation waits for a non-empty layout, because
                // createBitmap rejects zero sizes.
                val bitmap = Bitmap.createBitmap(layout.width(), layout.height(), Bitmap.Config.ALPHA_8)
                applyMask(bitmap)
                maskCanvas = Canvas(mask!!)
            }

            maskCanvas?.let { mColorCanvas ->
                mColorCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY)
                fillPaint.alpha = (overlayAlpha * 255).toInt()
                // For example, a width of 1000 and a splitPosition of 0.3 give a startX of 700, so
                // columns 700 to 1000 are filled at overlayAlpha * 255 (127 for 0.5).
                val startX = mColorCanvas.width.toFloat() - mColorCanvas.width.toFloat() * splitPosition
                mColorCanvas.drawRect(startX, 0f, mColorCanvas.width.toFloat(), mColorCanvas.height.toFloat(), fillPaint)
            }
            // Invalidate is skipped when a redraw is already pending.
            if (!isDirty) {
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!imageAndOverlayExists()) return

        // A split of 0 maps to x = width and a split of 1 maps to x = -lineWidth, just off the
        // left edge. For example, a width of 1000 and a split of 0.3 give 1006 * 0.7 - 6 = 698.2.
        val lineX = (width + lineWidth) * (1f - splitPosition) - lineWidth

        canvas.drawLine(lineX, 0f, lineX, height.toFloat(), linePaint)
    }

    private fun imageAndOverlayExists(): Boolean {
        return image != null && overlay != null
    }

    private fun maskNeedToBeUpdated(): Boolean {
        return maskNotYetInitialized() || layoutChanged()
    }

    private fun layoutChanged(): Boolean {
        return mask?.let {
            it.width != layout.width() || it.height != layout.height()
        } ?: false
    }

    private fun maskNotYetInitialized(): Boolean {
        return mask == null && !layout.isEmpty
    }
}
