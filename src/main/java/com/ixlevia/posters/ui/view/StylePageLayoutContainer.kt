/*
 * Hosts a single StylePageLayout and lets the user move, pinch-scale, rotate and snap it as one
 * group outside edit mode, while in edit mode touches and drawing reach the child normally.
 * Touches are read here and turned into changes of the child's x, y, scale and rotation, which are
 * mirrored into groupTransform. After each change updateMatrix, updateBounds and updateHandles run
 * in that order to rebuild the unrotated bounds, the rotated outline and the corner handles used
 * for hit tests. Outside edit mode the child is drawn by hand from groupTransform. History items
 * carry the transform relative to the child's size and position, and a 0..100 progress value is
 * mapped onto the scale range.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.history.HistoryStack
import app.listeners.LayerChangeListener
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.data.cookie.GroupTransform
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.CenteringGuide
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.RotationDetector
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.posters.data.style.EmptyStyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.GroupTransformItem
import com.ixlevia.posters.ui.layer.BaseLayer
import com.ixlevia.posters.ui.layer.BaseTextComponent
import com.ixlevia.posters.ui.layer.PosterTextLayer
import com.ixlevia.posters.ui.layer.SvgLayerElement
import com.ixlevia.posters.utils.PosterItemView
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Outside edit mode the container handles every touch itself and forwards only touches on the
 * selection to the child, converted into the child's coordinates by dispatchToLayer.
 */
class StylePageLayoutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RotationDetector.RotationListener {

    /**
     * Notified on touch down when the group is touched, or when a selected group loses a touch to
     * the area outside it; taken from the context in init when the context implements it.
     */
    interface SelectionListener {
        fun onPageSelected()
        fun onPageDeselected()
    }

    /**
     * Set only by addView; members that read it before a child is added throw, except
     * dispatchDraw, dispatchTouchEvent and onInterceptTouchEvent, which check it first.
     */
    private lateinit var pageLayout: StylePageLayout
    /**
     * The child's selected layer as of the last forwarded down; its selection is cleared while
     * dragging and set again on touch up.
     */
    private var selectedLayer: BaseLayer<*, *>? = null
    private var editMode = false

    var onLayerDoubleTapListener: LayerChangeListener? = null
    var itemChangeListener: HistoryStack.HistoryItemListener<BaseStyleHistoryItem>? = null

    /**
     * While dragging this follows the finger by the whole pixels moved so far; while scaling it
     * stays at the down position and gives the start distance from the centre.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var startX = 0f
    private var startY = 0f
    private var startScale = 0f
    private var startRotation = 0f
    /**
     * When non-zero it replaces the measured height; zero keeps the height from the measure spec.
     */
    var minHeight: Float = 0f
        set(value) { field = value; requestLayout() }

    private var isScaling = false
    private var isMultiTouch = false
    private var isRotating = false
    private var isDragging = false
    /**
     * Makes the next onScaleProgressChanged call be ignored once, whatever its value; set at the
     * end of setEditMode.
     */
    private var skipNextScaleUpdate = false

    private var isStylePageSelected = false
    private val screenWidth = BitmapUtils2.getScreenSize(context.resources).width

    /**
     * Union of the content layers' bounds in the child's own coordinates, padded; rebuilt by
     * computeContentBounds.
     */
    private val pageRect = RectF()
    /**
     * pageRect mapped through the child's scale and position into container coordinates, without
     * rotation.
     */
    private val pageBounds: RectF = RectF()
    /**
     * pageBounds rotated by the child's rotation about its centre; used for hit tests and for
     * placing the handles.
     */
    private val boundsHelper = PolygonShape()
    private val topLeftHandle: RectF = RectF()
    private val bottomLeftHandle: RectF = RectF()
    private val topRightHandle: RectF = RectF()
    private val bottomRightHandle: RectF= RectF()

    /**
     * Scratch matrix shared by updateMatrix and dispatchToLayer; each resets or overwrites it
     * before use.
     */
    private val transformMatrix = Matrix()
    /**
     * The child's transform before applyGroupTransform applied a new one; entering edit mode puts
     * it back, and isTransformChanged compares against it.
     */
    private val savedTransform = GroupTransform()
    /**
     * Current group transform in absolute container values, kept in step with the child's
     * properties after every gesture.
     */
    private val groupTransform = GroupTransform()
    private val scaleLiveData = MutableLiveData<Float>()

