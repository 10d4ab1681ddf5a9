/*
 * Draws a trim bar for a video timeline and turns touches on it into thumb drags or playhead
 * scrubbing. Two pin points hold the pixel positions of the left and right thumbs, and progress
 * and pin values in 0..1 are mapped onto the view width minus two thumb widths. onLayout fixes the
 * pins' vertical position and the bounds, and onDraw dims outside the selection, cuts a rounded
 * window between the thumbs and draws the playhead with its mm:ss label. onTouchEvent either moves
 * a thumb, reported to TrackingListener, or moves the playhead, reported to
 * progressControlListener. innerRect, computed in onDraw, is also what onTouchEvent uses to decide
 * whether a tap counts.
 */
package com.ixlevia.clipstudio.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.ixlevia.clipstudio.ui.activities.BasePreviewActivity
import com.ixlevia.telmelix.utils.ThemeUtils
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import app.resources.ColorRes
import app.resources.DimenRes
import app.resources.ResourceIds

class ControlsOverlay : View {

    /**
     * Receives thumb drags: started on a down that hits a thumb, changed on each move of that
     * thumb, stopped on up or cancel; during a drag the value passed is the dragged pin's value.
     */
    interface TrackingListener {
        fun onTrackingStarted(progress: Float)
        fun onTrackingChanged(progress: Float)
        fun onTrackingStopped(progress: Float)
    }

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val dimColor = Color.BLACK
    var selectionColor = Color.BLACK
    /**
     * When true, a down outside innerRect is not consumed and scrubbed progress is clamped between
     * leftPin and rightPin.
     */
    var disableOutsideClick = true
    private val bounds = Rect()
    private val selectedRect = Rect()
    private val innerRect = RectF()
    private val progressPinRect = RectF()
    private val hitRect = RectF()
    private val leftPinPoint = Point()
    private val rightPinPoint = Point()
    /**
     * The fixed template is measured instead of the live text so the label box keeps one width
     * whatever the digits are.
     */
    private val timeTemplate = "mm:ss"
    /**
     * UTC keeps any local zone offset out of the formatted elapsed time.
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    private var timeText = ""
    private val timeBounds = Rect()
    /**
     * Set by setPinPositions or by any consumed down; until then onLayout spreads the pins over
     * the full width.
     */
    private var pinsPlaced = false
    private var thumbDrawable: Drawable? = null
    private var thumbSize: Int = 0
    private var cornerRadius: Int = 0
    private var barInset: Int = 0
    private var pinWidth: Int = 0
    /**
     * A fraction of the track where 0 is drawn at x = thumbSize and 1 at width - thumbSize; each
     * set refreshes the label and redraws.
     */
    var progressControl = 0f
        set(value) {
            field = value
            updateTimeLabel()
            invalidate()
        }
    var progressControlListener: BasePreviewActivity.ProgressControlListener? = null
    private lateinit var paint: Paint
    private lateinit var paintText: Paint
    /**
     * Holds leftPinPoint or rightPinPoint itself, compared by identity, while a thumb is dragged;
     * null while scrubbing or idle.
     */
    private var draggedPin: Point? = null
    private var trackingListener: TrackingListener? = null
    private var textSize = 0f
    var duration: Long = 0L
        set(value) {
            field = value
            updateTimeLabel()
            invalidate()
        }
    /**
     * Height of the top row kept for the time label; the bar is drawn from heightTime down to the
     * bottom of the view.
     */
    var heightTime: Int = 0
    var heightTimeOffsetBottom: Int = 0
    var borderSize = 0f
    var borderSizeHalf = 0f
    var radius: Int = 0
    var bgColor: Int = 0

    constructor(context: Context) : super(context) {
        initialize(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs)
    }

    /**
     * The hit box is one thumb wide on the inner side of the pin and reaches offset above and
     * below the pin's y; with height 200 and heightTime 40, pinY is 120, offset is 80, so the box
     * spans y 40 to 200.
     */
    private fun hitTest(dot: Point, x: Float, y: Float): Boolean {
        val offset = ((bounds.height() - heightTime) / 2).toFloat()
        if (dot === leftPinPoint)
            hitRect.set(dot.x.toFloat(), dot.y - offset, dot.x + thumbSize.toFloat(), dot.y + offset)
        else if (dot === rightPinPoint)
            hitRect.set(dot.x - thumbSize.toFloat(), dot.y - offset, dot.x.toFloat(), dot.y + offset)
        return hitRect.contains(x, y)
    }

