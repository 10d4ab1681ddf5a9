/*
 * Represents one rectangle or oval on a poster canvas of fixed pixel size and lets the user move,
 * scale, rotate and resize it by touch. Geometry is held as a fixed originalBounds, an unscaled
 * base size, a scale factor, an offset and an angle. refresh() rebuilds bounds, outline and
 * controlRect from these, then the rotated polygon and the handle areas, so any change to that
 * state must be followed by refresh() before drawing or hit-testing. onTouchEvent picks a gesture
 * mode on ACTION_DOWN from the handle under the finger, feeds each move to that mode, ends it on
 * ACTION_UP or ACTION_CANCEL, and notifies observers after every event. Styles and cookies keep
 * coordinates and border size as fractions of the canvas size, converted to pixels on load and
 * back in toCookie().
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.overlay.EffectTransformUtils
import app.resources.DimenRes
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.RotationDetector
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.ShapeCookie
import com.ixlevia.posters.data.style.ShapeType
import com.ixlevia.posters.data.style.StyleShape
import com.ixlevia.posters.utils.AlignType
import java.util.Observable
import java.util.UUID
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Extends java.util.Observable so listeners hear of changes through notifyChanged(), and receives
 * two-finger rotation from its own RotationDetector through onRotate.
 */
class ShapeComponent(context: Context, styleItem: StyleShape, width: Int, height: Int) : Observable(), RotationDetector.RotationListener {
    /**
     * Current on-screen rectangle before rotation: originalBounds' top-left plus baseWidth and
     * baseHeight, scaled about its centre and shifted by the offset. Every refresh() rewrites it.
     */
    val bounds: RectF
    /**
     * Translation in pixels applied after scaling; drags, side resizes, alignTo and translate all
     * add to it.
     */
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    private val canvasWidth: Int
    private val canvasHeight: Int
    var angle: Float = styleItem.angle
        private set

    /**
     * styleItem.type is used as an index into ShapeType.entries, so a value outside the entries
     * throws.
     */
    private var shapeType: ShapeType = styleItem.type.let { ShapeType.entries[it] }
    var shapeColor: Int = 0
        private set
    var shapeAlpha: Int = 0
        private set
    var borderColor: Int = 0
        private set
    var borderAlpha: Int = 0
        private set
    var borderSize: Float = 0f
        private set
    var cornerRadius: Float = 0f
        private set
    /**
     * bounds grown by half of borderSize on each side, because the stroke is centred on the edge.
     * Example: borderSize 8 puts the outline 4 px beyond bounds. Used for alignment and the dotted
     * or stroked frame.
     */
    val outline: RectF
    /**
     * bounds grown by 20 px on each side; the selection frame, corners and side handles are laid
     * out around it.
     */
    private val controlRect: RectF = RectF()
    /**
     * Reference rectangle from the style item. It is never changed after init and serves as the
     * origin for baseWidth, baseHeight and the offsets.
     */
    private val originalBounds: RectF = RectF()
    /**
     * bounds rotated by angle about its centre; its points place the corner handles and its
     * contains() answers isInside.
     */
    private val transform: PolygonShape = PolygonShape()
    /**
     * Corner hit areas: top-left and bottom-right start a corner scale, top-right and bottom-left
     * start a rotation.
     */
    private val cornerTopLeft: RectF = RectF()
    private val cornerTopRight: RectF = RectF()
    private val cornerBottomLeft: RectF = RectF()
    private val cornerBottomRight: RectF = RectF()
    /**
     * Side hit areas, placed by layoutSideHandles around controlRect; a touch in one starts a side
     * resize.
     */
    private val sideLeft: RectF = RectF()
    private val sideRight: RectF = RectF()
    private val sideTop: RectF = RectF()
    private val sideBottom: RectF = RectF()
    // scale and the size before scaling
    private var scaleStart: Float = 1.0f
    /**
     * Kept between MIN_SCALE and MAX_SCALE by computeScale; applyCookie sets it straight from the
     * ratio of heights.
     */
    private var scale: Float = 1.0f
    private var baseWidth: Float = 1f
    private var baseHeight: Float = 1f
    private var fillPaint: Paint
    private var strokePaint: Paint
    private var rotationDetector: RotationDetector = RotationDetector(this)
    /**
     * Pointer indices, not pointer ids, of the first and second finger; -1 means unset.
     */
    private var primaryPointer = -1
    private var secondaryPointer = -1
    /**
     * Pixel size from resources; sets the size of the corner areas and the minimum base width and
     * height in a side resize.
     */
    private val handleSize: Int
    /**
     * Set on each move that fails the tap check; while true draw() hides the corners and round
     * handles. Rotation and side resize clear it on every move so those handles stay drawn.
     */
    private var moved = false
    // actually, dragging
    private var moving = false
    private val transformMatrix: Matrix = Matrix()
    /**
     * Scratch matrix shared by mapTouchToShape, commitTransform, applyCookie and
     * layoutSideHandles; each overwrites it, so its contents must not be relied on between calls.
     */
    private val rotationMatrix: Matrix = Matrix()
    // rotation by handle
    private var rotating = false
    private var rotateStartAngle: Float = 0f
    // scale by corner
    private var scaling = false
    // rotation pivot kept while resizing by side; null means the shape's centre
    private var pivotX: Float? = null
    private var pivotY: Float? = null
    // pinch
    private var pinching = false
    /**
     * Touch position when a handle gesture began; rotateWithHandle measures its angle from here.
     */
    private var startX: Float = 0f
    private var startY: Float = 0f
    // side resize
    private var resizing = false
    private var resizeSide: ScaleControlSide? = null
    /**
     * Position of the second finger when the pinch began.
     */
    private var pinchStartX: Float = 0f
    private var pinchStartY: Float = 0f
    // touch state
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    // whether selection controls are drawn
    private var controlsVisible: Boolean = false
    var isSelectable: Boolean = false
        private set