    private val rotationDetector = RotationDetector(this)
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // After the layer accepts the double tap, a copy of the event marked ACTION_UP is sent so
        // the layer ends the touch it started before the listener is told.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            val layer = pageLayout.selected
            if (layer != null && layer.handleTouch(e)) {
                val event = MotionEvent.obtain(e)
                event.action = MotionEvent.ACTION_UP
                layer.handleTouch(event)
                event.recycle()
                onLayerDoubleTapListener?.onLayerChanged(layer)
            }
            return true
        }
    })

    private val scaleDetector =
        ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Pinch scales relative to the current group scale; returning false for an
            // out-of-range result makes the detector keep accumulating the factor instead of
            // resetting it.
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val newScale = groupTransform.scale * detector.scaleFactor
                return if (isScaleInRange(newScale)) {
                    applyScale(newScale, fromUser = true)
                    true
                } else {
                    false
                }
            }
        })

    private val snapHelper = CenteringGuide()
    private var selectionListener: SelectionListener? = null

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        if (context is SelectionListener) {
            this.selectionListener = context
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Only one child, and only a StylePageLayout, is accepted; the count check runs first, so
        // a second child fails with the count message.
        check(childCount <= 0) { "StylePageLayoutContainer can host only one direct child" }
        require(child is StylePageLayout) { "StylePageLayoutContainer can host only StylePageLayout" }
        super.addView(child, index, params)
        pageLayout = child
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!::pageLayout.isInitialized) {
            return
        }
        // In edit mode the child draws with its own view transform; otherwise drawContent draws it
        // from groupTransform, and only while it is visible.
        if (editMode) {
            drawChild(canvas, pageLayout, drawingTime)
        } else if (pageLayout.visibility == VISIBLE) {
            drawContent(canvas)
        }
        // The frame and corners are hidden in edit mode and while dragging.
        if (isStylePageSelected && !editMode && !isDragging) {
            drawSelectionFrame(canvas)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!::pageLayout.isInitialized || editMode) {
            return super.dispatchTouchEvent(ev)
        }

        // The rotation detector sees every event, the scale detector only events with two or more
        // pointers.
        rotationDetector.onTouchEvent(ev)
        if (ev.pointerCount > 1) {
            scaleDetector.onTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The down result is returned, so an unconsumed down ends the gesture for this
                // view; every other action is reported as handled.
                return onTouchDown(ev)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                isMultiTouch = ev.pointerCount > 1
            }

            MotionEvent.ACTION_MOVE -> {
                onTouchMove(ev)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                onTouchUp(ev)
            }
        }
        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Outside edit mode every event is intercepted, so the child gets touches only through
        // dispatchToLayer.
        return if (!::pageLayout.isInitialized || editMode) super.onInterceptTouchEvent(ev) else true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // super.onMeasure still measures the child before the container's own size is replaced.
        setMeasuredDimension(measuredWidth, if (minHeight != 0f) minHeight.toInt() else MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onLayerDoubleTapListener = null
        itemChangeListener = null
        selectionListener = null
    }

    override fun onRotate(detector: RotationDetector): Boolean {
        // The detector's delta is subtracted and the result copied into groupTransform so
        // drawContent and history items use it.
        pageLayout.rotation -= detector.getRotationDelta()
        groupTransform.rotation = pageLayout.rotation
        invalidate()
        return true
    }

    /**
     * Restores through restoreHistoryState; only group transform items have any effect.
     */
    fun restoreFromHistory(item: BaseStyleHistoryItem) {
        // The item it was merged into (its parent), when present, takes precedence over the item
        // itself.
        restoreHistoryState(item.parent as? BaseStyleHistoryItem ?: item)
    }

    /**
     * Records the child's current state in savedTransform, optionally applies the given transform,
     * hides the layers' controls, rebuilds bounds and handles, then records the result in
     * groupTransform. refreshLayout recomputes the content bounds, so groupTransform ends with its
     * pivot at the content centre.
     */
    fun applyGroupTransform(transform: GroupTransform? = null) {
        computeContentBounds()
        saveTransform(savedTransform)

        transform?.let { applyTransformToView(it) }
        setStylePageLayoutDrawControls(false)
        refreshLayout()

        saveTransform(groupTransform)
        scaleLiveData.postValue(groupTransform.scale)
    }

    private fun onTouchDown(event: MotionEvent): Boolean {
        GridPainter.showGrid()
        lastTouchX = event.x
        lastTouchY = event.y
        // A history item with the state before the gesture is reported on every down, even one
        // that then touches nothing.
        itemChangeListener?.onItemChanged(createTransformItem("GROUP_TRANSFORM"))

        return when {
            // Scale handles are tested before rotation handles, so where their boxes overlap
            // scaling wins.
            isOnScaleHandle(lastTouchX, lastTouchY) -> {
                isScaling = true
                startX = lastTouchX
                startY = lastTouchY
                startScale = pageLayout.scaleX
                true
            }

            isOnRotationHandle(lastTouchX, lastTouchY) -> {
                isRotating = true
                startX = lastTouchX
                startY = lastTouchY
                startRotation = pageLayout.rotation
                true
            }

            else -> {
                var consumed = false
                // Touches on the outline or a handle select the group and are forwarded to the
                // child in its coordinates; touches elsewhere deselect a selected group.
                if (isTouchOnSelection(event)) {
                    setStylePageSelected(true)
                    dispatchToLayer(event) {
                        consumed = true
                        pageLayout.handleTouchEvent(event)
                        gestureDetector.onTouchEvent(event)
                        selectedLayer = pageLayout.selected
                    }
                    selectionListener?.onPageSelected()
                } else if (isStylePageSelected) {
                    setStylePageSelected(false)
                    selectionListener?.onPageDeselected()
                }
                invalidate()
                // True only when the touch landed on the selection and was forwarded.
                consumed
            }
        }
    }

    private fun onTouchMove(event: MotionEvent) {
        when {
            isRotating -> {
                // Angle between the centre-to-start and centre-to-current vectors; the child's
                // rotation becomes startRotation minus that angle.
                val rotation = rotationDetector.getAngle(
                    pageBounds.centerX(), pageBounds.centerY(), startX, startY,
                    pageBounds.centerX(), pageBounds.centerY(), event.x, event.y
                )
                pageLayout.rotation = -(rotation - startRotation)
                groupTransform.rotation = pageLayout.rotation
            }

            isScaling -> {
                // lastTouchX and lastTouchY are not moved while scaling, so sD is the down point's
                // distance from the bounds' centre.
                val sD = hypot(lastTouchX - pageBounds.centerX(), lastTouchY - pageBounds.centerY())
                val cD = hypot(event.x - pageBounds.centerX(), event.y - pageBounds.centerY())
                val scale = PosterItemView.computeScale(cD, sD, startScale)
                // An out-of-range result is dropped and the bounds, handles and drawing are left
                // as they were.
                if (!isScaleInRange(scale)) return

                pageLayout.scaleX = scale
                pageLayout.scaleY = scale
                groupTransform.scale = scale
                scaleLiveData.value = scale
            }

            else -> {
                // The first move of a drag clears the selected layer's selection once and redraws
                // the child.
                if (!isDragging) {
                    selectedLayer?.isSelected = false
                    pageLayout.invalidate()
                }
                isDragging = true
                // Dragging pauses while a second pointer is down; the flag is cleared on touch up.
                if (!isMultiTouch) {
                    // The offset is moved in whole pixels
                    val dx = (lastTouchX - event.x).toInt()
                    val dy = (lastTouchY - event.y).toInt()
                    pageLayout.x -= dx
                    pageLayout.y -= dy
                    groupTransform.x = pageLayout.x
                    groupTransform.y = pageLayout.y
                    // Only the whole-pixel part is consumed, so the remainder carries over: from
                    // 100 to 97.6 gives dx 2, the page moves 2 px left and lastTouchX becomes 98.
                    lastTouchX -= dx
                    lastTouchY -= dy
                }
            }
        }

        // Matrix, then bounds, then handles: each step reads what the previous one wrote.
        updateMatrix()
        updateBounds()
        updateHandles()
        if (isDragging) {
            // Snap guides follow the unrotated bounds only while dragging.
            snapHelper.updateSnapFromRectF(pageBounds)
        }
        invalidate()
    }

    private fun onTouchUp(event: MotionEvent) {
        GridPainter.hideGrid()
        // The up event reaches the child and the double-tap detector wherever it lands.
        dispatchToLayer(event) { pageLayout.handleTouchEvent(event); gestureDetector.onTouchEvent(event) }

        // When the snap shifts the page through shiftStylePage, bounds and handles are rebuilt for
        // the new position.
        if (snapHelper.applySnap(pageBounds, ::shiftStylePage)) {
            updateMatrix()
            updateBounds()
            updateHandles()
        }
        selectedLayer?.isSelected = true

        isMultiTouch = false
        isRotating = false
        isScaling = false
        isDragging = false
        // Reports the state after the gesture, pairing with the item reported on down.
        itemChangeListener?.onItemSelected(createTransformItem("GROUP_TRANSFORM"))
        invalidate()
    }

    /**
     * fromUser is true for pinch; calls from onScaleProgressChanged pass false and leave the
     * LiveData unchanged.
     */
    private fun applyScale(scale: Float, fromUser: Boolean) {
        pageLayout.scaleX = scale
        pageLayout.scaleY = scale
        groupTransform.scale = scale

        updateMatrix()
        updateBounds()
        updateHandles()
        invalidate()
        if (fromUser) {
            scaleLiveData.value = scale
        }
    }

    /**
     * Snap callback; keeps groupTransform in step with the shifted child.
     */
    private fun shiftStylePage(dx: Float, dy: Float) {
        pageLayout.x += dx
        pageLayout.y += dy
        groupTransform.x = pageLayout.x
        groupTransform.y = pageLayout.y
    }

    private fun dispatchToLayer(event: MotionEvent, action: () -> Unit) {
        // Maps a container-coordinate event into the child's local coordinates: offset by scroll
        // minus left and top, then the inverse of the child's view matrix, which holds its scale,
        // rotation and translation properties.
        val deltaX = pageLayout.scrollX - pageLayout.left.toFloat()
        val deltaY = pageLayout.scrollY - pageLayout.top.toFloat()
        event.offsetLocation(deltaX, deltaY)
        pageLayout.matrix.invert(transformMatrix)
        event.transform(transformMatrix)
        action()
        event.offsetLocation(-deltaX, -deltaY)
    }

    private fun updateHandles() {
        // Points are x,y pairs of the rotated outline's corners, read here as top-left (0,1),
        // top-right (2,3), bottom-right (4,5) and bottom-left (6,7). Each handle is an
        // axis-aligned box reaching half a screen width inward from its corner and two screen
        // widths outward.
        val points = boundsHelper.getPoints()
        topLeftHandle.set(
            points[0] - screenWidth * 2f,
            points[1] - screenWidth * 2f,
            points[0] + screenWidth / 2,
            points[1] + screenWidth / 2
        )

        topRightHandle.set(
            points[2] - screenWidth / 2,
            points[3] - screenWidth * 2f,
            points[2] + screenWidth * 2f,
            points[3] + screenWidth / 2
        )

        bottomLeftHandle.set(
            points[6] - screenWidth * 2f,
            points[7] - screenWidth / 2,
            points[6] + screenWidth / 2,
            points[7] + screenWidth * 2f
        )

        bottomRightHandle.set(
            points[4] - screenWidth / 2,
            points[5] - screenWidth / 2,
            points[4] + screenWidth * 2f,
            points[5] + screenWidth * 2f
        )
    }

    private fun updateBounds() {
        // Rotation is applied only here, to the outline polygon about the bounds' centre, so
        // pageBounds itself stays axis-aligned.
        boundsHelper.setFromRect(pageBounds)
        boundsHelper.setPivot(pageBounds.centerX(), pageBounds.centerY())
        boundsHelper.rotate(pageLayout.rotation)
    }

    private fun updateMatrix() {
        transformMatrix.reset()
        // Skipping preScale at scale 1 gives the same matrix; only scaleX is checked because this
        // class sets both scales together.
        if (pageLayout.scaleX != 1f) {
            transformMatrix.preScale(pageLayout.scaleX, pageLayout.scaleY, pageLayout.pivotX, pageLayout.pivotY)
        }
        // The child's x and y include its layout position, so the mapped bounds are in container
        // coordinates.
        transformMatrix.postTranslate(pageLayout.x, pageLayout.y)
        pageBounds.set(pageRect)
        transformMatrix.mapRect(pageBounds)
    }

    /**
     * Inclusive range from MIN_SCALE to MAX_SCALE.
     */
    private fun isScaleInRange(scale: Float): Boolean = scale in MIN_SCALE..MAX_SCALE

    private fun drawSelectionFrame(canvas: Canvas) {
        val rotation = pageLayout.rotation
        val centerX = pageBounds.centerX()
        val centerY = pageBounds.centerY()
        val saved = canvas.save()
        // The frame turns with the child about the unrotated bounds' centre, so it matches the
        // outline used for hit tests.
        canvas.rotate(rotation, centerX, centerY)
        try {
            PictureBorderRenderer.drawBorderStroke(canvas, pageBounds, false)
            PictureBorderRenderer.drawCorners(canvas, pageBounds)
        } finally {
            canvas.restoreToCount(saved)
        }
    }

    private fun drawContent(canvas: Canvas) {
        // Guides are drawn first, beneath the page.
        snapHelper.draw(canvas)
        canvas.save()
        // View.draw does not apply the child's own translation, rotation or scale, so the canvas
        // reproduces them from groupTransform in this order; the selected layer's extras are drawn
        // in the same space.
        canvas.translate(groupTransform.x, groupTransform.y)
        canvas.rotate(groupTransform.rotation, groupTransform.pivotX, groupTransform.pivotY)
        canvas.scale(groupTransform.scale, groupTransform.scale, groupTransform.pivotX, groupTransform.pivotY)
        pageLayout.draw(canvas)
        pageLayout.selected?.drawExtras(canvas)
        canvas.restore()
    }

    private fun computeContentBounds() {
        pageRect.setEmpty()
        // Only SVG and text layers contribute; other touchable layers are passed over.
        for (layer in pageLayout.touchableLayers) {
            when (layer) {
                is SvgLayerElement -> {
                    val shape = layer.renderer.transform
                    // The first shape, or any shape met while the union is still empty, replaces
                    // the rectangle instead of being merged.
                    if (pageRect.isEmpty) {
                        pageRect.set(shape.boundsRect)
                    } else {
                        pageRect.set(
                            min(pageRect.left, shape.minX),
                            min(pageRect.top, shape.minY),
                            max(pageRect.right, shape.maxX),
                            max(pageRect.bottom, shape.maxY)
                        )
                    }
                }

                is PosterTextLayer<*> -> {
                    val shape = layer.textComponent.transform
                    if (pageRect.isEmpty) {
                        pageRect.set(shape.boundsRect)
                    } else {
                        pageRect.set(
                            min(pageRect.left, shape.minX),
                            min(pageRect.top, shape.minY),
                            max(pageRect.right, shape.maxX),
                            max(pageRect.bottom, shape.maxY)
                        )
                    }
                }
            }
        }
        // Grows the union by the padding on every side; with no contributing layers the empty
        // rectangle at 0,0 becomes a square from minus padding to plus padding, so the pivot lands
        // at 0,0.
        pageRect.inset(-BaseTextComponent.DEFAULT_PADDING.toFloat(), -BaseTextComponent.DEFAULT_PADDING.toFloat())
        // The pivot moves to the content centre, so scale and rotation act about the content
        // rather than the child's full area.
        pageLayout.pivotX = pageRect.centerX()
        pageLayout.pivotY = pageRect.centerY()
    }

    private fun saveTransform(dest: GroupTransform) {
        // Scale is taken from scaleX alone.
        dest.scale = pageLayout.scaleX
        dest.x = pageLayout.x
        dest.y = pageLayout.y
        dest.rotation = pageLayout.rotation
        savePivot(dest)
    }

    private fun savePivot(dest: GroupTransform) {
        dest.pivotX = pageLayout.pivotX
        dest.pivotY = pageLayout.pivotY
    }

    private fun setStylePageSelected(newValue: Boolean) {
        // The child's selected layer is cleared only on the change from selected to unselected.
        val changed = isStylePageSelected != newValue
        isStylePageSelected = newValue
        if (changed && !newValue) {
            pageLayout.setSelectedLayer(null, false, false)
        }
    }

    /**
     * Hits the rotated outline or any of the four handle boxes.
     */
    private fun isTouchOnSelection(event: MotionEvent): Boolean =
        boundsHelper.contains(event.x, event.y) ||
                topLeftHandle.contains(event.x, event.y) ||
                bottomLeftHandle.contains(event.x, event.y) ||
                topRightHandle.contains(event.x, event.y) ||
                bottomRightHandle.contains(event.x, event.y)

    private fun isOnRotationHandle(x: Float, y: Float): Boolean =
        topRightHandle.contains(x, y) || bottomLeftHandle.contains(x, y)

    private fun isOnScaleHandle(x: Float, y: Float): Boolean =
        topLeftHandle.contains(x, y) || bottomRightHandle.contains(x, y)

    fun getGroupTransform(): GroupTransform =
        groupTransform.asRelative(pageLayout.width, pageLayout.height, pageLayout.left, pageLayout.top)

    fun getScaleLiveData(): LiveData<Float> = scaleLiveData

    fun getScaleProgress(): Float = toProgress(groupTransform.scale).toFloat()

    fun createTransformItem(event: String): BaseStyleHistoryItem =
        GroupTransformItem(event, EmptyStyleItem(0), false, getGroupTransform())

    fun setVisibleRect(visibleRect: Rect?) {
        // A null rectangle falls back to this view's visible rectangle in global coordinates.
        visibleRect?.let {
            snapHelper.setBounds(it)
        } ?: snapHelper.setBounds(Rect().also { getGlobalVisibleRect(it) })
    }

    fun isTransformChanged(): Boolean = groupTransform != savedTransform

    fun isEditMode(): Boolean = editMode

    /**
     * Entering edit mode puts back the transform saved before applyGroupTransform; leaving
     * re-centres the pivot on the content, reapplies groupTransform and rebuilds bounds and
     * handles. Unselected layers are touchable only outside edit mode, layer controls are shown
     * only inside it, and in both cases the next progress callback is skipped.
     */
    fun setEditMode(value: Boolean) {
        editMode = value
        pageLayout.setNotSelectedLayersTouchable(!value)
        if (value) {
            applyTransformToView(savedTransform)
        } else {
            computeContentBounds()
            savePivot(groupTransform)
            applyTransformToView(groupTransform)
            updateMatrix()
            updateBounds()
            updateHandles()
            invalidate()
            scaleLiveData.postValue(groupTransform.scale)
        }
        setStylePageLayoutDrawControls(value)
        skipNextScaleUpdate = true
    }

    fun setStylePageLayoutDrawControls(drawControl: Boolean) {
        pageLayout.touchableLayers.forEach { layer ->
            when (layer) {
                is PosterTextLayer<*> -> {
                    // Text layers show an underline as their control.
                    layer.textComponent.isUnderlined = drawControl
                }

                is SvgLayerElement -> {
                    // The shape takes touches and shows its controls only while they are drawn.
                    layer.renderer.setActive(drawControl)
                    layer.renderer.setHideControls(!drawControl)
                }
            }
        }
    }

    fun restoreHistoryState(item: BaseStyleHistoryItem) {
        applyHistoryItem(item)
    }

    private fun applyHistoryItem(item: BaseStyleHistoryItem) {
        // Items other than group transforms are ignored.
        if (item !is GroupTransformItem) return

        // The relative transform is made absolute against the child's current size and position;
        // its pivot is then replaced by the content centre.
        groupTransform.set(item.cookie.asAbsolute(pageLayout.width, pageLayout.height, pageLayout.left, pageLayout.top))
        computeContentBounds()
        savePivot(groupTransform)
        applyTransformToView(groupTransform)
        setStylePageLayoutDrawControls(false)
        scaleLiveData.postValue(groupTransform.scale)
        invalidate()
    }

    fun onScaleProgressChanged(progress: Float) {
        // The flag is cleared on every call, so exactly one call after setEditMode is ignored.
        if (!skipNextScaleUpdate) {
            applyScale(toScale(progress), false)
        }
        skipNextScaleUpdate = false
    }

    fun refreshLayout() {
        computeContentBounds()
        updateMatrix()
        updateBounds()
        updateHandles()
        // Same rebuild order as after a gesture, with the content bounds and pivot recomputed
        // first.
        postInvalidate()
    }

    private fun applyTransformToView(transform: GroupTransform) {
        pageLayout.scaleX = transform.scale
        pageLayout.scaleY = transform.scale
        pageLayout.x = transform.x
        pageLayout.y = transform.y
        pageLayout.pivotX = transform.pivotX
        pageLayout.pivotY = transform.pivotY
        pageLayout.rotation = transform.rotation
    }

    companion object {
        private const val MIN_SCALE = 0.2f
        private const val MAX_SCALE = 3.0f

        // Maps a 0..100 progress value onto the allowed scale range and back
        fun toScale(progress: Float) = progress * (MAX_SCALE - MIN_SCALE) / 100 + MIN_SCALE
        /**
         * Example: progress 50 gives 50 × 2.8 / 100 + 0.2 = 1.6. toProgress truncates toward zero,
         * so a scale of 1.0 gives 28 rather than 28.57.
         */
        fun toProgress(scale: Float) = ((scale - MIN_SCALE) * 100 / (MAX_SCALE - MIN_SCALE)).toInt()
    }
}
