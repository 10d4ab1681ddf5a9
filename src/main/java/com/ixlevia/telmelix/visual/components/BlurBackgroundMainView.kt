package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.content.ContextCompat
import com.ixlevia.telmelix.R

/**
 * Blur-background preview: the blurred photo fills a frame of the photo's aspect ratio, centred in
 * the view, and the sharp cut-out of the subject is drawn over it at its bounds in the photo. A drag
 * pans and a pinch zooms the picture; the listener hears of each finished gesture.
 */
class BlurBackgroundMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var foreground: Bitmap? = null
    private var background: Bitmap? = null
    private val foregroundBounds = Rect()
    private var aspectRatio = 1f
    private var drawControls = true
    private var transformListener: OnTransformChangedListener? = null

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val controlsPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
        color = ContextCompat.getColor(context, R.color.main_color_70)
    }

    /** Pan and zoom of the user, applied over the fitted frame. */
    private val userMatrix = Matrix()
    private val frame = RectF()
    private val target = RectF()
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            userMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            invalidate()
            return true
        }
    })

    fun setDrawControls(drawControls: Boolean) {
        this.drawControls = drawControls
        invalidate()
    }

    /** Width over height of the photo. */
    fun setAspectRatio(aspectRatio: Float) {
        this.aspectRatio = aspectRatio
        invalidate()
    }

    fun setForeground(bitmap: Bitmap) {
        foreground = bitmap
        invalidate()
    }

    /** Where the foreground stands, in pixels of the background bitmap. */
    fun setForegroundBounds(bounds: Rect) {
        foregroundBounds.set(bounds)
        invalidate()
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        background = bitmap
        invalidate()
    }

    fun setOnTransformChangedListener(listener: OnTransformChangedListener?) {
        transformListener = listener
    }

    private fun updateFrame() {
        val w = width.toFloat()
        val h = height.toFloat()
        // The largest rect of the photo's ratio that fits the view, centred.
        if (w / h > aspectRatio) {
            val fw = h * aspectRatio
            frame.set((w - fw) / 2, 0f, (w + fw) / 2, h)
        } else {
            val fh = w / aspectRatio
            frame.set(0f, (h - fh) / 2, w, (h + fh) / 2)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        updateFrame()

        val saveCount = canvas.save()
        canvas.concat(userMatrix)
        background?.let { canvas.drawBitmap(it, null, frame, bitmapPaint) }
        foreground?.let { fg ->
            // Without bounds (or before the background exists) the foreground fills the frame.
            val bg = background
            if (bg == null || foregroundBounds.isEmpty) {
                target.set(frame)
            } else {
                val sx = frame.width() / bg.width
                val sy = frame.height() / bg.height
                target.set(
                    frame.left + foregroundBounds.left * sx,
                    frame.top + foregroundBounds.top * sy,
                    frame.left + foregroundBounds.right * sx,
                    frame.top + foregroundBounds.bottom * sy
                )
            }
            canvas.drawBitmap(fg, null, target, bitmapPaint)
            if (drawControls) canvas.drawRect(target, controlsPaint)
        }
        canvas.restoreToCount(saveCount)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && !scaleDetector.isInProgress) {
                userMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                invalidate()
            }

            // The finger left after a pinch: the drag goes on from where it stays.
            MotionEvent.ACTION_POINTER_UP -> {
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }

            MotionEvent.ACTION_UP -> transformListener?.onTransformChanged()
        }
        return true
    }

    fun interface OnTransformChangedListener {
        fun onTransformChanged()
    }
}