    private fun updateTimeLabel() {
        // While duration is 0 the label is not recomputed, and onDraw skips it.
        val duration = duration
        if (duration == 0L) return
        // DateFormat reads the number as milliseconds, so duration times progress is shown as
        // minutes and seconds.
        timeText = timeFormat.format(duration * progressControl)
        paintText.textSize = textSize
        paintText.getTextBounds(timeTemplate, 0, timeTemplate.length, timeBounds)
        val visualCenter = (thumbSize + progressControl * (width - 2 * thumbSize)).toInt()
        // Moves the measured box to the origin, then centres it on the playhead x and vertically
        // in the label row; width 1000, thumbSize 50 and progress 0.5 give a centre of 50 + 0.5 *
        // 900 = 500.
        timeBounds.offset(-timeBounds.left, -timeBounds.top)
        timeBounds.offset(visualCenter - timeBounds.width() / 2, (heightTime - timeBounds.height()) / 2)
        // Shifts the label back inside the view when it would run past either edge.
        if (timeBounds.left < 0)
            timeBounds.offset(-timeBounds.left, 0)
        else if (timeBounds.right > bounds.right)
            timeBounds.offset(bounds.right - timeBounds.right, 0)
    }

    /**
     * The left thumb's left edge over the track length; when the view has no width yet, the screen
     * width is used.
     */
    val leftPin: Float
        get() {
            var width = width.toFloat()
            if (width == 0f) {
                width = resources.displayMetrics.widthPixels.toFloat()
            }
            val scrollDistance = width - 2 * thumbSize
            return leftPinPoint.x / scrollDistance
        }

    /**
     * Two thumb widths are taken off so the right thumb's right edge maps back to its value: x =
     * 820 with width 1000 and thumbSize 50 gives (820 - 100) / 900 = 0.8.
     */
    val rightPin: Float
        get() {
            var width = width.toFloat()
            if (width == 0f) {
                width = resources.displayMetrics.widthPixels.toFloat()
            }
            return (rightPinPoint.x - 2 * thumbSize) / (width - 2 * thumbSize)
        }