    /**
     * Converts the style's fractional coordinates into pixels with the canvas size, then builds
     * all derived geometry with refresh().
     */
    init {
        canvasWidth = width
        canvasHeight = height
        val bounds = RectF()
        this.bounds = bounds
        val outline = RectF()
        this.outline = outline
        fillPaint = Paint().apply {
            color = Color.TRANSPARENT
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        strokePaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            // This starting width is replaced by borderSize on every draw.
            strokeWidth = context.resources.getDimensionPixelSize(DimenRes.shapeBorderWidth).toFloat()
            isAntiAlias = true
        }
        handleSize = AppCore.getAppContext().resources.getDimensionPixelSize(DimenRes.controlHandleSize)
        primaryPointer = -1
        secondaryPointer = -1
        borderColor = Color.BLACK
        borderAlpha = 255
        originalBounds.set(
            styleItem.x1 * canvasWidth,
            styleItem.y1 * canvasHeight,
            styleItem.x2 * canvasWidth,
            styleItem.y2 * canvasHeight
        )
        bounds.set(originalBounds)
        baseWidth = bounds.width()
        baseHeight = bounds.height()
        angle = styleItem.angle
        shapeColor = styleItem.shapeColor
        shapeAlpha = styleItem.shapeAlpha
        borderColor = styleItem.borderColor
        borderAlpha = styleItem.borderAlpha
        // Border size is a fraction of canvas width, the same unit toCookie() writes back.
        borderSize = styleItem.borderSize * canvasWidth
        cornerRadius = styleItem.cornerRadius
        refresh()
    }

    /**
     * The new angle is the angle at rotation start minus the angle between the lines centre→start
     * point and centre→current point. Example: start angle 30 and a measured 45 give -15. Clearing
     * moved keeps the handles drawn during the rotation.
     */
    private fun rotateWithHandle(event: MotionEvent) {
        moved = false
        val last: Float = rotationDetector.angleBetweenLines(
            bounds.centerX(), bounds.centerY(),
            startX, startY,
            bounds.centerX(), bounds.centerY(),
            event.x, event.y
        )
        // разворот наоборот
        setAngle(-(last - rotateStartAngle), true)
    }

    /**
     * Takes the current scale as the baseline; scaleByCorner always measures against it and
     * against the touch-down point, never against the previous move.
     */
    private fun beginCornerScale() {
        scaling = true
        scaleStart = scale
        startX = touchX
        startY = touchY
        GridPainter.showGrid()
    }

