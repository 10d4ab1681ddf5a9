/*
 * Keeps several columns of text components in one movable, rotatable block on a poster view, and
 * handles layout, touch gestures and drawing for that block. loadComponents fills componentGroups,
 * which holds one list of rows per column in insertion order, and the flat components list. After
 * that, every change runs the same chain: measureLines finds row heights and column widths,
 * layoutLines places each component's textBounds, updateBounds builds the unrotated enclosing
 * rect, updateAnchors copies it into the rotated boundsHelper polygon, and updateHandles derives
 * the touch rects from that polygon. onTouch sends MotionEvents to gesture methods that share the
 * pointer, pivot and mode fields, and every public change ends in notifyChanged so that Observable
 * observers redraw.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import app.listeners.FloatValueListener
import listeners.LayoutListener
import app.resources.DimenRes
import app.resources.ResourceIds
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.RotationDetector
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.utils.AlignType
import com.ixlevia.posters.utils.TextListType
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Observable
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * viewWidth and viewHeight are the target for centering in layoutLines, the limit in
 * equalizeLineWidths and the scale for cookie text sizes. The context is kept only through the two
 * optional listener casts.
 */
class TextLayer(context: Context, private val viewWidth: Int, private val viewHeight: Int):
    Observable(), RotationDetector.RotationListener {
    /**
     * Screen point where a rotate-handle or scale-handle gesture started; the gesture code
     * measures the angle or scale from it.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Set only when ACTION_POINTER_DOWN arrives with exactly two pointers. While it is set,
     * handleMove does not drag.
     */
    private var twoFingerActive = false
    /**
     * Recomputed on each move. draw hides the handles while it is true, and a tap that set it
     * cannot count toward a double tap. Scale, rotate and resize gestures clear it again, so the
     * handles stay visible during those gestures.
     */
    private var hasMoved = false
    // Set by a double tap that neither moved, turned nor resized the layer: the text panel then
    // opens the keyboard on it, and clears it once the keyboard closes.
    private var editRequested = false
    /**
     * Event time of the last plain tap, used by requestEditOnDoubleTap to measure the gap between
     * taps.
     */
    private var lastTapTime = 0L
    /**
     * All rows of all columns, flattened in column order. lastComponent and most scale and size
     * reads use its first entry.
     */
    private var components: ArrayList<BaseTextComponent<*>> = arrayListOf()
    /**
     * Column key to that column's rows. LinkedHashMap order is the left-to-right column order that
     * layout, drawing and isSecondColumn depend on.
     */
    private var componentGroups: LinkedHashMap<UUID, List<BaseTextComponent<*>>> = linkedMapOf()


    /**
     * Unrotated box around the whole block. The rotation is applied only in draw and in
     * boundsHelper.
     */
    private val bounds = RectF()
    /**
     * Largest |ascent| among the first rows of the columns, recomputed by measureLines. PRICE
     * lists use it to line up baselines.
     */
    private var maxTextOffset = 0f
    /**
     * Zero for EditorTextComponent layouts, padding * 4 otherwise, set in loadComponents.
     */
    private var cellPadding = 0f
    private var margin = 0f
    private var lineSpacing = 0f
    /**
     * Holds the value of maxLineHeight() taken before a change, so a later compare can tell
     * layoutListener when it moved.
     */
    private var lastLineHeight = 0
    /**
     * Copied from lastComponent.textTopOffset in updateBounds and added to tops when bounds,
     * anchors and backgrounds are built.
     */
    private var lineTopOffset = 0f
    private var caseState = BaseTextComponent.CaseState.ALL_BIG
    private var listType = TextListType.DEFAULT
    /**
     * Both listeners exist only if the given context implements their interfaces; otherwise the ?.
     * calls do nothing.
     */
    private var textSizeListener: FloatValueListener? =
        context as? FloatValueListener
    private var layoutListener: LayoutListener? =
        context as? LayoutListener
    /**
     * Tinted checkbox images, built by updateColors. Because init calls updateColors, both exist
     * before the first draw.
     */
    private lateinit var checkBitmap: Bitmap
    private lateinit var emptyCheckBitmap: Bitmap
    private var rotation: Float = 0f
    var showUnderline = false
        private set
    var showBackground = false
        private set
    var twoColumns = false
        private set
    private var showGuides = false
    /**
     * Column whose width handle is being dragged, found on ACTION_DOWN and cleared in endGesture.
     */
    private var selectedKey: UUID? = null
    /**
     * Set only during a column-width resize so that the rotation centre stays fixed while bounds
     * change. When null, draw and getRotatedX rotate about the bounds centre.
     */
    private var pivotX: Float? = null
    private var pivotY: Float? = null
    private var startRotation = 0f
    private var startGestureX = 0f
    private var startGestureY = 0f
    private var secondStartX = 0f
    private var secondStartY = 0f
    private var isScaling = false
    private var isRotating = false
    private var isResizing = false
    private var isSelecting = false
    private var currentScale = 1f
    private var startScale = 1f
    /**
     * Rotated copy of bounds plus the per-column anchors, in screen coordinates. points holds x,y
     * pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    private val boundsHelper = PolygonShape()
    private val topLeftHandle = RectF()
    private val topRightHandle = RectF()
    private val bottomLeftHandle = RectF()
    private val bottomRightHandle = RectF()
    /**
     * Screen-space hit rects for column width handles, present only for columns that
     * isAnchorVisible accepted in loadComponents.
     */
    private val handleRects = linkedMapOf<UUID, RectF>()
    /**
     * Unrotated draw positions of the width handles. draw paints them inside the rotated canvas.
     */
    private val anchorPoints = linkedMapOf<UUID, PointF>()
    /**
     * Pointer indices of the two-finger gesture; -1 means none has been recorded yet.
     */
    private var firstPointerIndex = -1
    private var secondPointerIndex = -1
    private val contentBounds = RectF()
    /**
     * Width per column key, filled by measureLines and possibly overwritten by equalizeLineWidths.
     */
    private var maxWidths = linkedMapOf<UUID, Float>()
    /**
     * Height per row index, shared by all columns so that row n lines up across columns.
     */
    private var lineHeights = arrayListOf<Float>()
    /**
     * Reused scratch matrix for getRotatedX and applyRotation. Each user resets it first.
     */
    private var transformMatrix = Matrix()
    private val rotationDetector = RotationDetector(this)
    /**
     * Half of the padding dimension, in pixels.
     */
    private val padding =
        AppCore.getAppContext().resources.getDimensionPixelSize(DimenRes.padding) / 2f
    private val handleRadius =
        AppCore.getAppContext().resources.getDimensionPixelSize(DimenRes.handleRadius)
    private val checkboxRect = RectF()
    /**
     * Shared stroke for underlines and the background grid. updateColors sets its colour.
     */
    private val strokePaint = Paint().apply {
        strokeWidth = AppCore.getAppContext().resources.getDimension(DimenRes.strokeWidth)
        style = Paint.Style.STROKE
        color = Color.BLACK
    }


    /**
     * Components are still empty here, so updateColors falls back to Color.BLACK. Its main effect
     * is to initialise the two lateinit checkbox bitmaps.
     */
    init {
        updateColors()
    }

    /**
     * True for the five prefixed list types. DEFAULT, PRICE and WITH_CHECKBOX return false.
     */
    private fun isNumberedList(): Boolean =
        listType == TextListType.SCHEDULE ||
                listType == TextListType.WITH_NUMBER ||
                listType == TextListType.WITH_HYPHEN ||
                listType == TextListType.WITH_LETTER ||
                listType == TextListType.WITH_BULLET

    /**
     * Decides whether isAnchorVisible treats the columns as a list layout rather than free
     * columns.
     */
    private fun usesColumnLayout(): Boolean =
        isNumberedList() || twoColumns

    /**
     * Looks only at the historical samples batched into this ACTION_MOVE, from the oldest to the
     * newest. For example, x moving from 100 to 101.5 and y from 50 to 53 counts as movement
     * because |dy| = 3 >= 2. A batch with fewer than two samples never counts.
     */
    private fun isMoving(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_MOVE && event.historySize >= 2) {
            val deltaX =
                abs(event.getHistoricalX(0) - event.getHistoricalX(event.historySize - 1))
            val deltaY =
                abs(event.getHistoricalY(0) - event.getHistoricalY(event.historySize - 1))
            deltaX >= 2 || deltaY >= 2
        } else {
            false
        }
    }

    /**
     * Starts a column-width resize after a width handle was hit. It takes the line count so
     * applyRotation can report a change later, and fixes the pivot at the current centre.
     * isSelecting makes endGesture call applyRotation.
     */
    private fun startScaling(event: MotionEvent) {
        lastLineHeight = maxLineHeight()
        isSelecting = true
        isResizing = true
        startGestureX = getRotatedX(event)
        pivotX = bounds.centerX()
        pivotY = bounds.centerY()
        GridPainter.showGrid()
    }

    /**
     * Horizontal drag in the block's own rotated frame changes the selected column's text size.
     * startGestureX advances on every call, so each move applies only the step since the previous
     * event.
     */
    private fun resizeLines(event: MotionEvent) {
        hasMoved = false
        val currentX = getRotatedX(event)
        var scaleFactor = currentX - startGestureX
        // increase size
        if (scaleFactor > 0) {
            // Growing is capped at the column's largest textSize2. For example, a size of 100 with
            // a cap of 120 and a step of +30 becomes 120, not 130.
            var maxLocalSize = componentGroups[selectedKey!!]?.maxOf { it.textSizeValue } ?: 0f
            val maxLocalOriginalSize =
                componentGroups[selectedKey!!]?.maxOf { it.textSize2 } ?: 0f
            if (maxLocalSize + scaleFactor <= maxLocalOriginalSize) {
                maxLocalSize += scaleFactor
            } else {
                maxLocalSize += (maxLocalOriginalSize - maxLocalSize)
            }
            componentGroups[selectedKey!!]?.forEach { it.applySize(maxLocalSize, false) }
        } else {
            // Shrinking stops at the first component's minWidth. For example, a size of 100, a
            // floor of 40 and a step of -70 gives diff = 100 - 40 = 60, so every row gets 40.
            var maxLocalSize = componentGroups[selectedKey!!]?.maxOf { it.textSizeValue } ?: 0f
            val minSize =
                components.first().minWidth
            val diff = if (maxLocalSize + scaleFactor >= minSize) {
                -scaleFactor
            } else {
                maxLocalSize - minSize
            }
            componentGroups[selectedKey!!]?.forEach { it.applySize(maxLocalSize - diff, false) }
        }
        startGestureX = currentX
        // withoutTranslate keeps the first row where it is, so the block grows or shrinks
        // rightward instead of re-centering.
        layoutLines(withoutTranslate = true)
        updateBounds()
        updateAnchors()
        updateHandles()
    }

    /**
     * Runs at the end of a resize. The new bounds centre is rotated about the pivot saved at
     * gesture start, and bounds are centred on that point. Once the pivot is cleared and draw
     * rotates about the new centre, the block's centre stays where it appeared on screen. The
     * lines are then laid out again from the shifted bounds.
     */
    private fun applyRotation() {
        updateBounds()
        transformMatrix.reset()
        transformMatrix.setRotate(rotation, pivotX!!, pivotY!!)
        val center = floatArrayOf(bounds.centerX(), bounds.centerY())
        transformMatrix.mapPoints(center)
        val bitmapCenterX = center[0]
        val bitmapCenterY = center[1]
        val bitmapWidth = bounds.width()
        bounds.set(
            bitmapCenterX - bitmapWidth / 2, bitmapCenterY - bounds.height() / 2,
            bitmapCenterX + bounds.width() / 2, bitmapCenterY + bounds.height() / 2
        )
        // Checkbox lists reserve the box width plus padding on both sides to the left of the text.
        val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
            (lastComponent.borderWidth + padding * 2)
        } else {
            0f
        }
        // Reverses the offsets that updateBounds adds (padding, checkbox, margin, line spacing,
        // top offset), so the first row lands inside the moved bounds.
        layoutLines(
            withoutTranslate = true, startX = bounds.left + padding - margin + checkboxSpace,
            startY = bounds.top - margin + lineSpacing - lineTopOffset
        )
        updateAnchors()
        updateHandles()
        // Tells layoutListener only when the line count really changed during the resize.
        if (lastLineHeight != maxLineHeight()) {
            layoutListener?.onLayoutChanged()
            lastLineHeight = maxLineHeight()
        }
    }

    /**
     * Records the rotation at the moment of touch-down. updateRotation measures the finger's turn
     * relative to it.
     */
    private fun startRotating(event: MotionEvent) {
        isRotating = true
        startRotation = rotation
        touchX = event.x
        touchY = event.y
    }

    /**
     * Gets the angle between the centre-to-start-touch vector and the centre-to-current-touch
     * vector, removes the starting rotation and flips the sign. It then refreshes the anchors and
     * handles through setRotationAndUpdate.
     */
    private fun updateRotation(event: MotionEvent) {
        hasMoved = false
        var newRotation = -(rotationDetector.angle(
            bounds.centerX(), bounds.centerY(),
            touchX, touchY,
            bounds.centerX(), bounds.centerY(),
            event.x, event.y
        ) - startRotation)
        setRotationAndUpdate(newRotation, true)
    }

    /**
     * Entered when a corner scale handle is hit. Each component gets the down event so it can take
     * its own starting state.
     */
    private fun startTextScale(event: MotionEvent) {
        isScaling = true
        startScale = currentScale
        touchX = event.x
        touchY = event.y
        GridPainter.showGrid()
        components.forEach {
            it.onTouchDown(event)
        }
    }

    /**
     * One-finger scaling from a corner. getPinchDistances compares the start and current distance
     * from the block centre. Line spacing is recomputed from the new scale, and the layout is
     * re-centred on the centre taken before scaling.
     */
    private fun scaleGesture(event: MotionEvent) {
        hasMoved = false
        val center = getCenter()
        val pair = getPinchDistances(event)
        components.forEach {
            it.onScaleChanged(pair.first, pair.second)
        }
        updateLineSpacing(lastComponent.getLineSpacing())
        updateLayout(center, false)
        textSizeListener?.onValueChanged(components.firstOrNull()?.scaleX ?: 1f)
    }

    /**
     * Only a second finger turns on pinch mode; a third pointer is ignored. Components are reset
     * so the pinch ratio starts fresh.
     */
    private fun startTwoFingers(event: MotionEvent) {
        if (event.pointerCount == 2) {
            secondPointerIndex = event.actionIndex
            secondStartX = event.getX(secondPointerIndex)
            secondStartY = event.getY(secondPointerIndex)
            twoFingerActive = true
            components.forEach {
                it.reset()
            }
        }
    }

    /**
     * When one of the two fingers lifts, the drag origin is re-seeded from the finger that stays,
     * so the next drag step does not jump. The event still holds both pointers here, so the index
     * of the staying finger can be read.
     */
    private fun endTwoFingers(event: MotionEvent) {
        if (event.pointerCount == 2) {
            twoFingerActive = false

            if (event.actionIndex == secondPointerIndex) {
                // The second finger lifted, so the first one stays. Its index is used if it is
                // valid; otherwise pointer 0 is used.
                if (firstPointerIndex > -1 && firstPointerIndex < event.pointerCount) {
                    startGestureX = event.getX(firstPointerIndex)
                    startGestureY = event.getY(firstPointerIndex)
                } else {
                    startGestureX = event.getX(0)
                    startGestureY = event.getY(0)
                }
            } else {
                // The first finger lifted, so the second one becomes the tracked pointer.
                firstPointerIndex = secondPointerIndex
                startGestureX = event.getX(secondPointerIndex)
                startGestureY = event.getY(secondPointerIndex)
            }
        }
    }

    /**
     * bounds and contentBounds move by the step since the last event. updateBounds then rebuilds
     * bounds from lastComponent after each component has handled onTouchMove.
     */
    private fun dragGesture(event: MotionEvent) {
        bounds.offset(event.x - startGestureX, event.y - startGestureY)
        contentBounds.offset(event.x - startGestureX, event.y - startGestureY)
        startGestureX = event.x
        startGestureY = event.y
        components.forEach {
            it.onTouchMove(event)
        }

        updateBounds()
        updateAnchors()
        updateHandles()
    }

    /**
     * Handle priority on touch-down: a corner scale handle, then the rotate handle, then a column
     * width handle. A touch anywhere else leaves all mode flags false, so later moves become
     * drags.
     */
    private fun startGesture(event: MotionEvent) {
        // find the index of the active pointer and store it
        firstPointerIndex = event.actionIndex
        startGestureX = event.getX(firstPointerIndex)
        startGestureY = event.getY(firstPointerIndex)
        components.forEach {
            it.onTouchUp(event)
        }
        if (isOnScaleHandle(event)) {
            startTextScale(event)
        } else if (isOnRotateHandle(event)) {
            startRotating(event)
        } else if (findTouchedKey(event)) {
            startScaling(event)
        }
    }

    /**
     * hasMoved becomes true once the press has lasted longer than the tap timeout or the batch
     * moved 2 px. The branches below pick a single mode per move: pinch, then scale, then rotate,
     * then resize, then drag.
     */
    private fun handleMove(event: MotionEvent) {
        hasMoved =
            event.eventTime - event.downTime > ViewConfiguration.getTapTimeout() || isMoving(event)

        if (hasMoved) {
            GridPainter.showGrid()
        }

        if (twoFingerActive && event.pointerCount == 2) {
            pinchScale(event)
        } else if (isScaling) {
            scaleGesture(event)
        } else if (isRotating) {
            updateRotation(event)
        } else if (isResizing) {
            resizeLines(event)
        } else if (!twoFingerActive) {
            dragGesture(event)
        }
    }

    fun isEditRequested(): Boolean = editRequested

    fun setEditRequested(requested: Boolean) {
        editRequested = requested
    }

    /**
     * A tap counts only if it did not move, pinch, rotate, resize or scale. Two such lifts within
     * the double-tap timeout set editRequested. For example, with a 300 ms timeout, lifts at 1000
     * ms and 1250 ms request an edit, while lifts at 1000 ms and 1400 ms do not.
     */
    private fun requestEditOnDoubleTap(event: MotionEvent) {
        if (hasMoved || twoFingerActive || isRotating || isResizing || isScaling) return
        if (event.eventTime - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            editRequested = true
        }
        lastTapTime = event.eventTime
    }

    /**
     * applyRotation has to run before the pivot is cleared below, because it reads pivotX and
     * pivotY with !!.
     */
    private fun endGesture() {
        GridPainter.hideGrid()
        if (isSelecting) {
            applyRotation()
        }
        isSelecting = false
        isScaling = false
        isRotating = false
        isResizing = false
        selectedKey = null
        pivotX = null
        pivotY = null
        hasMoved = false
        twoFingerActive = false
        components.forEach { it.onEditModeChanged() }
    }

    /**
     * Two-finger pinch. The start distance between the two fingers' down points is compared with
     * their current distance. For example, fingers that started 100 px apart and are now 150 px
     * apart pass (100, 150) to every component.
     */
    private fun pinchScale(event: MotionEvent) {
        if (firstPointerIndex != secondPointerIndex &&
            firstPointerIndex > -1 && firstPointerIndex < event.pointerCount &&
            secondPointerIndex > -1 && secondPointerIndex < event.pointerCount) {
            val distStart = sqrt(
                (startGestureX - secondStartX).toDouble().pow(2.0) +
                        (startGestureY - secondStartY).toDouble().pow(2.0)
            ).toFloat()
            val distCurrent = sqrt(
                (event.getX(firstPointerIndex) - event.getX(secondPointerIndex)).toDouble().pow(2.0) +
                        (event.getY(firstPointerIndex) - event.getY(secondPointerIndex)).toDouble().pow(2.0)
            ).toFloat()
            val center = getCenter()
            components.forEach {
                it.onScaleChanged(distStart, distCurrent)
            }
            updateLayout(center, false)
            textSizeListener?.onValueChanged(components.firstOrNull()?.scaleX ?: 1f)
        }
    }

    // places each column to the right of the previous one and each line below the previous line
    private fun layoutLines(
        oldCenter: PointF? = null, withoutTranslate: Boolean = false,
        startX: Float? = null, startY: Float? = null
    ) {
        // All rows take the largest scaleX so that the columns stay at one scale.
        var maxLocalScale = components.first().scaleX
        components.forEach { maxLocalScale = max(maxLocalScale, it.scaleX) }
        // measureLines refreshes lineHeights and maxWidths, which every position below reads.
        measureLines()
        var previousLines: List<BaseTextComponent<*>>? = null
        var previousLineComponent: BaseTextComponent<*>? = null
        val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
            (lastComponent.borderWidth + padding * 2)
        } else {
            0f
        }
        componentGroups.keys.forEachIndexed { columnIndex, key ->
            val lines = componentGroups[key]!!
            if (columnIndex != 0) {
                previousLineComponent = lines[0]
            }
            // Uses the measured width, or the widest textBounds if this key has no measured width.
            val maxWidth = maxWidths[key] ?: lines.maxOf { it.textBounds.width() }
            lines.forEachIndexed { lastLineIndex, line ->
                line.scaleX = maxLocalScale
                // PRICE rows get maxTextOffset - |ascent| so their baselines line up across
                // columns. Other rows get a quarter of |ascent + descent|; for example, ascent -40
                // and descent 10 give 30 / 4 = 7.5.
                line.spacingValue = if (listType == TextListType.PRICE) {
                    maxTextOffset - abs(line.ascent)
                } else {
                    abs(line.ascent + line.descent) / 4
                }
                // The first row of the first column anchors the whole layout. It goes to startX
                // and startY when they are given, or keeps its current position.
                if (previousLines == null && lastLineIndex == 0) {
                    line.textBounds.left = startX ?: line.textBounds.left
                    line.textBounds.top = startY ?: line.textBounds.top
                    line.textBounds.right = line.textBounds.left + maxWidth + cellPadding
                    line.textBounds.bottom = line.textBounds.top +
                            lineHeights[lastLineIndex] + cellPadding
                } else {
                    // The gap before a column: padding before the second column of a pair, padding
                    // plus checkbox space before the first column of a pair, and padding * 2 plus
                    // checkbox space when columns are not paired.
                    val margin = if (twoColumns && isSecondColumn(columnIndex)) {
                        padding
                    } else if (twoColumns) {
                        padding + checkboxSpace
                    } else {
                        padding * 2f + checkboxSpace
                    }
                    // The top row of a later column starts right of the previous column's top row
                    // and shares its top.
                    if (lastLineIndex == 0) {
                        line.textBounds.left =
                            previousLines!![0].textBounds.right + margin - cellPadding
                        line.textBounds.right = line.textBounds.left + maxWidth +
                                cellPadding
                        line.textBounds.top = previousLines!![0].textBounds.top
                        line.textBounds.bottom = line.textBounds.top +
                                lineHeights[lastLineIndex] + cellPadding
                    } else {
                        line.textBounds.left = previousLineComponent!!.textBounds.left
                        line.textBounds.right = line.textBounds.left + maxWidth + cellPadding
                        line.textBounds.top =
                            previousLineComponent!!.textBounds.bottom +
                                    lineSpacing - cellPadding
                        line.textBounds.bottom = line.textBounds.top +
                                lineHeights[lastLineIndex] + cellPadding
                    }
                }
                (line as? PosterTextComponent)?.applyTextWidth(maxWidth, false)
                previousLineComponent = line
            }
            previousLines = lines
        }

        // Shifts the whole block so that its estimated centre lands on oldCenter, or on the view
        // centre when oldCenter is null. For example, an estimated centre x of 400 in a 1080-wide
        // view moves everything right by 140.
        if (!withoutTranslate) {
            val maxWrapWidth = componentGroups.values.mapIndexed { index, group ->
                group[0].bounds.width() + (if (isSecondColumn(index)) 0f else padding * 2)
            }.sum()
            // The height estimate sums strokeWidth + padding * 2 over the rows of the first
            // column.
            val maxWrapHeight = componentGroups.values.first().map {
                it.strokeWidth + padding * 2f
            }.sum()
            val textCenter = if (oldCenter != null) {
                PointF(
                    components.first().left + maxWrapWidth / 2,
                    components.first().top + maxWrapHeight / 2
                )
            } else {
                // Without oldCenter, the vertical centre is taken from the current top when the
                // block fits in the view height; otherwise it is taken from padding * 2.
                val additionPadding =
                    if (maxWrapHeight < viewHeight) components.first().top - padding else {
                        padding * 2f
                    }
                PointF(
                    components.first().left - padding + maxWrapWidth / 2,
                    additionPadding + maxWrapHeight / 2
                )
            }
            val matrix = Matrix()
            matrix.postTranslate(
                (oldCenter?.x ?: viewWidth / 2f) - textCenter.x,
                (oldCenter?.y ?: viewHeight / 2f) - textCenter.y
            )
            // Only textBounds are translated; the shift reaches the components through them.
            components.forEach {
                matrix.mapRect(it.textBounds)
            }
        }
    }

    /**
     * Works on the current groups and needs at least one column, because first() throws
     * NoSuchElementException on an empty map.
     */
    private fun measureLines() {
        var maxLinesCount = componentGroups.values.toList().first().size
        componentGroups.values.toList().forEach { if (maxLinesCount < it.size) {
            maxLinesCount = it.size
        } }
        lineHeights.clear()
        maxWidths.clear()
        maxTextOffset = 0f
        // maxTextOffset is the largest |ascent| among the columns' first rows.
        componentGroups.entries.forEach {
            val metrics = abs(it.value.first().ascent)
            if (maxTextOffset < abs(metrics)) {
                maxTextOffset = metrics
            }
        }
        // Each row's height is the largest strokeWidth + maxTextOffset + ascent across the
        // columns. A column without that row adds maxTextOffset alone. For example, with
        // maxTextOffset 40, a row with strokeWidth 50 and ascent -30 gives 60, a missing row gives
        // 40, and the row height is 60.
        for (lineIndex in 0 until maxLinesCount) {
            lineHeights.add(componentGroups.values.map { it.getOrNull(lineIndex) }.let {
                it.subList(
                    1,
                    it.size
                ).fold(
                    (it.first()?.strokeWidth ?: 0f) + (maxTextOffset + (it.first()?.ascent ?: 0f))
                ) { current, component ->
                    max(
                        current,
                        (component?.strokeWidth ?: 0f) + (maxTextOffset + (component?.ascent ?: 0f))
                    )
                }
            })
        }
        // Column width is the widest bounds among that column's rows.
        componentGroups.entries.forEach {
            maxWidths[it.key] = it.value.subList(1, it.value.size).fold(
                it.value.first().bounds.width()
            ) { current, component ->
                max(current, component.bounds.width())
            }
        }
    }

    /**
     * Turns a spacing scale into a pixel gap. Example with Paint metrics ascent -80 and descent
     * 20, so defaultHeight is 100: measuredHeight = max(50 - 20, 50 - 80) = 30. A scale of 1.3
     * gives (30 + (130 - 30) * 1.0) / 4 = 32.5, and a scale of 0.3 gives 30 / 4 = 7.5.
     */
    private fun updateLineSpacing(scale: Float) {
        val paint = lastComponent.paint
        val defaultHeight = paint.fontMetrics.descent - paint.fontMetrics.ascent
        val measuredHeight = max(
            defaultHeight  / 2f - abs(paint.descent()),
            defaultHeight  / 2f - abs(paint.ascent())
        )
        lineSpacing =
            (measuredHeight + (defaultHeight  * 1.3f - measuredHeight) * (scale - 0.3f)) / 4f
    }

    /**
     * Shares the view width among the columns, but only when the measured widths fit and some
     * component is below its textSize2. Otherwise each column is set back to its own largest
     * textSize.
     */
    private fun equalizeLineWidths() {
        val fullLineWidth = maxWidths.values.sum()
        val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
            (lastComponent.borderWidth + padding * 2)
        } else {
            0f
        }
        val actualColumns = if (twoColumns) {
            (componentGroups.size + 1) / 2
        } else {
            componentGroups.size
        }
        // For example, viewWidth 1080, padding 10 and three unpaired columns without checkboxes
        // give 1080 - 20 * 4 = 1000.
        val availableWidth =
            viewWidth - (padding * 2) * (actualColumns + 1) - checkboxSpace * actualColumns
        // widths are redistributed only when the current widths fit the available width
        if (fullLineWidth < availableWidth && components.any { it.textSize < it.textSize2 }) {
            // First pass: columns that fit inside an even share both now and at textSize2 give
            // their unused share to the others. For example, with 900 available and 3 columns the
            // share is 300; a column 100 wide frees 200, which leaves 2 receiving columns.
            val singleLineWidth = availableWidth / componentGroups.size
            var extraSpacing = 0f
            var pairsCount = componentGroups.size
            componentGroups.entries.forEach {
                val maxWidth = maxWidths[it.key] ?: 0f
                val maxOriginalWidth = it.value.maxOf { line -> line.textSize2 }
                if (maxWidth < singleLineWidth && maxOriginalWidth < singleLineWidth) {
                    extraSpacing += singleLineWidth - maxWidth
                    pairsCount -= 1
                }
            }
            // The two receiving columns then get 300 + 200 / 2 = 400 each. The divisor falls back
            // to 1 when no column receives extra space.
            val singleSpanSize = singleLineWidth + extraSpacing / (if (pairsCount == 0) 1 else pairsCount)
            componentGroups.entries.forEach {
                val maxOriginalWidth = it.value.maxOf { line -> line.textSize2 }
                // Columns whose textSize2 exceeds the span are clamped to it; the others get their
                // textSize2.
                if (maxOriginalWidth > singleSpanSize) {
                    maxWidths[it.key] = singleSpanSize
                    it.value.forEach { line ->
                        line.applySize(maxWidths[it.key]!!, false)
                    }
                } else {
                    maxWidths[it.key] = maxOriginalWidth
                    it.value.forEach { line ->
                        line.applySize(maxWidths[it.key]!!, false)
                    }
                }
            }
        } else {
            componentGroups.entries.forEach {
                val maxOriginalSize = it.value.maxOf { line -> line.textSize }
                it.value.forEach { line ->
                    line.applySize(maxOriginalSize, false)
                }
            }
        }
    }

    /**
     * Draws a grid cell for every row of every column using the shared lineHeights, so cells line
     * up across columns. Each column starts right of the previous column's first row.
     */
    private fun drawBackground(canvas: Canvas) {
        var prevComponent: BaseTextComponent<*>? = null
        val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
            (lastComponent.borderWidth + padding * 2)
        } else {
            0f
        }
        val margin = if (twoColumns) padding else padding * 2f
        componentGroups.entries.forEachIndexed { columnIndex, rovEntry ->
            val left: Float
            var top: Float
            if (prevComponent == null) {
                left = rovEntry.value.first().bounds.left - checkboxSpace
                top = rovEntry.value.first().bounds.top + lineTopOffset
            } else {
                left = prevComponent!!.bounds.right + margin
                top = prevComponent!!.bounds.top + lineTopOffset
            }
            prevComponent = rovEntry.value.first()
            val lineWidth = maxWidths[rovEntry.key] ?: rovEntry.value.maxOf { it.bounds.width() }
            for (i in lineHeights.indices) {
                // The first row is half a spacing taller and is also raised by a full spacing, the
                // last row is 1.5 spacings taller, and the middle rows are one spacing taller.
                // With rows of 50 and spacing 10, three rows give 55 (drawn from 10 above the
                // first top), 60 and 65. A single row adds one spacing.
                val lineHeight = lineHeights[i] + lineSpacing * (if (i == lineHeights.size - 1 && lineHeights.size > 1) 1.5f else
                    if (i == 0 && lineHeights.size > 1) 0.5f else 1f)
                // The second column of a pair takes no extra padding or checkbox space, so it
                // meets its partner flush.
                canvas.drawRect(
                    left - (if (isSecondColumn(columnIndex)) 0f else padding),
                    top - (if (i == 0) lineSpacing else 0f),
                    left + lineWidth + (if (isSecondColumn(columnIndex)) 0f else padding) +
                            (if (isSecondColumn(columnIndex)) 0f else checkboxSpace),
                    top + lineHeight, strokePaint
                )
                top += lineHeight
            }
        }
    }

    /**
     * startGestureX - diffX is just the current x, so this returns the distance from the bounds
     * centre to the touch-down point and to the current point. For example, with centre (500,
     * 500), down at (600, 500) and now at (700, 500), it returns (100, 200).
     */
    private fun getPinchDistances(event: MotionEvent): Pair<Float, Float> {
        val diffX = startGestureX - event.x
        val diffY = startGestureY - event.y
        val distStart = sqrt(
            (startGestureX - bounds.centerX()).toDouble().pow(2.0) +
                    (startGestureY - bounds.centerY()).toDouble().pow(2.0)
        ).toFloat()
        val distCurrent = sqrt(
            (startGestureX - diffX - bounds.centerX()).toDouble().pow(2.0) +
                    (startGestureY - diffY - bounds.centerY()).toDouble().pow(2.0)
        ).toFloat()
        return Pair(distStart, distCurrent)
    }

    /**
     * Applies the inverse rotation about the pivot, so that a drag is measured along the text's
     * own x-axis. A history-free copy of the event is transformed and recycled, which leaves the
     * caller's event unchanged.
     */
    private fun getRotatedX(event: MotionEvent): Float {
        transformMatrix.reset()
        transformMatrix.postRotate(-rotation, pivotX ?: bounds.centerX(),
            pivotY ?: bounds.centerY())
        val transformedEvent = MotionEvent.obtainNoHistory(event)
        transformedEvent.transform(transformMatrix)
        val currentX = transformedEvent.x
        transformedEvent.recycle()
        return currentX
    }

    /**
     * Rebuilds bounds from lastComponent's top-left and the measured sizes. For example, widths
     * 200 and 300 with padding 10, no checkboxes and no pairing give 500 + 20 * 2 = 540 wide. Rows
     * of 50 and 50 with spacing 10 give 100 + 10 * 3 = 130 high.
     */
    fun updateBounds() {
        measureLines()
        lineTopOffset = lastComponent.textTopOffset
        val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
            (lastComponent.borderWidth + padding * 2)
        } else {
            0f
        }
        bounds.left = lastComponent.bounds.left - padding - checkboxSpace
        bounds.top = lastComponent.bounds.top + lineTopOffset - lineSpacing
        // In two-column mode a pair counts once for padding; for example, 3 groups count as (3 +
        // 1) / 2 = 2 columns.
        val actualColumns = if (twoColumns) {
            (componentGroups.size + 1) / 2
        } else {
            componentGroups.size
        }
        bounds.right = bounds.left + maxWidths.values.sum() +
                (padding * 2f) * actualColumns + (checkboxSpace * actualColumns)
        bounds.bottom = bounds.top + lineHeights.sum() +
                lineSpacing * (lineHeights.size + 1)
    }

    /**
     * Checks every width handle, so if several overlap the last match in key order wins.
     * selectedKey is null at touch-down because endGesture clears it.
     */
    private fun findTouchedKey(event: MotionEvent): Boolean {
        handleRects.entries.forEach { rect ->
            if (rect.value.contains(event.x, event.y)) {
                selectedKey = rect.key
            }
        }
        return selectedKey != null
    }

    /**
     * Corner handles reach 2 * handleRadius outward from each rotated corner of boundsHelper and
     * handleRadius / 2 inward. They use screen coordinates because touches arrive in screen
     * coordinates.
     */
    private fun updateHandles() {
        // top left handle
        topLeftHandle.set(
            boundsHelper.points[0] - 2f * handleRadius,
            boundsHelper.points[1] - 2f * handleRadius,
            boundsHelper.points[0] + handleRadius / 2,
            boundsHelper.points[1] + handleRadius / 2
        )
        // top right handle
        topRightHandle.set(
            boundsHelper.points[2] - handleRadius / 2,
            boundsHelper.points[3] - 2f * handleRadius,
            boundsHelper.points[2] + 2f * handleRadius,
            boundsHelper.points[3] + handleRadius / 2
        )
        // bottom left handle
        bottomLeftHandle.set(
            boundsHelper.points[6] - 2f * handleRadius,
            boundsHelper.points[7] - handleRadius / 2,
            boundsHelper.points[6] + handleRadius / 2,
            boundsHelper.points[7] + 2f * handleRadius
        )
        // bottom right handle
        bottomRightHandle.set(
            boundsHelper.points[4] - handleRadius / 2,
            boundsHelper.points[5] - handleRadius / 2,
            boundsHelper.points[4] + 2f * handleRadius,
            boundsHelper.points[5] + 2f * handleRadius
        )
        // update size handles
        componentGroups.entries.forEach { entry ->
            val width = boundsHelper.anchorPoints[entry.key]?.get(0) ?: 0f
            // The rotated anchor coordinates of this column, or 0 when no anchor exists. The hit
            // rect spans 1.25 radii to each side, 2 radii above and half a radius below.
            val height = boundsHelper.anchorPoints[entry.key]?.get(1) ?: 0f
            handleRects.keys.find { it == entry.key }?.let {
                handleRects[it]?.set(
                    width - handleRadius * 1.25f,
                    height - handleRadius * 2f,
                    width + handleRadius * 1.25f,
                    height + handleRadius / 2f
                )
            }
            // Only columns that got an anchor in loadComponents are refreshed. These points stay
            // unrotated because draw paints them inside the rotated canvas.
            if (anchorPoints.containsKey(entry.key)) {
                anchorPoints[entry.key] = PointF(
                    (entry.value.firstOrNull()?.bounds?.right ?: 0f) + padding,
                    (entry.value.firstOrNull()?.bounds?.top ?: 0f) -
                            lineSpacing + lineTopOffset
                )
            }
        }
    }

    /**
     * Only the bottom-left corner rotates, and only the top-left and bottom-right corners scale.
     * The top-right handle is hit-tested only in isTouchInside.
     */
    private fun isOnRotateHandle(event: MotionEvent): Boolean {
        return bottomLeftHandle.contains(event.x, event.y)
    }

    private fun isOnScaleHandle(event: MotionEvent): Boolean {
        return topLeftHandle.contains(event.x, event.y) ||
                bottomRightHandle.contains(event.x, event.y)
    }

    /**
     * In two-column mode the odd indices are the right partner of a pair.
     */
    private fun isSecondColumn(index: Int) =
        twoColumns && (index % 2 == 1)

    /**
     * The polygon starts from the unrotated bounds with its pivot at their centre. Each column's
     * anchor is placed padding past its first row's right edge, at the spacing-adjusted top.
     * rotate then moves the corners and anchors together into screen space.
     */
    private fun updateAnchors() {
        boundsHelper.setFromRect(bounds)
        boundsHelper.setPivot(bounds.centerX(), bounds.centerY())
        val anchors = arrayListOf<Pair<UUID, PointF>>()
        componentGroups.entries.forEach {
            anchors.add(Pair(it.key, PointF(
                (it.value.firstOrNull()?.textBounds?.right ?: 0f) + padding,
                (it.value.firstOrNull()?.bounds?.top ?: 0f) - lineSpacing + lineTopOffset)
            ))
        }
        boundsHelper.setAnchorPoints(anchors)
        boundsHelper.rotate(rotation)
    }

    /**
     * Kotlin's && binds tighter than ||. A column shows a width handle when no list or column
     * layout is in use, when it is an even column in two-column mode (except column 0 of a
     * numbered list), or when it is any column but the first outside two-column mode. For example,
     * a numbered list without pairing hides only column 0.
     */
    private fun isAnchorVisible(index: Int): Boolean =
        (!usesColumnLayout() || (twoColumns && (!isNumberedList() || index != 0)) && (index % 2 == 0)) ||
                (!twoColumns && index != 0)

    /**
     * Hit-tests the rotated polygon, so a touch in the visible rotated block counts even where it
     * falls outside the unrotated bounds.
     */
    fun isInsideBounds(event: MotionEvent) = boundsHelper.contains(event.x, event.y)

    /**
     * True only on a corner or width handle, not on the text itself.
     */
    fun isTouchInside(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        return topLeftHandle.contains(x, y) ||
                bottomLeftHandle.contains(x, y) ||
                bottomRightHandle.contains(x, y) ||
                topRightHandle.contains(x, y) ||
                handleRects.values.any { it.contains(x, y) }
    }

    /**
     * The rotation detector sees every event and may rotate the block through onRotate, apart from
     * the rotate handle. Each event is consumed and observers are notified once per event.
     */
    fun onTouch(event: MotionEvent): Boolean {
        rotationDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_POINTER_DOWN -> startTwoFingers(event)
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_POINTER_UP -> endTwoFingers(event)
            MotionEvent.ACTION_UP -> {
                requestEditOnDoubleTap(event)
                endGesture()
            }
            MotionEvent.ACTION_CANCEL -> endGesture()
        }
        notifyChanged()
        return true
    }

    fun setShowGuides(show: Boolean) {
        showGuides = show
    }

    /**
     * PRICE lists align only the first column as asked and force the second column to
     * ALIGN_OPPOSITE; any further columns are left unchanged.
     */
    fun setAlignment(align: Layout.Alignment) {
        componentGroups.entries.forEachIndexed { index, entry ->
            if (listType != TextListType.PRICE || index == 0) {
                entry.value.forEach {
                    it.applyAlignment(align, true)
                }
            }
            if (listType == TextListType.PRICE && index == 1) {
                entry.value.forEach {
                    it.applyAlignment(Layout.Alignment.ALIGN_OPPOSITE, true)
                }
            }
        }
        notifyChanged()
    }

    /**
     * Stores the angle without refreshing the anchors or handles. setRotationAndUpdate with update
     * = true does both and notifies observers.
     */
    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    fun setRotationAndUpdate(rotation: Float, update: Boolean) {
        this.rotation = rotation
        if (update) {
            updateAnchors()
            updateHandles()
            notifyChanged()
        }
    }

    /**
     * Moves the first component's textBounds so that the block's edge or centre meets rect,
     * correcting by the rotated polygon's minX and minY. For example, HORIZONTAL_CENTER against a
     * rect centred at 540 with a 300-wide block gives newLeft 390.
     */
    fun alignTo(rect: RectF, alignType: AlignType) {
        val lineWidth = bounds.width()
        val lineHeight = bounds.height()
        var newLeft: Float? = null
        var newTop: Float? = null
        when (alignType) {
            AlignType.TOP_TO_TOP -> {
                newTop = rect.top + lineSpacing - boundsHelper.minY + bounds.top
            }
            AlignType.TOP_TO_BOTTOM -> {
                newTop = rect.bottom + lineSpacing - boundsHelper.minY + bounds.top
            }
            AlignType.BOTTOM_TO_BOTTOM -> {
                newTop = rect.bottom - lineHeight + lineSpacing + boundsHelper.minY - bounds.top
            }
            AlignType.BOTTOM_TO_TOP -> {
                newTop = rect.top - lineHeight + lineSpacing + boundsHelper.minY - bounds.top
            }
            AlignType.RIGHT_TO_RIGHT -> {
                newLeft = rect.right - lineWidth + padding + boundsHelper.minX - bounds.left
            }
            AlignType.RIGHT_TO_LEFT -> {
                newLeft = rect.left - lineWidth + padding + boundsHelper.minX - bounds.left
            }
            AlignType.LEFT_TO_LEFT -> {
                newLeft = rect.left + padding - boundsHelper.minX + bounds.left
            }
            AlignType.LEFT_TO_RIGHT -> {
                newLeft = rect.right + padding - boundsHelper.minX + bounds.left
            }
            AlignType.VERTICAL_CENTER -> {
                newTop = rect.centerY() - lineHeight / 2
            }
            AlignType.HORIZONTAL_CENTER -> {
                newLeft = rect.centerX() - lineWidth / 2
            }
        }
        newLeft?.let {
            val width = lastComponent.textBounds.width()
            lastComponent.textBounds.left = it
            lastComponent.textBounds.right = it + width
        }
        newTop?.let {
            val height = lastComponent.textBounds.height()
            lastComponent.textBounds.top = it
            lastComponent.textBounds.bottom = it + height
        }
        // The flag travels into layoutLines as withoutTranslate, so the layout grows from the
        // moved first row instead of re-centering.
        updateLayout(verticalSpacingChanged = true)
    }

    fun setBorderColor(color: Int) {
        components.forEach {
            it.applyColor(color)
        }
        // The stroke paint and checkboxes follow the border colour only when shadowAlpha is
        // non-zero. This matches the choice that updateColors makes when no colour is passed.
        if (lastComponent.shadowAlpha != 0) {
            updateColors(color)
        }
        notifyChanged()
    }

    fun setBorderSize(size: Float) {
        // Shadow state is read before applySpacing runs. A size of 0 switches the guide colour to
        // outlineColor, and a non-zero size without a shadow switches it to strokeColor.
        val hasShadow = lastComponent.shadowAlpha != 0
        components.forEach {
            it.applySpacing(size)
        }
        if (size == 0f) {
            updateColors(lastComponent.outlineColor)
        } else if (!hasShadow) {
            updateColors(lastComponent.strokeColor)
        }
        notifyChanged()
    }

    fun setCaseState(caseState: BaseTextComponent.CaseState) {
        this.caseState = caseState
    }

    /**
     * Everything is drawn in unrotated coordinates inside a canvas rotated about the pivot or the
     * bounds centre, and the canvas is restored at the end.
     */
    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(rotation, pivotX ?: bounds.centerX(), pivotY ?: bounds.centerY())
        // Here the checkbox is a square whose side is borderWidth. Its right edge sits padding
        // left of the text, and it is centred vertically at top + borderWidth / 2. Locked rows
        // show the checked image.
        val checkboxSpace = lastComponent.borderWidth
        componentGroups.entries.forEachIndexed { index, entry ->
            entry.value.forEach { line ->
                line.draw(canvas)
                // draw checkbox
                if (listType == TextListType.WITH_CHECKBOX && !isSecondColumn(index)) {
                    val top = line.borderWidth / 2f +
                            line.textBounds.top
                    val left = line.textBounds.left - padding
                    checkboxRect.set(
                        left - checkboxSpace,
                        top - checkboxSpace / 2f,
                        left,
                        top + checkboxSpace / 2f
                    )
                    val bitmap = if (line.locked) checkBitmap else emptyCheckBitmap
                    canvas.drawBitmap(bitmap, null, checkboxRect, null)
                }
            }
        }
        // draw underline
        if (showUnderline) {
            // Each underline starts at the first column, moved left past any checkbox, at the
            // bottom of that row.
            val checkboxSpace = if (listType == TextListType.WITH_CHECKBOX) {
                (lastComponent.borderWidth + padding * 2)
            } else {
                0f
            }
            val firstColumn = componentGroups.values.first()
            val lastColumn = componentGroups.values.last()
            // Each underline spans from the first column to the same row of the last column; a
            // missing row uses the last column's final line, which shares the column's right edge.
            firstColumn.forEachIndexed { index, line ->
                canvas.drawLine(
                    line.textBounds.left - checkboxSpace, line.textBounds.bottom,
                    (lastColumn.getOrNull(index) ?: lastColumn.last()).textBounds.right,
                    line.textBounds.bottom, strokePaint
                )
            }
        }
        // The background grid and the guides are drawn after the text, so they sit on top of it.
        if (showBackground) {
            drawBackground(canvas)
        }

        if (showGuides) {
            PictureBorderRenderer.drawBorder(canvas, bounds)
            // Corner and width handles are hidden while a drag counts as moving; the border stays
            // visible.
            if (!hasMoved) {
                PictureBorderRenderer.drawCornerHandles(
                    canvas, bounds, resize = true
                )
                PictureBorderRenderer.drawChangeWidthHandles(
                    canvas,
                    anchorPoints.values.toList()
                )
            }
        }
        canvas.restore()
    }

    fun setShowBackground(showBackground: Boolean) {
        this.showBackground = showBackground
    }

    fun getRotation(): Float {
        return rotation
    }

    fun setTwoColumns(twoColumns: Boolean) {
        this.twoColumns = twoColumns
    }

    fun getCaseState(): BaseTextComponent.CaseState {
        return caseState
    }

    fun setShowUnderline(showUnderline: Boolean) {
        this.showUnderline = showUnderline
    }

    fun isShowBackground(): Boolean {
        return showBackground
    }

    /**
     * forContact restyles only the last column. Otherwise every column is restyled, except in
     * PRICE lists, where only the first column is. The previous scale is then reapplied and saved
     * before the block is re-centred on its old centre.
     */
    fun setTypeface(typeface: Typeface, fontId: Int, forContact : Boolean = false) {
        val center = getCenter()
        val lastSpacing = components.first().scaleX
        if (forContact){
            componentGroups.values.last().forEach {
                it.setTypefaceCustom(typeface, true)
                it.setBackgroundColor(fontId)
            }}else{
            componentGroups.entries.forEachIndexed { index, entry ->
                if (listType != TextListType.PRICE || index == 0) {
                    entry.value.forEach {
                        it.setTypefaceCustom(typeface, true)
                        it.setBackgroundColor(fontId)
                    }
                }
            }}
        setTextSize(lastSpacing)
        components.forEach { it.saveState() }
        updateLayout(center, false)
        notifyChanged()
    }

    fun isTwoColumns(): Boolean {
        return twoColumns
    }

    fun isShowUnderline(): Boolean {
        return showUnderline
    }

    /**
     * Compares the line count before and after the change and tells layoutListener when wrapping
     * added or removed lines.
     */
    fun setLetterSpacing(spacing: Float) {
        val center = getCenter()
        lastLineHeight = maxLineHeight()
        components.forEach { it.setScale(spacing, true, true) }
        updateLayout(center, false)
        if (lastLineHeight != maxLineHeight()) {
            layoutListener?.onLayoutChanged()
            lastLineHeight = maxLineHeight()
        }
        notifyChanged()
    }

    /**
     * The detector's delta is subtracted, which matches the negated angle that updateRotation
     * uses.
     */
    override fun onRotate(rotationDetector: RotationDetector): Boolean {
        setRotationAndUpdate(rotation - rotationDetector.rotationDelta(), true)
        return true
    }

    /**
     * Applies the scale to each component, turns it into the pixel gap that layout uses, then
     * re-centres on the old centre.
     */
    fun setLineSpacing(spacing: Float) {
        val center = getCenter()
        components.forEach { it.applyScale(spacing, true) }
        updateLineSpacing(spacing)
        updateLayout(center, false)
        notifyChanged()
    }

    fun getViewHeight(): Int {
        return viewHeight
    }

    fun setListType(listType: TextListType) {
        this.listType = listType
    }

    fun getBounds(): RectF {
        return bounds
    }

    /**
     * Recolours every column except the right partner of a pair. The stroke paint follows the text
     * colour only when there is no shadow.
     */
    fun setTextColor(color: Int) {
        componentGroups.entries.forEachIndexed { index, entry ->
            if (!isSecondColumn(index)) {
                entry.value.forEach {
                    it.applyStrokeColor(color, false)
                }
            }
        }
        if (lastComponent.shadowAlpha == 0) {
            updateColors(color)
        }
        notifyChanged()
    }

    fun getListType(): TextListType {
        return listType
    }

    /**
     * The alpha is passed through applyShadow, and, like the text colour, skips the right partner
     * of a pair.
     */
    fun setTextColorAlpha(alpha: Int) {
        componentGroups.entries.forEachIndexed { index, entry ->
            if (!isSecondColumn(index)) {
                entry.value.forEach {
                    it.applyShadow(alpha, false)
                }
            }
        }
        notifyChanged()
    }

    /**
     * Largest lineCount2 over all components. An empty list throws, because first() is called.
     */
    fun maxLineHeight(): Int {
        val first = components.first().lineCount2
        return components.subList(1, components.size).fold(first) { max, value ->
            val count = value.lineCount2
            if (max < count) count else max
        }
    }

    /**
     * Does nothing when every component already has this scaleX. With updateState false, the sizes
     * change without a relayout or notification.
     */
    fun setTextSize(size: Float, updateState: Boolean = true) {
        if (components.firstOrNull { it.scaleX.compareTo(size) != 0 } != null) {
            val center = getCenter()
            components.forEach { it.applyTextSize(size, true) }
            updateLineSpacing(lastComponent.getLineSpacing())
            if (updateState) {
                updateLayout(center, false)
                notifyChanged()
            }
        }
    }

    /**
     * Estimates the centre from the first component's left and top plus the summed column widths
     * and row heights. With no components the estimate is (0, 0).
     */
    fun getCenter(): PointF {
        val maxWrapWidth = componentGroups.values.mapIndexed { index, group ->
            group[0].bounds.width() + (if (isSecondColumn(index)) 0f else padding * 2)
        }.sum()
        val maxWrapHeight =
            componentGroups.values.firstOrNull()?.map { it.strokeWidth + padding * 2 }?.sum() ?: 0f
        return PointF(
            (components.firstOrNull()?.left?.toFloat() ?: 0f) + maxWrapWidth / 2,
            (components.firstOrNull()?.top?.toFloat() ?: 0f) + maxWrapHeight / 2
        )
    }

    /**
     * Each component shifts itself; the relayout then keeps the new position instead of
     * re-centering.
     */
    fun moveComponents(
        movingDy: Float,
        previousTotalHeight: Float
    ) {
        components.forEach {
            it.onSizeChanged(movingDy, previousTotalHeight)
        }
        updateLayout(verticalSpacingChanged = true)
    }

    /**
     * Returns components.first() and throws NoSuchElementException when no components are loaded.
     */
    val lastComponent: BaseTextComponent<*>
        get() = components.first()

    /**
     * The order matters: layout sets textBounds, bounds read them, the polygon reads bounds, and
     * the handles read the polygon.
     */
    fun updateLayout(
        oldCenter: PointF? = null, verticalSpacingChanged: Boolean = false
    ) {
        layoutLines(oldCenter, verticalSpacingChanged)
        updateBounds()
        updateAnchors()
        updateHandles()
    }

    fun getViewWidth(): Int {
        return viewWidth
    }

    /**
     * Observable delivers notifyObservers only after setChanged, so both calls are needed.
     */
    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    /**
     * The state is always stored. Only with updateLayout are components re-cased and their
     * previous scale reapplied, so setTextSize relays out only if that scale changed.
     */
    fun applyCaseState(state: BaseTextComponent.CaseState, updateLayout: Boolean) {
        caseState = state
        if (updateLayout) {
            val lastSpacing = components.first().scaleX
            components.forEach {
                it.changeCase(state, true)
            }
            setTextSize(lastSpacing)
        }
    }

    fun updateColors(
        color: Int? = null
    ) {
        // An explicit colour wins. Otherwise the colour is outlineColor without a shadow and
        // strokeColor with one, and Color.BLACK when no components are loaded yet, as in init.
        val newColor = color
            ?: if (components.isNotEmpty()) if (lastComponent.shadowAlpha == 0) {
                lastComponent.outlineColor
            } else {
                lastComponent.strokeColor
            } else Color.BLACK

        strokePaint.color = newColor
        // Both checkbox images are rebuilt on every colour change, tinted with the new colour.
        checkBitmap =
            BitmapUtils.drawableToBitmap(
                ContextCompat.getDrawable(
                    AppCore.getAppContext(),
                    ResourceIds.checkIcon
                ),
                newColor
            )
        emptyCheckBitmap =
            BitmapUtils.drawableToBitmap(
                ContextCompat.getDrawable(
                    AppCore.getAppContext(),
                    ResourceIds.emptyCheckIcon
                ),
                newColor
            )
    }

    /**
     * Replaces all groups and rebuilds the layout. reloadTexts centres in the view,
     * usePreviousState centres on the previous centre, and neither keeps the first row where it
     * is.
     */
    fun loadComponents(
        components: Map<UUID, List<BaseTextComponent<*>>>, reloadTexts: Boolean,
        usePreviousState: Boolean, cookie: BaseTextCookie? = null, oldCenter : PointF? =null
    ) {
        // The centre is taken before the old groups are cleared, so it describes the previous
        // layout unless oldCenter is given.
        val center = oldCenter ?: getCenter()
        componentGroups.clear()
        this.components.clear()
        handleRects.clear()
        anchorPoints.clear()
        components.entries.forEach {
            componentGroups[it.key] = it.value
            this.components.addAll(it.value)
        }
        applyCaseState(caseState, reloadTexts || usePreviousState)

        // Cookie sizes are fractions of the view height; for example, 0.05 with viewHeight 1920
        // becomes 96. The alignment is an index into Layout.Alignment.entries.
        if (cookie != null) {
            setTextColor(cookie.textColor)
            setTextColorAlpha(cookie.textColorAlpha)
            setLineSpacing(cookie.lineSpacing)
            setLetterSpacing(cookie.letterSpacing)
            val align = Layout.Alignment.entries[cookie.alignment]
            setAlignment(align)
            (cookie as? TextCookie)?.let { textCookie ->
                val customFont =
                    AppCore.getEditorCore().getFontById(textCookie.fontId) ?:
                            AppCore.getEditorCore().getDefaultFont()
                // When neither the stored font nor a default font is found, Typeface.DEFAULT is
                // used with the stored font id.
                if (customFont == null) {
                    setTypeface(Typeface.DEFAULT, textCookie.fontId)
                } else {
                    setTypeface(customFont.typeface, customFont.id)
                }
                setBorderColor(textCookie.borderColor)
                setBorderSize(textCookie.borderSize)
                setTextSize((textCookie.textSize * viewHeight).toFloat())
            }
            (cookie as? com.ixlevia.telmelix.data.TextCookie)?.let { textCookie ->
                val customFont =
                    AppCore.getEditorCore().getFontById(textCookie.fontId) ?:
                            AppCore.getEditorCore().getDefaultFont()
                if (customFont == null) {
                    setTypeface(Typeface.DEFAULT, textCookie.fontId)
                } else {
                    setTypeface(customFont.typeface, customFont.id)
                }
                setBorderColor(textCookie.borderColor)
                setBorderSize(textCookie.borderSize)
                setTextSize(textCookie.fontSize * viewHeight)
            }
        }

        updateColors()
        // Only visible anchors get an entry in anchorPoints and an empty hit rect. updateHandles
        // refreshes only keys that are already present, so hidden columns never get handles.
        components.entries.forEachIndexed { index, entry ->
            if (isAnchorVisible(index)) {
                anchorPoints[entry.key] = PointF(
                    entry.value.firstOrNull()?.bounds?.right ?: 0f,
                    entry.value.firstOrNull()?.bounds?.top ?: 0f
                )
                handleRects[entry.key] = RectF()
            }
        }
        // EditorTextComponent layouts use no cell padding or margin.
        if (this.components.first() is EditorTextComponent) {
            cellPadding = 0f
            margin = 0f
        } else {
            cellPadding = padding * 4f
            margin = padding * 2f
        }
        measureLines()
        // Reloaded or restored texts share the view width. Otherwise each column keeps its widest
        // row, which is passed to its poster rows.
        if ((reloadTexts || usePreviousState)) {
            equalizeLineWidths()
        } else {
            componentGroups.entries.forEach {
                maxWidths[it.key] = it.value.subList(1, it.value.size).fold(
                    it.value.first().bounds.width()
                ) { current, component ->
                    java.lang.Float.max(current, component.bounds.width())
                }
                it.value.forEach { line ->
                    (line as? PosterTextComponent)?.applyTextWidth(maxWidths[it.key]!!, false)
                }
            }
        }
        updateLineSpacing(lastComponent.getLineSpacing())
        // When neither flag is set, withoutTranslate keeps the first row in place and center is
        // not used.
        if (reloadTexts || usePreviousState) {
            layoutLines(oldCenter = if (reloadTexts) null else center)
        } else {
            layoutLines(oldCenter = center, withoutTranslate = true)
        }
        updateBounds()
        updateAnchors()
        updateHandles()
    }
}
