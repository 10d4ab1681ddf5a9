/*
 * Places a bitmap in a view and lets the user drag, scale and rotate it by touch. Every change of
 * translation, scale or rotation ends in setRotation, which rebuilds the rotated bounding polygon
 * and the four corner handles used for hit tests, so what is touched matches what draw paints. A
 * touch-down inside the polygon or on a handle starts a gesture: top-left and bottom-right handles
 * scale about the centre, top-right and bottom-left rotate, anywhere else drags, and a second
 * finger hands over to pinch scaling. setViewSize derives the fit scale and centred position from
 * the PhotoHolderManager session bitmap.
 */
package telmelix.layers.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.RotationDetector
import kotlin.math.hypot

/**
 * Manages the transformation of a [bitmap] (panning, rotation and scaling).
 */
open class BitmapTransformer(context: Context) {

    /**
     * Gesture mode chosen at touch-down; onTouchMove checks rotating before scaling if both are
     * set.
     */
    private var cornerRotating = false
    private var cornerScaling = false
    /**
     * Set when a second finger goes down and cleared at the next touch-down or touch-up.
     */
    private var multiTouchActive = false
    /**
     * True only while the current gesture began inside the polygon or a handle; otherwise events
     * are not handled.
     */
    private var touchInside = false
    /**
     * Touch-down point, the reference for drag offsets, corner scaling radii and rotation angles.
     */
    private var touchPoint = PointF()

    /**
     * contentBounds is widened by this on every side beyond the scaled bitmap.
     */
    private val padding = context.resources.getDimension(R.dimen.bitmap_transform_border_padding)
    /**
     * Half the side of each square handle centred on a corner; the initial handle rects are
     * replaced by the first setRotation.
     */
    private val handleSize = context.resources.getDimension(R.dimen.handle_size)

    /**
     * Offset from the anchor in unscaled units, multiplied by scale whenever translation is
     * recomputed from it.
     */
    private var relativeX = 0f
    private var relativeY = 0f

    private var bitmapWidth = 0
    private var bitmapHeight = 0
    private var anchorX = 0
    private var anchorY = 0
    private var viewWidth = 0
    private var viewHeight = 0

    private var rotation = 0f
    /**
     * Angle kept from the end of the last gesture; rotateGesture sets rotation to this minus the
     * swept angle.
     */
    private var rotationStart = 0f
    private var translateX = 0f
    private var translateY = 0f
    /**
     * Translation at touch-down or after the last applyScale; a drag adds its finger offset to it.
     */
    private var startTranslateX = 0f
    private var startTranslateY = 0f

    private var scale = 1f
    /**
     * Uniform scale that fits the session bitmap into the view; it stays 1 until setViewSize runs.
     */
    private var fitScale = 1f
    private var startScale = 1f
    /**
     * applyScale rejects any scale outside 0.1 to 8.
     */
    private var minScale = 0.1f
    private var maxScale = 8f

    private var interactive = true
    private var borderVisible = true

    /**
     * While null, draw paints nothing.
     */
    private var bitmap: Bitmap? = null
    /**
     * Unrotated bitmap area in scaled units, relative to the translation and widened by padding,
     * so its left and top are -padding.
     */
    private val contentBounds = RectF()

    private val handleTopLeft = RectF(0f, 0f, handleSize, handleSize)
    private val handleTopRight = RectF(0f, 0f, handleSize, handleSize)
    private val handleBottomLeft = RectF(0f, 0f, handleSize, handleSize)
    private val handleBottomRight = RectF(0f, 0f, handleSize, handleSize)
    /**
     * Corners read as x,y pairs by setRotation: 0,1 top-left, 2,3 top-right, 4,5 bottom-right, 6,7
     * bottom-left.
     */
    private val rotatedBounds = PolygonShape()