    /**
     * Ratio of the finger's distance from the centre now to its distance at touch-down. Example:
     * scaleStart 1, 100 px at touch-down, 400 px now gives sqrt(4) = 2. Scaling is about the
     * centre, so the centre stays put across moves.
     */
    private fun scaleByCorner(event: MotionEvent) {
        val lastLength = sqrt((touchX - bounds.centerX()).pow(2) + (touchY - bounds.centerY()).pow(2))
        val curLength = sqrt((event.x - bounds.centerX()).pow(2) + (event.y - bounds.centerY()).pow(2))
        scale = computeScale(curLength, lastLength, scaleStart)
        refresh()
    }

    /**
     * Only the second finger starts a pinch; a third finger changes nothing. The current scale
     * becomes the baseline for pinchScale.
     */
    private fun beginPinch(event: MotionEvent) {
        if (event.pointerCount == 2) {
            secondaryPointer = event.actionIndex
            pinchStartX = event.getX(secondaryPointer)
            pinchStartY = event.getY(secondaryPointer)
            pinching = true
            scaleStart = scale
        }
    }

    /**
     * When one of two fingers lifts, the pinch ends and touchX/touchY move to the finger that
     * stays, so the next dragBy delta starts there instead of jumping. If the primary finger
     * lifted, the secondary becomes primary.
     */
    private fun onPointerUp(event: MotionEvent) {
        if (event.pointerCount == 2) {
            pinching = false
            if (event.actionIndex == secondaryPointer) {
                val index = if (primaryPointer > -1 && primaryPointer < event.pointerCount) primaryPointer else 0
                touchX = event.getX(index)
                touchY = event.getY(index)
            } else {
                primaryPointer = secondaryPointer
                touchX = event.getX(secondaryPointer)
                touchY = event.getY(secondaryPointer)
            }
        }
    }

    /**
     * Adds the finger movement since the last event to the offset. touchX/touchY must hold the
     * previous position, which onTouchDown and onPointerUp keep up.
     */
    private fun dragBy(event: MotionEvent) {
        offsetX -= (touchX - event.x)
        offsetY -= (touchY - event.y)
        touchX = event.x
        touchY = event.y
        moved = true
        refresh()
    }

    /**
     * Where side areas overlap, the last match wins in the order left, top, right, bottom. The
     * pivot is frozen at the current centre so the shape keeps rotating about one point while its
     * centre shifts, and the touch is stored in the unrotated frame that resizeSide works in.
     */
    private fun beginResize(event: MotionEvent) {
        if (sideLeft.contains(event.x, event.y)) resizeSide = ScaleControlSide.LEFT
        if (sideTop.contains(event.x, event.y)) resizeSide = ScaleControlSide.TOP
        if (sideRight.contains(event.x, event.y)) resizeSide = ScaleControlSide.RIGHT
        if (sideBottom.contains(event.x, event.y)) resizeSide = ScaleControlSide.BOTTOM
        resizing = true
        startX = touchX
        startY = touchY
        pivotX = bounds.centerX()
        pivotY = bounds.centerY()
        // переводим тач в неповёрнутую систему фигуры
        val p = mapTouchToShape(event)
        touchX = p.x
        touchY = p.y
        GridPainter.showGrid()
    }

    /**
     * Changes the base height or width by the finger movement in the unrotated frame, then shifts
     * the offset so the opposite edge stays fixed after scaling about the new centre. Example,
     * bottom side at scale 2: dy 10 raises baseHeight by 10, so grow 10, visual 10 and offsetY +5;
     * the top edge does not move.
     */
    private fun resizeSide(event: MotionEvent) {
        // Cleared so draw() keeps showing the handles while resizing.
        moved = false
        val p = mapTouchToShape(event)
        when (resizeSide) {
            ScaleControlSide.TOP, ScaleControlSide.BOTTOM -> {
                val prevH = baseHeight
                val dy = p.y - touchY
                if (resizeSide == ScaleControlSide.TOP) {
                    baseHeight -= dy
                    val grow = baseHeight - prevH
                    val visual = grow * scale - grow
                    offsetY += dy - visual / 2f
                } else {
                    baseHeight += dy
                    val grow = baseHeight - prevH
                    val visual = grow * scale - grow
                    offsetY += visual / 2f
                }
                // The base size never drops below handleSize.
                if (baseHeight < handleSize) baseHeight = handleSize.toFloat()
                touchY = p.y
            }

            ScaleControlSide.LEFT, ScaleControlSide.RIGHT -> {
                val prevW = baseWidth
                val dx = p.x - touchX
                if (resizeSide == ScaleControlSide.LEFT) {
                    baseWidth -= dx
                    val grow = baseWidth - prevW
                    val visual = grow * scale - grow
                    offsetX += dx - visual / 2f
                } else {
                    baseWidth += dx
                    val grow = baseWidth - prevW
                    val visual = grow * scale - grow
                    offsetX += visual / 2f
                }
                if (baseWidth < handleSize) baseWidth = handleSize.toFloat()
                touchX = p.x
            }

            // No side was hit at touch-down, so nothing changes and no refresh runs.
            null -> return
        }
        refresh()
    }

