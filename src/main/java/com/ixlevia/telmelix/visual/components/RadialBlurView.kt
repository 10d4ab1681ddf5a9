/*
 * Photo view that, in MODE_SCALE, draws a circle marking the centre of a radial blur, which the
 * user drags within the padded bounds. Touches move and clamp the centre, and on release the
 * position is reported to the PositionListener as fractions of the bounds; setCenterFraction maps
 * such fractions back to pixels. applyParams hands a centre and amount to a lazily created
 * ProcessingThread whose result replaces the filtered layer and then fires
 * AlgorithmFinishedListener. The cookie snapshots undo history, params and mask transform.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import java.util.Vector

class RadialBlurView(context: Context, attrs: AttributeSet?) : MainOperationsPhotoView(context, attrs) {
    private val bounds = Rect()

    private val center = PointF()

    /**
     * Circle radius in pixels, read from a dimension resource at construction.
     */
    private val radius: Float

    /**
     * Holds x, y and amount from the latest applyParams; this same array is offered to the
     * processing thread and passed to each cookie.
     */
    private val params = FloatArray(3)

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.main_color_70)
        style = Paint.Style.FILL
        strokeWidth = 1f
    }
    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
    }

    private var positionListener: PositionListener? = null
    private var finishedListener: AlgorithmFinishedListener? = null

    var listener: PositionListener?
        get() = positionListener
        set(value) {
            positionListener = value
        }

    var algorithmFinishedListener: AlgorithmFinishedListener?
        get() = finishedListener
        set(value) {
            finishedListener = value
        }

    private var blurAlgorithm: ProcessingThread<FloatArray>? = null

    /**
     * Built fresh on each read. Scale is stored relative to baseScale and offsets as fractions of
     * the mask size, so a scale of 1.5 with baseScale 0.5 saves 3.
     */
    val cookie: MaskAlgorithmCookie
        get() {
            // Copies the undo history so later edits do not change this cookie's list.
            val result = Vector(undoHistory)
            val cookie = MaskAlgorithmCookie(result, -32, staticMaskId, params)
            cookie.setMaskScale(maskTransform.scale / baseScale)
            cookie.offsetX = maskTransform.offsetX / maskWidth
            cookie.offsetY = maskTransform.offsetY / maskHeight
            cookie.setFlipV(maskTransform.flipV)
            cookie.setFlipH(maskTransform.flipH)
            cookie.setMaskInverted(isStaticMaskInverted)
            cookie.setMaskOpacity(filterPaint.alpha)

            return cookie
        }

    init {
        radius = resources.getDimension(R.dimen.radial_blur_radius)
    }

    override fun initialize() {
        super.initialize()

        // Starts in MODE_SCALE with preview on, so the circle is drawn and touches move it right
        // away.
        mode = Mode.MODE_SCALE
        previewMode = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Only the position listener is cleared; algorithmFinishedListener stays set.
        listener = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The circle is drawn only in MODE_SCALE; the blurred pass underneath gives a soft halo
        // around the tinted fill.
        if (mode != Mode.MODE_SCALE) return

        // Clipping to bounds keeps the circle out of the padding when the centre sits at an edge.
        canvas.clipRect(bounds)
        canvas.drawCircle(center.x, center.y, radius, blurPaint)
        canvas.drawCircle(center.x, center.y, radius, circlePaint)
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // Bounds follow layout, and the centre is reset to their middle on every layout change.
        updateBounds()
    }

    private fun updateBounds() {
        bounds.set(paddingX, paddingY, width - paddingX, height - paddingY)
        center.set(bounds.centerX().toFloat(), bounds.centerY().toFloat())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mode == Mode.MODE_SCALE) {
            when (event.action) {
                // The centre tracks DOWN and MOVE, but the listener hears only the final UP
                // position. Example: bounds from 20 to 520 with the centre at 270 report 0.5.
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    setCenter(event.x, event.y)
                    if (event.action == MotionEvent.ACTION_UP) {
                        listener?.onPositionChanged(
                            (center.x - bounds.left) / bounds.width(),
                            (center.y - bounds.top) / bounds.height()
                        )
                    }
                    invalidate()
                }
            }
        }
        // The event still reaches the superclass after the centre moves.
        return super.onTouchEvent(event)
    }

    private fun setCenter(x: Float, y: Float) {
        center.set(x, y)
        // Clamps each axis to the bounds; with left at 20, a touch at x 5 puts the centre at 20.
        if (center.x < bounds.left) center.x = bounds.left.toFloat()
        else if (center.x > bounds.right) {
            center.x = bounds.right.toFloat()
        }
        if (center.y < bounds.top) center.y = bounds.top.toFloat()
        else if (center.y > bounds.bottom) {
            center.y = bounds.bottom.toFloat()
        }
    }

    fun applyParams(x: Float, y: Float, amount: Float) {
        // Created on first use and reused by later calls.
        if (blurAlgorithm == null) {
            blurAlgorithm = ProcessingThread(ProcessingThread.ResultListener { pixels, w, h ->
                updateFilteredLayer(pixels, w, h)
                finishedListener?.onFinished()
            }, -32)
        }
        this.params[0] = x
        this.params[1] = y
        this.params[2] = amount
        // Offers the shared params array itself rather than a copy.
        blurAlgorithm!!.offerInput(this.params)
    }

    override fun setMode(mode: Mode) {
        super.setMode(mode)
        // Entering MODE_SCALE resets the zoom to baseScale.
        if (mode == Mode.MODE_SCALE) setScale(baseScale, true)
    }

    fun setCenterFraction(fractionX: Float, fractionY: Float) {
        // Inverse of the fraction reported on UP, without clamping, so fractions outside 0 to 1
        // place the centre outside the bounds.
        val cx = bounds.left + bounds.width() * fractionX
        val cy = bounds.top + bounds.height() * fractionY
        center.set(cx, cy)
        invalidate()
    }

    fun interface AlgorithmFinishedListener {
        fun onFinished()
    }

    fun interface PositionListener {
        fun onPositionChanged(xFraction: Float, yFraction: Float)
    }
}