    fun setPinPositions(leftPin: Float, rightPin: Float) {
        // Marking the pins as placed makes a later onLayout keep these x values instead of
        // resetting them to the edges.
        pinsPlaced = true
        var width = width.toFloat()
        if (width == 0f) {
            width = resources.displayMetrics.widthPixels.toFloat()
        }
        // With width 1000 and thumbSize 50, leftPin 0.2 gives x = 180, and rightPin 0.8 gives 720
        // + 100 = 820.
        val scrollDistance = width - 2 * thumbSize
        this.leftPinPoint.x = (leftPin * scrollDistance).toInt()
        this.rightPinPoint.x = (rightPin * scrollDistance).toInt() + 2 * thumbSize
        updateTimeLabel()
        invalidate()
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        this.radius = context.resources.getDimensionPixelSize(DimenRes.radius)
        this.heightTime = context.resources.getDimensionPixelSize(DimenRes.heightTime)
        this.heightTimeOffsetBottom = context.resources.getDimensionPixelSize(DimenRes.heightTimeOffsetBottom)
        this.borderSize = context.resources.getDimensionPixelSize(DimenRes.borderSize).toFloat()
        this.textSize = context.resources.getDimensionPixelSize(DimenRes.textSize).toFloat()
        this.cornerRadius = context.resources.getDimensionPixelSize(DimenRes.cornerRadius).toFloat().toInt()
        this.barInset = context.resources.getDimensionPixelSize(DimenRes.barInset).toFloat().toInt()
        this.pinWidth = context.resources.getDimensionPixelSize(DimenRes.pinWidth)
        this.borderSizeHalf = this.borderSize * 0.5f
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = borderSize
        paintText = Paint(Paint.ANTI_ALIAS_FLAG)
        paintText.textSize = textSize
        paintText.color = Color.WHITE
        thumbDrawable = ResourcesCompat.getDrawable(context.resources, ResourceIds.thumb, context.theme)
        thumbSize = context.resources.getDimensionPixelSize(DimenRes.thumbSize)
        thumbDrawable?.setBounds(0, 0, thumbSize, thumbSize)
        bgColor = ThemeUtils.getThemeColor(context, ColorRes.bgColor)
        // A software layer gives the view its own bitmap, so the CLEAR pass in onDraw cuts a
        // transparent window into this view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Parsed as (heightTime + height) shr 1, so the pins sit at the middle of the bar below
        // the label row.
        val pinY = heightTime + (bottom - top) shr 1
        if (!pinsPlaced) {
            leftPinPoint.set(0, pinY)
            rightPinPoint.set(right - left, pinY)
        } else {
            leftPinPoint.set(leftPinPoint.x, pinY)
            rightPinPoint.set(rightPinPoint.x, pinY)
        }
        // updateTimeLabel clamps against bounds, so it is rerun once bounds change.
        bounds.set(0, 0, right - left, bottom - top)
        updateTimeLabel()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val line1 = leftPinPoint
        val line2 = rightPinPoint
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // In the left third the right pin is tested first, so pins pushed together can be pulled apart
                var leftHit = line1
                var rightHit = line2
                if (x < width / 3) {
                    leftHit = line2
                    rightHit = line1
                }
                val pinHit = when {
                    hitTest(leftHit, x, y) -> leftHit
                    hitTest(rightHit, x, y) -> rightHit
                    else -> null
                }
                if (pinHit != null) draggedPin = pinHit
                // A down is consumed when it hits a thumb, or when it lands inside innerRect or
                // disableOutsideClick is false; innerRect is empty before the first draw.
                // Returning false means the rest of the gesture is not delivered here.
                val generateCaptureFrame = pinHit != null ||
                    if (!innerRect.contains(x, y) && disableOutsideClick) {
                        false
                    } else {
                        // Inverts the drawing mapping: with width 1000 and thumbSize 50, a touch
                        // at x 500 gives 0.5.
                        progressControl = (x - thumbSize) / (width - 2 * thumbSize)
                        // Clamping to leftPin and rightPin keeps the playhead between the thumbs'
                        // inner edges, inside innerRect.
                        if (disableOutsideClick) {
                            if (progressControl > rightPin) {
                                progressControl = rightPin
                            } else if (progressControl < leftPin) {
                                progressControl = leftPin
                            }
                        }
                        progressControlListener?.onScrubStart(progressControl)
                        true
                    }
                // A thumb hit does not move progressControl, so onTrackingStarted gets the
                // playhead value from before the down.
                if (generateCaptureFrame && draggedPin != null) trackingListener?.onTrackingStarted(progressControl)
                if (generateCaptureFrame) pinsPlaced = true
                return generateCaptureFrame
            }
            MotionEvent.ACTION_MOVE -> {
                if (draggedPin != null) {
                    if (draggedPin === line1) {
                        // Centres the thumb under the finger, stops it at 0, and keeps it one
                        // pixel short of two thumb widths before the right pin so the thumbs never
                        // overlap; with the right pin at 820 and thumbSize 50 it stops at 719.
                        draggedPin!!.x = max(0, x.toInt() - thumbSize / 2)
                        if (draggedPin!!.x > line2.x - 2 * thumbSize)
                            draggedPin!!.x = line2.x - 2 * thumbSize - 1
                        // The playhead follows the dragged thumb's inner edge.
                        progressControl = leftPin
                    } else if (draggedPin === line2) {
                        // Mirror of the left case, capped at the view width.
                        draggedPin!!.x = min(width, x.toInt() + thumbSize / 2)
                        if (draggedPin!!.x < line1.x + 2 * thumbSize)
                            draggedPin!!.x = line1.x + 2 * thumbSize + 1
                        progressControl = rightPin
                    }
                    trackingListener?.onTrackingChanged(progressControl)
                } else {
                    // Scrubbing uses the same mapping and clamp as the down and is reported as an
                    // ongoing scrub.
                    val newProgress = (x - thumbSize) / (width - 2 * thumbSize)
                    progressControl = newProgress
                    if (disableOutsideClick) {
                        if (progressControl > rightPin) {
                            progressControl = rightPin
                        } else if (progressControl < leftPin) {
                            progressControl = leftPin
                        }
                    }
                    progressControlListener?.onScrubProgress(progressControl, true)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A drag ends with onTrackingStopped and returns true; a scrub ends with
                // onScrubEnd and returns false.
                return if (draggedPin != null) {
                    trackingListener?.onTrackingStopped(progressControl)
                    draggedPin = null
                    true
                } else {
                    progressControlListener?.onScrubEnd()
                    draggedPin = null
                    false
                }
            }
        }
        return false
    }

    override fun onDraw(canvas: Canvas) {
        // The selection spans the outer edges of both thumbs, below the label row.
        selectedRect.set(leftPinPoint.x, heightTime, rightPinPoint.x, height)
        paint.color = dimColor
        // The area outside the selection is dimmed with half-opaque black.
        paint.alpha = 122
        if (selectedRect.left > 0)
            canvas.drawRect(0f, heightTime.toFloat(), selectedRect.left.toFloat(), bounds.bottom.toFloat(), paint)
        if (width > selectedRect.right)
            canvas.drawRect(
                selectedRect.right.toFloat(), heightTime.toFloat(), width.toFloat(), bounds.bottom.toFloat(),
                paint
            )

        paint.color = bgColor
        paint.alpha = 255
        canvas.drawRect(selectedRect, paint)

        // CLEAR erases a rounded window between the thumbs' inner edges, so the bgColor fill shows
        // only as a frame of barInset above and below and under the thumbs.
        paint.xfermode = clearXfermode
        innerRect.set(
            leftPinPoint.x + thumbSize.toFloat(),
            heightTime + barInset.toFloat(), rightPinPoint.x + thumbSize * -1f, height - barInset.toFloat()
        )
        canvas.drawRoundRect(innerRect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        paint.xfermode = null

        paint.color = selectionColor

        // Each thumb is centred vertically on its pin's y; the left thumb extends right from its
        // pin and the right thumb extends left from its pin.
        thumbDrawable?.run {
            val left = leftPinPoint.x
            val top = leftPinPoint.y
            val right = left + thumbSize
            val bottom = top + thumbSize / 2
            setBounds(left, top - thumbSize / 2, right, bottom)
        }
        thumbDrawable?.draw(canvas)

        thumbDrawable?.run {
            val right = rightPinPoint.x
            val left = right - thumbSize
            val top = rightPinPoint.y
            val bottom = top + thumbSize / 2
            setBounds(left, top - thumbSize / 2, right, bottom)
        }
        thumbDrawable?.draw(canvas)

        paint.color = Color.WHITE
        paint.setShadowLayer(cornerRadius * 2f, 0f, 0f, Color.argb(94, 0, 0, 0))
        // Same progress-to-x mapping as updateTimeLabel; the playhead is pinWidth wide and
        // overshoots innerRect by cornerRadius at top and bottom.
        var position = progressControl * (width - 2 * thumbSize) + thumbSize
        progressPinRect.set(
            position - pinWidth / 2, innerRect.top - cornerRadius, position + pinWidth / 2,
            innerRect.bottom + cornerRadius
        )
        canvas.drawRoundRect(progressPinRect, pinWidth / 2f, pinWidth / 2f, paint)
        // Clearing the shadow keeps it off later drawing with the shared paint.
        paint.clearShadowLayer()

        if (duration != 0L) {
            // The line joins the label to 5 px above the top of the bar.
            canvas.drawLine(position, timeBounds.bottom.toFloat(), position, selectedRect.top - 5f, paintText)
            canvas.drawText(timeText, timeBounds.left.toFloat(), timeBounds.bottom.toFloat(), paintText)
        }
    }

    /**
     * Passing null stops the thumb drag callbacks.
     */
    fun setOnTrackingListener(listener: TrackingListener?) {
        this.trackingListener = listener
    }
}