    /**
     * Ends a side resize. During it the canvas rotated about the frozen pivot; after it, about the
     * shape's own centre. To keep the picture still, the centre is moved to where rotation about
     * the pivot put it and the offset takes the same shift. Example: angle 90, pivot (100,100),
     * centre (100,150) maps to (50,100), so the offset shifts by (-50,-50). Needs pivotX and
     * pivotY, which beginResize sets.
     */
    private fun commitTransform() {
        refresh()
        rotationMatrix.reset()
        rotationMatrix.setRotate(angle, pivotX!!, pivotY!!)
        val p = floatArrayOf(bounds.centerX(), bounds.centerY())
        rotationMatrix.mapPoints(p)
        val newCX = p[0]
        val newCY = p[1]
        val oldCX = bounds.centerX()
        val oldCY = bounds.centerY()
        bounds.set(
            newCX - bounds.width() / 2f, newCY - bounds.height() / 2f,
            newCX + bounds.width() / 2f, newCY + bounds.height() / 2f
        )
        offsetX += (bounds.centerX() - oldCX)
        offsetY += (bounds.centerY() - oldCY)
        // Rebuilds bounds from the new offset; the bounds.set above only serves to measure the
        // shift.
        refresh()
    }

    /**
     * Every event goes to the rotation detector first, so a two-finger twist can rotate while a
     * pinch scales. The event is always consumed.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        rotationDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouchDown(event)
            }

            MotionEvent.ACTION_POINTER_DOWN -> beginPinch(event)

            MotionEvent.ACTION_MOVE -> {
                onTouchMove(event)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onPointerUp(event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onTouchUp()
            }
        }
        notifyChanged()
        return true
    }

    /**
     * Mode priority on touch-down: scale corner, then rotate corner, then side handle; none of
     * these leaves the gesture to dragBy.
     */
    private fun onTouchDown(event: MotionEvent) {
        primaryPointer = event.actionIndex
        touchX = event.getX(primaryPointer)
        touchY = event.getY(primaryPointer)
        if (isOnScaleCorner(event)) beginCornerScale()
        else if (isOnRotateCorner(event)) beginRotate(event)
        else if (isOnSideHandle(event)) beginResize(event)
    }

    private fun onTouchMove(event: MotionEvent) {
        // Counts as a tap while within the tap timeout and the batched samples moved under 2 px;
        // anything else sets moved and shows the grid.
        val isClick = event.eventTime - event.downTime <= ViewConfiguration.getTapTimeout() && !isMovedBeyondSlop(event)
        moved = !isClick
        if (moved) {
            GridPainter.showGrid()
        }
        // A pinch with only one finger still down does nothing until the pinch is cleared.
        if (pinching && event.pointerCount == 2) {
            pinchScale(event)
        } else if (scaling) {
            scaleByCorner(event)
        } else if (rotating) {
            rotateWithHandle(event)
        } else if (resizing) {
            resizeSide(event)
        } else if (!pinching) {
            dragBy(event)
        }
    }

    /**
     * commitTransform runs before the pivot is cleared, because it reads pivotX and pivotY.
     */
    private fun onTouchUp() {
        GridPainter.hideGrid()
        if (resizing) commitTransform()
        scaling = false
        rotating = false
        moving = false
        resizing = false
        pivotX = null
        pivotY = null
        resizeSide = null
        moved = false
        pinching = false
    }

    /**
     * The baseline is the distance from touchX/touchY to the second finger's start; the current
     * one is between both fingers now. Indices must differ and lie within the event's pointer
     * count, or the move is ignored.
     */
    private fun pinchScale(event: MotionEvent) {
        val idx1 = primaryPointer
        val idx2 = secondaryPointer
        if (idx1 != idx2 && idx1 > -1 && idx1 < event.getPointerCount() && idx2 > -1 && idx2 < event.getPointerCount()) {
            val lastDistance = sqrt((touchX - pinchStartX).pow(2) + (touchY - pinchStartY).pow(2))
            val curDistance = sqrt((event.getX(idx1) - event.getX(idx2)).pow(2) + (event.getY(idx1) - event.getY(idx2)).pow(2))
            scale = computeScale(curDistance, lastDistance, scaleStart)
            refresh()
        }
    }