    /**
     * Filtering smooths the image when it is scaled or rotated; its alpha comes from setAlpha.
     */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.border_color)
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.picture_border_stroke_width)
    }

    private val rotationTracker: RotationDetector = RotationDetector { false }
    /**
     * A pinch multiplies the current scale; when applyScale rejects the value, onScale returns
     * false and ScaleGestureDetector keeps accumulating the factor.
     */
    private val scaleDetector: ScaleGestureDetector =
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val newScale = scale * detector.scaleFactor
                return applyScale(newScale)
            }
        })

    /**
     * Takes the bitmap's size for the bounds and keeps the current translation and rotation,
     * refreshing the hit-test shapes through setRotation.
     */
    open fun setBitmap(bitmap: Bitmap) {
        // Set the scale to the default fit scale
        scale = fitScale
        this.bitmap = bitmap
        bitmapWidth = bitmap.width
        bitmapHeight = bitmap.height
        updateBounds(bitmapWidth * scale, bitmapHeight * scale)
        setRotation(rotation)
    }

    fun setAlpha(alpha: Int) {
        bitmapPaint.alpha = alpha
    }

    fun setBorderVisible(borderVisible: Boolean) {
        this.borderVisible = borderVisible
    }

    fun isBorderVisible() = borderVisible

    fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
    }

    /**
     * Translation is anchor plus relative offset times scale: anchor 100,50 with relative offset
     * 10,-4 at scale 2 gives 120,42.
     */
    fun setPosition(x: Int, y: Int) {
        anchorX = x
        anchorY = y
        translateX = x + relativeX * scale
        translateY = y + relativeY * scale
        setRotation(rotation)
    }

    /**
     * Same formula, with the stored anchor and a new relative offset.
     */
    fun setRelativePosition(x: Float, y: Float) {
        relativeX = x
        relativeY = y
        translateX = anchorX + relativeX * scale
        translateY = anchorY + relativeY * scale
        setRotation(rotation)
    }

    fun getRelativePosition() = Pair(relativeX, relativeY)

    fun getFitScale() = fitScale

    /**
     * @return the horizontal offset of the top-left corner of the bitmap.
     */
    fun getTranslateX(): Float {
        return translateX
    }

    /**
     * @return the vertical offset of the top-left corner of the bitmap.
     */
    fun getTranslateY(): Float {
        return translateY
    }

    fun setTranslation(x: Float, y: Float) {
        translateX = x
        translateY = y
        setRotation(rotation)
    }

    /**
     * @return the rotation angle of the bitmap.
     */
    fun getRotation(): Float {
        return rotation
    }

    /**
     * Builds the polygon from contentBounds shifted by the translation and rotated about its
     * centre, then centres one handle on each rotated corner.
     */
    fun setRotation(rotationAngle: Float) {
        rotation = rotationAngle

        val temp = RectF(contentBounds)
        temp.offset(translateX, translateY)
        rotatedBounds.setFromRect(temp)
        rotatedBounds.setPivot(
            translateX + contentBounds.centerX(),
            translateY + contentBounds.centerY()
        )
        rotatedBounds.rotate(rotation)

        setHandleRect(handleTopLeft, rotatedBounds.points[0], rotatedBounds.points[1])
        setHandleRect(handleTopRight, rotatedBounds.points[2], rotatedBounds.points[3])
        setHandleRect(handleBottomLeft, rotatedBounds.points[6], rotatedBounds.points[7])
        setHandleRect(handleBottomRight, rotatedBounds.points[4], rotatedBounds.points[5])
    }

    /**
     * @return the scale factor of the [bitmap].
     */
    fun getScale(): Float {
        return scale
    }

    /**
     * Because scale already holds the new value when applyScale runs, the recentring offset is
     * zero and the top-left corner stays put; gesture scaling recentres instead.
     */
    fun setScale(scale: Float) {
        this.scale = scale
        applyScale(scale)
    }

    fun setRotationStart(angle: Float) {
        rotationStart = angle
    }

    /**
     * Recomputes the fit scale, resets scale to it and moves the bitmap to the centred fit offset,
     * keeping any relative offset.
     */
    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height

        // Calculate and store the fit scale
        fitScale = computeFitScale()
        scale = fitScale
        updateBounds(bitmapWidth * scale, bitmapHeight * scale)

        // Calculate the initial translation for the fit bounds
        val dp = computeFitOffset()
        setPosition(dp.x, dp.y)
    }

    /**
     * Returns true for every event of a gesture that began on the bitmap or a handle, consuming
     * the stream; when not interactive or when the touch began outside, it returns false.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!interactive) return false

        if (event.action == MotionEvent.ACTION_DOWN) {
            touchInside = hitsHandle(event)
        }

        if (!touchInside) {
            return false
        }

        rotationTracker.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            // Lifting any one finger ends the whole gesture, so the remaining finger is ignored
            // until a new touch-down.
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                touchInside = false
                onTouchUp()
            }

            MotionEvent.ACTION_MOVE -> onTouchMove(event)

            // With two or more fingers, onTouchMove stops dragging and using the handles, and only
            // the scale detector acts.
            MotionEvent.ACTION_POINTER_DOWN -> multiTouchActive = event.pointerCount >= 2
        }

        return true
    }

    fun draw(canvas: Canvas) {
        if (bitmap == null) return

        drawBitmap(canvas)

        if (interactive && borderVisible) {
            drawBorder(canvas)
        }
    }

    /**
     * Scales by the ratio of the finger's distance from the centre now to its distance at
     * touch-down: 100 px at startScale 1 moved to 150 px gives 1.5. A touch-down exactly on the
     * centre keeps factor 1.
     */
    private fun scaleToPoint(eventX: Float, eventY: Float) {
        val centerX = translateX + contentBounds.centerX()
        val centerY = translateY + contentBounds.centerY()
        val startRadius = hypot(touchPoint.x - centerX, touchPoint.y - centerY)
        val radius = hypot(eventX - centerX, eventY - centerY)
        val factor = if (startRadius > 0) radius / startRadius else 1f
        applyScale(startScale * factor)
    }

    /**
     * Keeps the centre fixed by shifting translation by half the size change: a 200 px wide bitmap
     * going from scale 1 to 2 moves translateX by (200 - 400) / 2 = -100. The start translations
     * are reset so a later drag continues from here.
     */
    private fun applyScale(newScale: Float): Boolean {
        //if the new scale is out of the limits, do nothing
        if (newScale < minScale || newScale > maxScale) return false

        val width = bitmapWidth * newScale
        val height = bitmapHeight * newScale

        // Dynamically adjust translations to keep the image centered
        translateX += ((bitmapWidth * scale) - width) / 2
        translateY += ((bitmapHeight * scale) - height) / 2

        scale = newScale
        startTranslateX = translateX
        startTranslateY = translateY
        updateBounds(width, height)
        setRotation(rotation)
        return true
    }

    /**
     * Handles stick out past the polygon corners, so they are tested too.
     */
    private fun hitsHandle(event: MotionEvent): Boolean {
        return rotatedBounds.contains(event.x, event.y) ||
                handleTopLeft.contains(event.x, event.y) ||
                handleTopRight.contains(event.x, event.y) ||
                handleBottomLeft.contains(event.x, event.y) ||
                handleBottomRight.contains(event.x, event.y)
    }

    /**
     * Captures scale, translation and touch point as the baseline for the whole gesture.
     */
    private fun onTouchDown(event: MotionEvent) {
        multiTouchActive = false
        startScale = scale
        startTranslateX = translateX
        startTranslateY = translateY
        touchPoint[event.x] = event.y
        cornerScaling = isInScaleHandle(touchPoint.x, touchPoint.y)
        cornerRotating = isInRotateHandle(touchPoint.x, touchPoint.y)
    }

    /**
     * Rotation takes precedence over corner scaling; with neither set, the bitmap is dragged by
     * the finger's offset from touch-down.
     */
    private fun onTouchMove(event: MotionEvent) {
        if (multiTouchActive) return
        if (cornerRotating) {
            rotateGesture(event)
            return
        }
        if (cornerScaling) {
            scaleGesture(event)
            return
        }
        setTranslation(
            startTranslateX + event.x - touchPoint.x,
            startTranslateY + event.y - touchPoint.y
        )
    }

    private fun onTouchUp() {
        multiTouchActive = false
        // Keeps the final angle so the next rotate gesture continues from it.
        rotationStart = rotation
        cornerRotating = false
        cornerScaling = false
    }

    /**
     * For a 200 by 100 size with padding 8, the bounds become -8, -8, 208, 108.
     */
    private fun updateBounds(right: Float, bottom: Float) {
        // Set the default rect
        contentBounds[0f, 0f, right] = bottom
        // Expand the bounds by the border padding
        contentBounds.inset(-padding, -padding)
    }

    /**
     * Square of side 2 * handleSize centred on x, y.
     */
    private fun setHandleRect(r: RectF, x: Float, y: Float) {
        r[x - handleSize, y - handleSize, x + handleSize] = y + handleSize
    }

    private fun drawBitmap(canvas: Canvas) {
        canvas.withSave {
            canvas.translate(translateX, translateY)
            canvas.scale(scale, scale)
            // Rotation comes after scale, so the pivot is in bitmap pixels; it lands on the same
            // view point as the contentBounds centre used by drawBorder.
            canvas.rotate(rotation, bitmapWidth / 2f, bitmapHeight / 2f)
            canvas.drawBitmap(bitmap!!, 0f, 0f, bitmapPaint)
        }
    }

    private fun drawBorder(canvas: Canvas) {
        canvas.withSave {
            canvas.translate(translateX, translateY)
            canvas.rotate(rotation, contentBounds.centerX(), contentBounds.centerY())
            canvas.drawRect(contentBounds, borderPaint)
            PictureBorderRenderer.drawCorners(canvas, contentBounds)
        }
    }

    /**
     * Centres the fitted image on each axis where it is smaller than the view: a 2000 by 1000
     * image in a 1080 by 1920 view gets scale 0.54, size 1080 by 540 and offset 0, 690.
     */
    private fun computeFitOffset(): Point {
        val bitmap = PhotoHolderManager.getSession().getBitmap()

        // Final fit scale to be applied to the image
        val scale = computeFitScale()

        // Compute the size of the fitted image
        val fitWidth = (bitmap.width * scale).toInt()
        val fitHeight = (bitmap.height * scale).toInt()

        // Compute the x and y position of the image, so that it is centered and aligned at the center
        val x = if (fitWidth < viewWidth) ((viewWidth - fitWidth) / 2) else 0
        val y = if (fitHeight < viewHeight) ((viewHeight - fitHeight) / 2) else 0

        return Point(x, y)
    }

    /**
     * CENTER mapping uses one uniform scale, the smaller of the two ratios, e.g. min(1080/2000,
     * 1920/1000) = 0.54; with no skew the hypot equals MSCALE_X.
     */
    private fun computeFitScale(): Float {
        val bitmap = PhotoHolderManager.getSession().getBitmap()
        val imageRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val m = Matrix()
        // Map the image rect on the view rect
        m.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER)
        val values = FloatArray(9)
        //extract the values
        m.getValues(values)
        //compute the scale factor from the matrix's first column
        return hypot(values[Matrix.MSCALE_X].toDouble(), values[Matrix.MSKEW_Y].toDouble()).toFloat()
    }

    /**
     * Top-right and bottom-left rotate, while the other diagonal scales.
     */
    private fun isInRotateHandle(x: Float, y: Float): Boolean {
        return handleTopRight.contains(x, y) || handleBottomLeft.contains(x, y)
    }

    private fun isInScaleHandle(x: Float, y: Float): Boolean {
        return handleTopLeft.contains(x, y) || handleBottomRight.contains(x, y)
    }

    /**
     * The angle between the centre-to-touch-down line and the centre-to-finger line is subtracted
     * from rotationStart.
     */
    private fun rotateGesture(event: MotionEvent) {
        val centerX = translateX + contentBounds.centerX()
        val centerY = translateY + contentBounds.centerY()
        val angle = rotationTracker.angleBetweenLines(
            centerX,
            centerY,
            touchPoint.x,
            touchPoint.y,
            centerX,
            centerY,
            event.x,
            event.y
        )
        setRotation(-(angle - rotationStart))
    }

    private fun scaleGesture(event: MotionEvent) {
        scaleToPoint(event.x, event.y)
        setRotation(rotation)
    }
}
