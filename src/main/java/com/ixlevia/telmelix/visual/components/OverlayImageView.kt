/*
 * Draws up to three bitmaps into one offscreen layer: the overlay first, then the mask trims it so
 * the overlay survives only where mask pixels are opaque, then the image is drawn behind whatever
 * remains. All three are stretched to fill `layout`, the view's own bounds set in onLayout. Each
 * setter stores its bitmap and requests a redraw, so callers may change them in any order.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Draws an overlay bitmap, then masks it and draws the image behind it.
 */
open class OverlayImageView(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    protected var image: Bitmap? = null
    protected var overlay: Bitmap? = null
    protected var mask: Bitmap? = null

    /**
     * Source region of the mask bitmap used for drawing; it is all zero after clear().
     */
    private val maskRect = Rect()

    protected val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val layout = Rect()

    init {
        // DST_IN multiplies the layer's existing alpha by the mask's alpha, cutting the overlay to
        // the mask shape.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_OVER paints the image only where the layer is still transparent, so it shows through
        // the masked-out parts.
        imagePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
    }

    fun clear() {
        updateImage(null)
        updateOverlay(null)
        setMaskWithBounds(null, 0, 0, 0, 0)
    }

    /**
     * The mask is not checked, so content can be reported without one.
     */
    fun hasContent() = image != null && overlay != null

    fun updateImage(image: Bitmap?) {
        this.image = image
        // A redraw is already pending, so another invalidate() would add nothing.
        if (!isDirty) {
            invalidate()
        }
    }

    fun applyMask(mask: Bitmap) {
        setMaskWithBounds(mask, 0, 0, mask.width, mask.height)
    }

    fun setMaskWithBounds(mask: Bitmap?, left: Int, top: Int, right: Int, bottom: Int) {
        this.mask = mask
        this.maskRect.left = left
        this.maskRect.top = top
        this.maskRect.right = right
        this.maskRect.bottom = bottom
        if (!isDirty) {
            invalidate()
        }
    }

    fun updateOverlay(overlay: Bitmap?) {
        this.overlay = overlay
        if (!isDirty) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The blend modes need their own layer; otherwise DST_IN and DST_OVER would act on the
        // window's existing pixels too.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        overlay?.let { canvas.drawBitmap(it, null, layout, overlayPaint) }
        // With no mask, the overlay is drawn unclipped.
        mask?.let { canvas.drawBitmap(it, maskRect, layout, maskPaint) }
        image?.let { canvas.drawBitmap(it, null, layout, imagePaint) }
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        layout.left = 0
        layout.top = 0
        // Local coordinates: left 40 and right 240 give a width of 200 starting at 0.
        layout.right = right - left
        layout.bottom = bottom - top
    }
}