    /**
     * The square root damps the response: four times the length only doubles the scale. Example:
     * baseline 1.5 and lengths 90 over 10 give 1.5 × 3 = 4.5, clamped to 3.0. A positive curLength
     * over a zero initLength gives infinity, which clamps to MAX_SCALE.
     */
    private fun computeScale(curLength: Float, initLength: Float, lastCookieScale: Float): Float {
        var r = lastCookieScale * sqrt(curLength / initLength)
        if (r <= MIN_SCALE) r = MIN_SCALE
        if (r >= MAX_SCALE) r = MAX_SCALE
        return r
    }

    private fun beginRotate(event: MotionEvent) {
        rotating = true
        rotateStartAngle = angle
        startX = event.x
        startY = event.y
    }

    fun setControlsVisible(visible: Boolean) {
        controlsVisible = visible
    }

    /**
     * Subtracts the detector's delta from the current angle, then refreshes and notifies observers
     * through setAngle.
     */
    override fun onRotate(rotationDetector: RotationDetector): Boolean {
        setAngle(angle - rotationDetector.rotationDelta(), true)
        return true
    }

    /**
     * With refresh false nothing is rebuilt or notified; the caller must call refresh() before
     * drawing or hit-testing.
     */
    fun setAngle(newAngle: Float, refresh: Boolean) {
        angle = newAngle
        if (refresh) {
            refresh()
            notifyChanged()
        }
    }

    /**
     * Moves by pixels from outside the touch flow; observers are not notified here.
     */
    fun translate(dx: Float, dy: Float) {
        offsetX += dx
        offsetY += dy
        refresh()
    }

    /**
     * Order matters: size from originalBounds' top-left first, then scale about that rectangle's
     * centre, then the offset. Changing only scale therefore leaves the centre where it was.
     */
    private fun updateBounds() {
        bounds.set(originalBounds)
        bounds.right = bounds.left + baseWidth
        bounds.bottom = bounds.top + baseHeight
        transformMatrix.reset()
        transformMatrix.preScale(scale, scale, bounds.centerX(), bounds.centerY())
        transformMatrix.postTranslate(offsetX, offsetY)
        transformMatrix.mapRect(bounds)
        controlRect.set(bounds)
        outline.set(bounds)
        controlRect.inset(-20f, -20f)
        outline.inset(-borderSize / 2f, -borderSize / 2f)
    }

    private fun updateTransform() {
        transform.setFromRect(bounds)
        transform.setPivot(bounds.centerX(), bounds.centerY())
        transform.rotate(angle)
    }

    /**
     * Polygon points are read as x,y pairs; indices 4,5 feed the bottom-right area and 6,7 the
     * bottom-left. Each corner area reaches handleSize × 2 outward and handleSize / 2 inward, an
     * integer division, so 15 gives 7.
     */
    private fun updateHandles() {
        val pts = transform.points
        cornerTopLeft.set(
            pts[0] - handleSize * 2f, pts[1] - handleSize * 2f, pts[0] + handleSize / 2,
            pts[1] + handleSize / 2
        )
        cornerTopRight.set(
            pts[2] - handleSize / 2, pts[3] - handleSize * 2f, pts[2] + handleSize * 2f,
            pts[3] + handleSize / 2
        )
        cornerBottomLeft.set(
            pts[6] - handleSize * 2f, pts[7] - handleSize / 2, pts[6] + handleSize / 2,
            pts[7] + handleSize * 2f
        )
        cornerBottomRight.set(
            pts[4] - handleSize / 2, pts[5] - handleSize / 2, pts[4] + handleSize * 2f,
            pts[5] + handleSize * 2f
        )
        EffectTransformUtils.layoutSideHandles(
            controlRect, angle, rotationMatrix,
            PictureBorderRenderer.roundRectWidth, PictureBorderRenderer.roundRectLength,
            sideLeft, sideRight, sideTop, sideBottom
        )
    }

