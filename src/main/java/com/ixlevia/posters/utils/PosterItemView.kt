/*
 * Shows one photo item of a poster and lets the user move, scale and rotate it by touch, with an
 * optional blurred drop shadow whose offset is dragged with a separate handle. Placement lives in
 * LayerDelegate as a source rect plus scale, translation, a free angle and an integer rotation.
 * updateBounds turns these into axis-aligned bounds, updateOutline rotates those bounds into a
 * polygon, and updateCornerRects builds corner touch areas from that polygon, so the three must
 * run in that order after every change. Touches go first to the shadow handle, then to the
 * rotation detector and to the gesture states in handleTouch. Drawing can pass through an
 * animation renderer before drawContent paints the shadow, the bitmap and the frame.
 */
package com.ixlevia.posters.utils

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import androidx.annotation.ColorInt
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.PictureBorderRenderer
import com.ixlevia.telmelix.utils.RotationDetector
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.telmelix.visual.components.TransformHandle
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.animation.AnimationType
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Geometry and touch state are only consistent once applyStyleFile or applyCookie has set up the
 * bitmap and bounds; until then the outline and corner rects are empty.
 */
class PosterItemView(
    context: Context,
    width: Int,
    height: Int,
    private var pageWidth: Int
) : LayerDelegate(context), RotationDetector.RotationListener {
    
    private var context: Context = context
    /**
     * The width of the handle bitmap, used as the size unit for the corner touch areas.
     */
    private var screenWidth: Int = BitmapUtils2.getHandleBitmap(context.resources).width
    /**
     * Content size maps style-file page coordinates and normalized cookie rects to pixels.
     */
    private var contentWidth: Int = width

    private var contentHeight: Int = height

    // Scale
    private var scale = 1f   // scale at the start of a pinch or scale-handle drag
    /**
     * Both ids hold the action index seen at pointer-down and are later used directly as pointer
     * indices into events.
     */
    private var activePointerId = -1
    private var secondPointerId = -1
    /**
     * Primary pointer position; during a drag it moves forward by the whole pixels applied on each
     * move.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Second pointer position at ACTION_POINTER_DOWN; the pinch start length is the distance from
     * touchStart to this point.
     */
    private var pinchStartX = 0f
    private var pinchStartY = 0f
    private var anchorX = 0f
    private var anchorY = 0f
    /**
     * Angle at the moment a rotate-handle drag began, subtracted from the detector's angle while
     * dragging.
     */
    private var startRotation = 0f
    private var isRotating = false
    private var isScaling = false
    private var isPinching = false
    private var isTouchHandled = false
    /**
     * Set by drags and pinches so that drawContent hides the frame and controls until the finger
     * lifts.
     */
    private var isModified = false
    private var isInteractionLocked = false
    /**
     * Scratch matrix reset by each user, so no method may rely on its previous contents.
     */
    private var transformMatrix = Matrix()
    /**
     * Axis-aligned rect of the scaled and translated source before any rotation; outline and
     * drawing both derive from it.
     */
    private var bounds = RectF()
    /**
     * Corner order as read by updateCornerRects: points 0,1 top-left, 2,3 top-right, 4,5
     * bottom-right, 6,7 bottom-left.
     */
    private var outline = PolygonShape()
    private var topLeftRect = RectF()
    private var topRightRect = RectF()
    private var bottomLeftRect = RectF()
    private var bottomRightRect = RectF()
    private var rotationDetector: RotationDetector = RotationDetector(this)

    // Shadow
    private var shadowOffsetX = 0f
    private var shadowOffsetY = 0f
    /**
     * Zero turns the shadow off, and also stops shadow handle syncing in syncCrop,
     * updateCropBounds and beginCropEdit.
     */
    private var shadowSize = 0
    private var alpha = 255
    @ColorInt
    private var color = -0x1000000

    val shadowX: Float
        get() = shadowOffsetX

    val shadowY: Float
        get() = shadowOffsetY

    // Animation
    private var animation: Animation? = null

    private var isMirrored = false
    fun isMirroredFlag(): Boolean {
        return isMirrored
    }

    /**
     * Serves as the shadow offset handle; updateCropOffset and updateCropTranslation convert
     * between its position and the shadow offsets.
     */
    val cropController: TransformHandle = TransformHandle()

    /**
     * Used only for the shadow rectangle; the bitmap is drawn with the layer paint instead.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // Touch areas around the four corners of the rotated outline
    private fun updateCornerRects() {
        // Each rect reaches twice the handle width outward and half of it inward. Example: handle
        // width 40 and top-left corner at (100,100) give 20..120 on both axes, because 40 shl 1 is
        // 80 and 40 / 2 is 20 in integer division.
        topLeftRect[outline.points[0] - (screenWidth shl 1).toFloat(), outline.points[1] - (screenWidth shl 1).toFloat(), outline.points[0] + screenWidth / 2] = outline.points[1] + screenWidth / 2
        topRightRect[outline.points[2] - screenWidth / 2, outline.points[3] - (screenWidth shl 1).toFloat(), outline.points[2] + (screenWidth shl 1).toFloat()] = outline.points[3] + screenWidth / 2
        bottomLeftRect[outline.points[6] - (screenWidth shl 1).toFloat(), outline.points[7] - screenWidth / 2, outline.points[6] + screenWidth / 2] = outline.points[7] + (screenWidth shl 1).toFloat()
        bottomRightRect[outline.points[4] - screenWidth / 2, outline.points[5] - screenWidth / 2, outline.points[4] + (screenWidth shl 1).toFloat()] = outline.points[5] + (screenWidth shl 1).toFloat()
    }

    /**
     * Scales the source rect about its own center and then translates it, so translation measures
     * the offset from the source position rather than from the origin.
     */
    private fun updateBounds() {
        bounds.set(getSourceRect())
        transformMatrix.reset()
        transformMatrix.preScale(getScale(), getScale(), getSourceRect().centerX(), getSourceRect().centerY())
        transformMatrix.postTranslate(getTranslateX().toFloat(), getTranslateY().toFloat())
        transformMatrix.mapRect(bounds)
    }

    private fun updateOutline() {
        outline.setFromRect(bounds)
        outline.setPivot(bounds.centerX(), bounds.centerY())
        // Both the free angle and the integer rotation turn the outline about the bounds center,
        // which matches the canvas rotation in drawContent.
        outline.rotate(getAngle() + getRotation())
    }

    /**
     * Recomputes shadow offsets from the handle's current position; this does nothing while the
     * shadow is off.
     */
    private fun syncCrop() {
        if (shadowSize == 0) return
        updateCropOffset(cropController.position)
    }

    fun setShadowSize(value: Int) {
        shadowSize = value
    }

    /**
     * Shifts the existing bounds directly instead of calling updateBounds, then rebuilds the
     * outline and corners from them.
     */
    fun moveBy(dx: Float, dy: Float) {
        bounds.offset(dx, dy)
        setTranslateX(getTranslateX() + dx.toInt())
        setTranslateY(getTranslateY() + dy.toInt())
        updateOutline()
        updateCornerRects()
    }

    /**
     * Builds its own matrix instead of using bounds, and a non-empty locked rect overrides the
     * computed one.
     */
    override fun getTransformedRect(): RectF {
        val rect = RectF(getSourceRect())
        if (getLockedRect().isEmpty) {
            val matrix = Matrix()
            matrix.preScale(getScale(), getScale(), rect.centerX(), rect.centerY())
            matrix.postTranslate(getTranslateX().toFloat(), getTranslateY().toFloat())
            matrix.mapRect(rect)
        } else {
            rect.set(getLockedRect())
        }
        return rect
    }

    override fun applyStyleFile(styleFile: StyleFile, maskPath: Path, rotationAngle: Float) {
        var fromEditor = false
        // Counts as an editor style only when there is no uri and the path points into the app's
        // bundled assets.
        if (styleFile.uri.isEmpty() && styleFile.path.startsWith("file:///android_asset/")) {
            fromEditor = true
        }

        // Page coordinates are scaled to view pixels. Example: contentWidth 1080 and pageWidth
        // 2160 give 0.5, so x1 = 200 becomes 100.
        val viewScale = contentWidth.toFloat() / pageWidth
        val dst = RectF(styleFile.x1 * viewScale, styleFile.y1 * viewScale, styleFile.x2 * viewScale, styleFile.y2 * viewScale)
        // A style without a placement rect fills the whole content area.
        if (dst.isEmpty) {
            dst.set(0f, 0f, contentWidth.toFloat(), contentHeight.toFloat())
        }

        val photoPath = PhotoPath.create(styleFile.path + styleFile.name, styleFile.uri)
        val pair = createImageInfo(context, styleFile, fromEditor)

        // The bitmap is loaded capped at the larger content dimension, and scale is reset to 1
        // before the real fit.
        setBitmap(BitmapLoader.loadBitmapScaled(photoPath, max(contentWidth, contentHeight)))
        setScale(1f)
        setRotation(pair?.getRotation() ?: 0)
        setAngle(styleFile.angle)
        setShadowSize(styleFile.shadowSize)
        // Color goes before alpha because Paint.setColor also overwrites the paint's alpha.
        applyColor(styleFile.shadowColor)
        applyAlpha(styleFile.shadowAlpha)
        shadowOffsetX = styleFile.shadowX
        shadowOffsetY = styleFile.shadowY
        // Without a bitmap only the angle, rotation and shadow settings change, and the earlier
        // geometry stays.
        if (getBitmap() != null) {
            // Fits the width to dst. Example: a 500 px bitmap and a 250 px dst give scale 0.5.
            val scale = dst.width() / getBitmap()!!.width
            setScale(scale)
            setBitmapWidth(getBitmap()!!.width)
            setBitmapHeight(getBitmap()!!.height)
            getSourceRect().set(0f, 0f, getBitmapWidth().toFloat(), getBitmapHeight().toFloat())
            setTranslateX(0)
            setTranslateY(0)
            // Two passes: first find where the scaled rect lands with zero translation, then move
            // its top-left onto dst. Example: source 0..500 at scale 0.5 spans 125..375, so
            // translateX becomes dst.left - 125.
            updateBounds()
            setTranslateX((dst.left - bounds.left).toInt())
            setTranslateY((dst.top - bounds.top).toInt())
            updateBounds()
            updateOutline()
            updateCornerRects()
        }
    }

    /**
     * Calling this can also start a shadow handle drag, since handleCropTouch records the touch
     * start on ACTION_DOWN.
     */
    override fun containsTouch(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        return topLeftRect.contains(x, y) || topRightRect.contains(x, y) || bottomLeftRect.contains(x, y) || bottomRightRect.contains(x, y) || outline.contains(x, y) || handleCropTouch(event)
    }

    /**
     * Reads the coordinates of the pointer that caused the event rather than the first pointer.
     */
    override fun hitsHandles(event: MotionEvent): Boolean {
        val index = event.actionIndex
        val x = event.getX(index)
        val y = event.getY(index)
        return hitsPrimaryHandles(x, y) || hitsSecondaryHandles(x, y)
    }

    /**
     * Always reports the event as consumed. The shadow handle takes priority, and any event it
     * does not claim also feeds the rotation detector, whose onRotate can change the angle
     * alongside a pinch.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        if (handleCropTouch(event)) {
            return true
        }
        rotationDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                GridPainter.showGrid()
                var deltaX: Float
                var deltaY: Float
                // Pinch scale uses the ratio between the current two-finger distance and the
                // distance at pointer-down, applied to the scale saved then.
                if (isPinching && event.pointerCount == 2) {
                    // The saved ids are used as indices, so both must lie below pointerCount
                    // before being read.
                    if (activePointerId > -1 && activePointerId < event.pointerCount && secondPointerId > -1 && secondPointerId < event.pointerCount) {
                        deltaX = touchStartX - pinchStartX
                        deltaY = touchStartY - pinchStartY
                        val lenStart = Math.sqrt(deltaX.toDouble().pow(2.0) + deltaY.toDouble().pow(2.0)).toFloat()
                        deltaX = event.getX(activePointerId) - event.getX(secondPointerId)
                        deltaY = event.getY(activePointerId) - event.getY(secondPointerId)
                        val lenCur = Math.sqrt(deltaX.toDouble().pow(2.0) + deltaY.toDouble().pow(2.0)).toFloat()
                        // Example: a start distance of 100 and a current distance of 400 give
                        // sqrt(4) = 2 times the saved scale.
                        setScale(Companion.computeScale(lenCur, lenStart, scale))
                        isModified = true
                    }
                } else if (isScaling) {
                    // Handle scaling compares distances from the current bounds center to the down
                    // point and to the finger.
                    val dx1 = touchStartX - bounds.centerX()
                    val dy1 = touchStartY - bounds.centerY()
                    val dx2 = event.x - bounds.centerX()
                    val dy2 = event.y - bounds.centerY()
                    val lenStart = Math.sqrt(dx1.toDouble().pow(2.0) + dy1.toDouble().pow(2.0)).toFloat()
                    val lenCur = Math.sqrt(dx2.toDouble().pow(2.0) + dy2.toDouble().pow(2.0)).toFloat()
                    setScale(Companion.computeScale(lenCur, lenStart, scale))
                } else if (isRotating) {
                    val predAngle = rotationDetector.computeAngle(bounds.centerX(), bounds.centerY(), anchorX, anchorY, bounds.centerX(), bounds.centerY(), event.x, event.y)
                    // The new angle is the saved start angle minus the angle swept from the anchor
                    // to the finger around the center.
                    setAngle(-(predAngle - startRotation))
                } else if (!isPinching) {
                    // Only whole pixels are applied, and touchStart moves by the same whole
                    // amount, so fractions carry into the next move. Example: start 100 and finger
                    // 103.7 move by 3, start becomes 103, and a finger at 104.5 then moves by 1
                    // more.
                    deltaX = touchStartX - event.x
                    deltaY = touchStartY - event.y
                    setTranslateX(getTranslateX() - deltaX.toInt())
                    setTranslateY(getTranslateY() - deltaY.toInt())
                    touchStartX -= deltaX.toInt()
                    touchStartY -= deltaY.toInt()
                    isModified = true
                }
                // Every branch, including an ignored pinch, refreshes the whole geometry chain and
                // the shadow handle position.
                updateBounds()
                updateOutline()
                updateCornerRects()
                updateCropTranslation()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Saves the final placement before all gesture flags are cleared.
                getLastRect().set(getTransformedRect())
                GridPainter.hideGrid()
                isPinching = false
                isScaling = false
                isRotating = false
                isTouchHandled = false
                isModified = false
            }

            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.actionIndex
                touchStartX = event.getX(activePointerId)
                touchStartY = event.getY(activePointerId)
                // Corner rects are rebuilt first so the handle tests use the current outline.
                updateOutline()
                updateCornerRects()
                // Scale handles are tested before rotate handles, so any area both claim starts a
                // scale.
                if (hitsSecondaryHandles(touchStartX, touchStartY)) {
                    isScaling = true
                    scale = this.getScale()
                    anchorX = touchStartX
                    anchorY = touchStartY
                } else if (hitsPrimaryHandles(touchStartX, touchStartY)) {
                    isRotating = true
                    startRotation = getAngle()
                    anchorX = touchStartX
                    anchorY = touchStartY
                } else if (outline.contains(touchStartX, touchStartY)) {
                    anchorX = touchStartX
                    anchorY = touchStartY
                }
            }

            // When one of two fingers lifts, the pinch ends and touchStart is moved to the finger
            // that remains, so the drag goes on without a jump.
            MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                isPinching = false
                if (event.actionIndex == secondPointerId) {
                    if (activePointerId > -1 && activePointerId < event.pointerCount) {
                        touchStartX = event.getX(activePointerId)
                        touchStartY = event.getY(activePointerId)
                    } else {
                        touchStartX = event.getX(0)
                        touchStartY = event.getY(0)
                    }
                } else {
                    activePointerId = secondPointerId
                    touchStartX = event.getX(secondPointerId)
                    touchStartY = event.getY(secondPointerId)
                }
            }

            // Only the second finger starts a pinch; scale is saved so later moves scale relative
            // to it.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                secondPointerId = event.actionIndex
                pinchStartX = event.getX(secondPointerId)
                pinchStartY = event.getY(secondPointerId)
                isPinching = true
                scale = getScale()
            }
        }
        return true
    }

    /**
     * Rotate handles are the top-right and bottom-left corners, which swap to the other diagonal
     * when rotation is 90 or 270; hitsSecondaryHandles holds the opposite pair.
     */
    private fun hitsPrimaryHandles(touchX: Float, touchY: Float): Boolean {
        return if (getRotation() % 180 != 0) {
            topLeftRect.contains(touchX, touchY) || bottomRightRect.contains(touchX, touchY)
        } else {
            topRightRect.contains(touchX, touchY) || bottomLeftRect.contains(touchX, touchY)
        }
    }

    private fun hitsSecondaryHandles(touchX: Float, touchY: Float): Boolean {
        return if (getRotation() % 180 != 0) {
            topRightRect.contains(touchX, touchY) || bottomLeftRect.contains(touchX, touchY)
        } else {
            topLeftRect.contains(touchX, touchY) || bottomRightRect.contains(touchX, touchY)
        }
    }

    override fun setAnimation(animation: Animation?) {
        // Stores a copy made with Animation's copy constructor, or null.
        this.animation = animation?.let { Animation(it) }
    }

    override fun applyCookie(cookie: PhotoCookie) {
        setAngle(cookie.rotateAngle)
        // The cookie rect is normalized to the content size and becomes the target bounds.
        val dst = if (cookie.withLastOffset) cookie.dstRectF else cookie.srcRectF
        bounds[dst.left * contentWidth, dst.top * contentHeight, dst.right * contentWidth] = dst.bottom * contentHeight
        val oldCenter = Pair(bounds.centerX(), bounds.centerY())
        setScale(cookie.scale)
        val tmp = RectF(bounds)
        // Undoes the cookie scale about the target center to find the unscaled rect, whose
        // top-left becomes a first guess at the translation.
        transformMatrix.reset()
        transformMatrix.preScale(1 / getScale(), 1 / getScale(), tmp.centerX(), tmp.centerY())
        transformMatrix.mapRect(tmp)
        setTranslateX(tmp.left.toInt())
        setTranslateY(tmp.top.toInt())
        updateBounds()
        // updateBounds scales about the source rect's center, so the first guess is off; shifting
        // by the center difference puts the scaled bounds back on the target center.
        val bbCenter = Pair(bounds.centerX(), bounds.centerY())
        setTranslateX(getTranslateX() + (oldCenter.first - bbCenter.first).toInt())
        setTranslateY(getTranslateY() + (oldCenter.second - bbCenter.second).toInt())
        updateBounds()
        setShadowSize(cookie.shadowSize)
        applyColor(cookie.shadowColor)
        applyAlpha(cookie.shadowAlpha)
        shadowOffsetX = cookie.shadowX
        shadowOffsetY = cookie.shadowY
        updateOutline()
        updateCornerRects()
    }

    override fun getAnimation(): Animation? {
        return animation
    }

    override fun getDuration(): Int {
        return animation?.duration ?: 0
    }

    /**
     * The axis-aligned box around the rotated outline, so aligning and animation act on the item's
     * visible extent.
     */
    override fun getBounds(): RectF {
        return outline.getBoundsRect()
    }

    private fun drawCallback(view: PosterItemView, areFramesPrepared: Boolean, canvas: Canvas) {
        // Animation frames are drawn without the active frame or highlight.
        view.drawContent(canvas, areFramesPrepared, false, false)
    }

    private fun drawContent(canvas: Canvas, areFramesPrepared: Boolean, withActiveFrames: Boolean, isSelected: Boolean) {
        // Nothing is drawn until a display bitmap exists.
        val bitmap = getDisplayBitmap()?: return
        val restoreCountBase = canvas.save()
        try {
            canvas.save()
            canvas.rotate(getAngle() + getRotation(), bounds.centerX(), bounds.centerY())
            if (shadowSize != 0) {
                // Blur radius is a share of the shorter side. Example: shadowSize 50 on a 400x300
                // item gives 0.05 * 300 = 15 px.
                var blurRadius = shadowSize / 100f * 0.1f
                blurRadius *= min(bounds.width(), bounds.height())
                paint.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                // At 90 or 270 rotation the offset axes follow the rotated bitmap, so width and
                // height swap.
                val w = if (getRotation() % 180 != 0) bounds.height() else bounds.width()
                val h = if (getRotation() % 180 != 0) bounds.width() else bounds.height()
                canvas.save()
                // The shadow shift is applied with the integer rotation undone, so it moves within
                // the frame turned only by the free angle.
                canvas.rotate(-getRotation().toFloat(), bounds.centerX(), bounds.centerY())
                canvas.translate(shadowX * w, shadowY * h)
                canvas.rotate(getRotation().toFloat(), bounds.centerX(), bounds.centerY())
                canvas.drawRect(bounds, paint)
                canvas.restore()
            }
            // The layer paint is used here, so the CLEAR mode set by drawWithClear affects the
            // bitmap and not the shadow.
            canvas.drawBitmap(bitmap, null, bounds, getLayerPaint())
            // The active frame wins; the normal frame shows only while no gesture has changed the
            // item; otherwise a selected item gets a highlight.
            if (withActiveFrames) {
                PictureBorderRenderer.drawActiveFrame(canvas, bounds, isMirroredFlag(), true)
                if (areFramesPrepared) {
                    PictureBorderRenderer.drawActiveControls(canvas, bounds)
                }
            } else if (areFramesPrepared && !isModified && !isInteractionLocked) {
                PictureBorderRenderer.drawFrame(canvas, bounds, isMirroredFlag())
                if (this.isEditMode() && !isMirroredFlag()) {
                    PictureBorderRenderer.drawControls(canvas, bounds, getRotation())
                }
            } else if (isSelected) {
                PictureBorderRenderer.drawHighlight(canvas, bounds)
            }
            canvas.restore()
            // Drawn after the rotation is restored, so the handle uses plain canvas coordinates.
            if (cropController.isActive && !isInteractionLocked) {
                cropController.draw(canvas)
            }
        } finally {
            // Puts back every save made above, even if drawing throws.
            canvas.restoreToCount(restoreCountBase)
        }
    }

    override fun draw(canvas: Canvas, areFramesPrepared: Boolean, isCurrentView: Boolean, shouldDrawControls: Boolean, isForSave: Boolean) {
        val animation = animation
        // A running animation renders through AnimationRenderer and returns. Progress -1 draws
        // nothing, and progress 1 falls through to a normal draw.
        if (isAnimationEnabled() && animation != null) {
            if (animation.type !== AnimationType.NONE) {
                if (animation.progress != 1f) {
                    if (animation.progress != -1f) {
                        AnimationRenderer.render(
                            animation, animation.progress, canvas, getBounds()
                        ) { tmp: Canvas ->
                            drawCallback(
                                this, areFramesPrepared, tmp
                            )
                        }
                    }
                    return
                }
            }
        }
        drawContent(canvas, areFramesPrepared, isCurrentView, shouldDrawControls)
    }

    override fun drawWithClear(canvas: Canvas, c: Boolean, b: Boolean, b1: Boolean, b2: Boolean) {
        // CLEAR mode makes draw punch out the layer's pixels. The mode is reset afterwards so
        // later draws paint normally.
        getLayerPaint().xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        draw(canvas, c, b, b1, b2)
        getLayerPaint().xfermode = null
    }

    override fun onRotate(rotationDetector: RotationDetector): Boolean {
        // The handle is set up again from the current bounds before the angle changes.
        beginCropEdit()
        // The detector's angle is subtracted, which matches the sign used for handle rotation in
        // handleTouch.
        setAngle(getAngle() - rotationDetector.getAngle())
        updateBounds()
        updateOutline()
        updateCornerRects()
        updateCropBounds()
        // The shadow offsets are recomputed from the moved handle so they follow the new angle.
        syncCrop()
        return true
    }

    /**
     * Returns true only while the handle is active and a touch has claimed it; pinches are never
     * taken.
     */
    private fun handleCropTouch(event: MotionEvent): Boolean {
        if (!cropController.isActive) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (event.pointerCount == 1) {
                    cropController.checkTouch(event)
                }
                if (cropController.isTouched) {
                    touchStartX = event.x
                    touchStartY = event.y
                    activePointerId = event.getPointerId(0)
                    // Saving the position lets each move apply the total displacement since the
                    // touch went down, so errors do not add up.
                    cropController.savePosition()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount == 1 && cropController.isTouched) {
                // If the tracked pointer is gone, tracking moves to the first pointer.
                val index = event.findPointerIndex(activePointerId)
                val x: Float
                val y: Float
                if (index >= 0) {
                    x = event.getX(index)
                    y = event.getY(index)
                } else {
                    activePointerId = event.getPointerId(0)
                    x = event.getX(0)
                    y = event.getY(0)
                }
                cropController.moveToSaved(x - touchStartX, y - touchStartY)
                updateCropOffset(cropController.position)
                // Observers are told on every handle move, not only when the finger lifts.
                notifyChanged()
                return true
            }
            MotionEvent.ACTION_UP -> if (cropController.isTouched) return true
        }
        return false
    }

    fun updateCropBounds() {
        if (shadowSize != 0) {
            cropController.updateRotation(bounds, 0, 0, getAngle())
        }
    }

    fun beginCropEdit() {
        if (shadowSize != 0) {
            cropController.init(bounds, getAngle())
        }
    }

    private fun updateCropOffset(position: PointF) {
        // Turns the handle position into offsets of one tenth of its distance from the center, in
        // the opposite direction. Example: width 200 and the handle 50 px left of center give
        // offset 50 * 0.1 / 200 = 0.025, which drawContent turns back into 0.025 * 200 = 5 px.
        val referencePoint = cropController.rotatePointInverse(position, -getAngle(), 0, 0, bounds)

        val width = if (getRotation() % 180 != 0) bounds.height() else bounds.width()
        val height = if (getRotation() % 180 != 0) bounds.width() else bounds.height()
        shadowOffsetX = (bounds.centerX() - referencePoint.x) * 0.1f / width
        shadowOffsetY = (bounds.centerY() - referencePoint.y) * 0.1f / height
    }

    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    fun applyAlpha(value: Int) {
        alpha = value
        paint.alpha = alpha
    }

    fun applyColor(value: Int) {
        color = value
        paint.color = value
    }

    fun getAlpha(): Int {
        return alpha
    }

    @ColorInt
    fun getColor(): Int {
        return color
    }

    fun getShadowSize(): Int {
        return shadowSize
    }

    fun updateCropTranslation() {
        val referencePoint = PointF()
        val width = if (getRotation() % 180 != 0) bounds.height() else bounds.width()
        val height = if (getRotation() % 180 != 0) bounds.width() else bounds.height()

        // The inverse of updateCropOffset: the offset is scaled by width and divided by 0.1 to
        // place the handle, then the handle is turned forward by the angle.
        referencePoint.x = bounds.centerX() - width * shadowOffsetX / 0.1f
        referencePoint.y = bounds.centerY() - height * shadowOffsetY / 0.1f
        cropController.setPosition(cropController.rotatePointForward(referencePoint, getAngle(), 0, 0, bounds))
    }

    /**
     * Aligns the rotated bounding box. Example: LEFT_TO_RIGHT with rectF.right = 300 and a box
     * left of 120 moves the item 180 px right.
     */
    fun alignTo(rectF: RectF, alignType: AlignType) {
        beginCropEdit()
        when (alignType) {
            AlignType.TOP_TO_TOP -> setTranslateY(getTranslateY() + (rectF.top - getBounds().top).toInt())
            AlignType.TOP_TO_BOTTOM -> setTranslateY(getTranslateY() + (rectF.bottom - getBounds().top).toInt())
            AlignType.BOTTOM_TO_BOTTOM -> setTranslateY(getTranslateY() + (rectF.bottom - getBounds().bottom).toInt())
            AlignType.BOTTOM_TO_TOP -> setTranslateY(getTranslateY() + (rectF.top - getBounds().bottom).toInt())
            AlignType.RIGHT_TO_RIGHT -> setTranslateX(getTranslateX() + (rectF.right - getBounds().right).toInt())
            AlignType.RIGHT_TO_LEFT -> setTranslateX(getTranslateX() + (rectF.left - getBounds().right).toInt())
            AlignType.LEFT_TO_LEFT -> setTranslateX(getTranslateX() + (rectF.left - getBounds().left).toInt())
            AlignType.LEFT_TO_RIGHT -> setTranslateX(getTranslateX() + (rectF.right - getBounds().left).toInt())
            AlignType.VERTICAL_CENTER -> setTranslateY(getTranslateY() + (rectF.centerY() - getBounds().centerY()).toInt())
            AlignType.HORIZONTAL_CENTER -> setTranslateX(getTranslateX() + (rectF.centerX() - getBounds().centerX()).toInt())
        }
        updateBounds()
        updateOutline()
        updateCornerRects()
        updateCropBounds()
        notifyChanged()
    }

    companion object {
        // Scale from the ratio of distances, clamped to [0.1, 3]
        fun computeScale(curLength: Float, initLength: Float, lastCookieScale: Float): Float {
            // The square root softens the response. Example: doubling the distance from scale 1
            // gives 1.414. A zero start length with a positive current length gives infinity,
            // which is clamped to 3.
            var scale = sqrt(curLength / initLength) * lastCookieScale
            if (scale <= 0.1f) {
                scale = 0.1f
            }
            if (scale >= 3f) {
                scale = 3f
            }
            return scale
        }
    }
}