    // ---------- Hit tests & draw ----------
    fun isInside(event: MotionEvent): Boolean = transform.contains(event.x, event.y)

    /**
     * Checks the four corner areas only; side handles are tested by isOnSideHandle.
     */
    fun isOnAnyHandle(event: MotionEvent): Boolean = cornerTopLeft.contains(event.x, event.y) ||
            cornerBottomLeft.contains(event.x, event.y) ||
            cornerBottomRight.contains(event.x, event.y) ||
            cornerTopRight.contains(event.x, event.y)

    private fun isOnRotateCorner(event: MotionEvent): Boolean =
        cornerTopRight.contains(event.x, event.y) || cornerBottomLeft.contains(
            event.x,
            event.y
        )

    private fun isOnScaleCorner(event: MotionEvent): Boolean =
        cornerTopLeft.contains(event.x, event.y) || cornerBottomRight.contains(
            event.x,
            event.y
        )

    fun isOnSideHandle(event: MotionEvent): Boolean = sideLeft.contains(event.x, event.y) ||
            sideTop.contains(event.x, event.y) || sideRight.contains(event.x, event.y) ||
            sideBottom.contains(event.x, event.y)

    /**
     * Compares only the oldest and newest samples batched into this event; with fewer than two
     * samples it reports no movement. Example: x from 100 to 101.5 with no y change stays under
     * the 2 px limit.
     */
    private fun isMovedBeyondSlop(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE && event.historySize >= 2) {
            val dx = abs(event.getHistoricalX(0) - event.getHistoricalX(event.historySize - 1))
            val dy = abs(event.getHistoricalY(0) - event.getHistoricalY(event.historySize - 1))
            return dx >= 2f || dy >= 2f
        }
        return false
    }

    /**
     * Rotates the touch by -angle about the frozen pivot, or about the centre when none is set,
     * giving its position in the shape's unrotated frame.
     */
    private fun mapTouchToShape(event: MotionEvent): PointF {
        rotationMatrix.reset()
        rotationMatrix.postRotate(-angle, pivotX ?: bounds.centerX(), pivotY ?: bounds.centerY())
        // A history-free copy is transformed so the caller's event is not altered, and it is
        // recycled once read.
        val clone = MotionEvent.obtainNoHistory(event)
        clone.transform(rotationMatrix)
        val x = clone.x
        val y = clone.y
        clone.recycle()
        return PointF(x, y)
    }

    /**
     * Rebuilds base size and offset from the cookie's rectangle by undoing the scale about its
     * centre. Example: original (0,0,100,100) and cookie bounds (50,50,250,250) give scale 2,
     * unscaled rect (100,100,200,200), base 100×100 and offset (100,100), which updateBounds maps
     * back to the cookie's rectangle.
     */
    fun applyCookie(cookie: ShapeCookie) {
        shapeType = cookie.shapeType
        bounds.set(
            cookie.x1 * canvasWidth,
            cookie.y1 * canvasHeight,
            cookie.x2 * canvasWidth,
            cookie.y2 * canvasHeight
        )
        // Scale comes from heights alone and is not clamped here; originalBounds needs a non-zero
        // height.
        scale = bounds.height() / originalBounds.height()
        rotationMatrix.reset()
        rotationMatrix.setScale(1f / scale, 1f / scale, bounds.centerX(), bounds.centerY())
        val test = RectF(bounds)
        rotationMatrix.mapRect(test)
        baseWidth = test.width()
        baseHeight = test.height()
        offsetX = test.left - originalBounds.left
        offsetY = test.top - originalBounds.top
        angle = cookie.angle
        shapeColor = cookie.shapeColor
        shapeAlpha = cookie.shapeAlpha
        borderColor = cookie.borderColor
        borderAlpha = cookie.borderAlpha
        borderSize = cookie.borderSize * canvasWidth
        cornerRadius = cookie.cornerRadius
        refresh()
    }

    /**
     * Stores the unrotated bounds as fractions of the canvas together with the angle; a fresh
     * random UUID is made on every call.
     */
    fun toCookie(): ShapeCookie = ShapeCookie(
        shapeType,
        bounds.left / canvasWidth,
        bounds.top / canvasHeight,
        bounds.right / canvasWidth,
        bounds.bottom / canvasHeight,
        angle,
        shapeColor,
        shapeAlpha,
        borderColor,
        borderAlpha,
        borderSize / canvasWidth,
        cornerRadius,
        UUID.randomUUID()
    )

    fun draw(mainCanvas: Canvas) {
        drawWithFlags(mainCanvas, false, false, false)
    }

    /**
     * Draws the shape in a canvas rotated by angle, then at most one overlay: dotted wins over
     * stroke, and stroke over the selection frame.
     */
    fun drawWithFlags(
        mainCanvas: Canvas,
        circles: Boolean,
        stroke: Boolean,
        dotted: Boolean
    ) {
        mainCanvas.save()
        // While a side resize runs, the rotation uses the frozen pivot so the shape does not swing
        // as its centre moves.
        mainCanvas.rotate(angle, pivotX ?: bounds.centerX(), pivotY ?: bounds.centerY())

        fillPaint.color = shapeColor
        fillPaint.alpha = shapeAlpha
        strokePaint.color = borderColor
        strokePaint.alpha = borderAlpha
        strokePaint.strokeWidth = borderSize

        // cornerRadius scales a quarter of the shorter side. Example: 200×100 with cornerRadius 1
        // gives radius 25. Ovals ignore it.
        val radius = min(bounds.width(), bounds.height()) / 4f * cornerRadius
        when (shapeType) {
            ShapeType.RECTANGLE -> {
                mainCanvas.drawRoundRect(bounds, radius, radius, fillPaint)
                if (borderSize != 0f) {
                    mainCanvas.drawRoundRect(bounds, radius, radius, strokePaint)
                }
            }
            ShapeType.CIRCLE -> {
                mainCanvas.drawOval(bounds, fillPaint)
                if (borderSize != 0f) {
                    mainCanvas.drawOval(bounds, strokePaint)
                }
            }
        }
        // Corner circles are drawn only with the stroke overlay, and the corner and round handles
        // only while no move is in progress.
        if (dotted) {
            PictureBorderRenderer.drawDashedBorder(mainCanvas, outline)
        } else if (stroke) {
            PictureBorderRenderer.drawBorderStroke(mainCanvas, outline, isSelectable, true)
            if (circles) PictureBorderRenderer.drawCornerCircles(mainCanvas, outline)
        } else if (controlsVisible) {
            PictureBorderRenderer.drawSelectionFrame(mainCanvas, controlRect)
            if (!moved) {
                PictureBorderRenderer.drawCorners(mainCanvas, controlRect)
                PictureBorderRenderer.drawRoundHandles(mainCanvas, controlRect)
            }
        }
        mainCanvas.restore()
    }

    /**
     * Order matters: the polygon is built from bounds, and the handles from the polygon and
     * controlRect.
     */
    fun refresh() {
        updateBounds()
        updateTransform()
        updateHandles()
    }

    /**
     * Aligns the outline, border included, to r by shifting the offset. Example: TOP_TO_TOP with
     * r.top 100 and outline.top 140 lowers offsetY by 40.
     */
    fun alignTo(r: RectF, alignType: AlignType) {
        when (alignType) {
            AlignType.TOP_TO_TOP -> offsetY += (r.top - outline.top)
            AlignType.TOP_TO_BOTTOM -> offsetY += (r.bottom - outline.top)
            AlignType.BOTTOM_TO_BOTTOM -> offsetY += (r.bottom - outline.bottom)
            AlignType.BOTTOM_TO_TOP -> offsetY += (r.top - outline.bottom)
            AlignType.RIGHT_TO_RIGHT -> offsetX += (r.right - outline.right)
            AlignType.RIGHT_TO_LEFT -> offsetX += (r.left - outline.right)
            AlignType.LEFT_TO_LEFT -> offsetX += (r.left - outline.left)
            AlignType.LEFT_TO_RIGHT -> offsetX += (r.right - outline.left)
            AlignType.VERTICAL_CENTER -> offsetY += (r.centerY() - outline.centerY())
            AlignType.HORIZONTAL_CENTER -> offsetX += (r.centerX() - outline.centerX())
        }
        refresh()
        notifyChanged()
    }

    /**
     * setChanged() is needed first, since Observable.notifyObservers does nothing unless the
     * changed flag is set.
     */
    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    private enum class ScaleControlSide {
        LEFT, TOP, RIGHT, BOTTOM
    }

    companion object {
        private const val MAX_SCALE: Float = 3.0f
        private const val MIN_SCALE: Float = 0.1f
    }
}
