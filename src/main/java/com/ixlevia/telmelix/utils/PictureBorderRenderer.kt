package com.ixlevia.telmelix.utils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Draws the selection frame of a layer, sticker, text or collage cell: its border (plain,
 * highlighted or dashed), the corner handles that resize or rotate it and the side handles that
 * stretch it. Sizes are in dp of the device.
 */
object PictureBorderRenderer {
    private val density = Resources.getSystem().displayMetrics.density

    private const val FRAME_COLOR = Color.WHITE
    private const val ACTIVE_COLOR = 0xFF2F9BFF.toInt()
    private const val LOCKED_COLOR = 0xFF9E9E9E.toInt()
    private const val SHADOW_COLOR = 0x66000000

    /** Long side of the rounded side handles (px). */
    @JvmField
    val roundRectLength = 18f * density

    /** Short side of the rounded side handles (px). */
    @JvmField
    val roundRectWidth = 6f * density

    @JvmField
    val SIDE_HANDLE_WIDTH = roundRectLength

    @JvmField
    val SIDE_HANDLE_HEIGHT = roundRectWidth

    private val cornerRadius = 6f * density
    private val strokeWidth = 1.5f * density

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@PictureBorderRenderer.strokeWidth
        color = FRAME_COLOR
        setShadowLayer(density, 0f, 0f, SHADOW_COLOR)
    }

    private val dashedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@PictureBorderRenderer.strokeWidth
        color = FRAME_COLOR
        pathEffect = DashPathEffect(floatArrayOf(6f * density, 4f * density), 0f)
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = FRAME_COLOR
        setShadowLayer(density, 0f, 0f, SHADOW_COLOR)
    }

    private val handleRect = RectF()

    @JvmStatic
    fun drawBorder(canvas: Canvas, bounds: RectF) {
        borderPaint.color = FRAME_COLOR
        canvas.drawRect(bounds, borderPaint)
    }

    /**
     * The border; a highlighted one (the layer being edited or picked for a multi-selection) is
     * drawn in the active colour, a locked one in grey.
     */
    @JvmStatic
    @JvmOverloads
    fun drawBorderStroke(canvas: Canvas, bounds: RectF, highlighted: Boolean = false, locked: Boolean = false) {
        borderPaint.color = when {
            highlighted -> ACTIVE_COLOR
            locked -> LOCKED_COLOR
            else -> FRAME_COLOR
        }
        canvas.drawRect(bounds, borderPaint)
        borderPaint.color = FRAME_COLOR
    }

    @JvmStatic
    fun drawDashedBorder(canvas: Canvas, bounds: RectF) {
        canvas.drawRect(bounds, dashedPaint)
    }

    /** Round dots on the four corners. */
    @JvmStatic
    fun drawCorners(canvas: Canvas, bounds: RectF) {
        drawCornerCircles(canvas, bounds)
    }

    @JvmStatic
    fun drawCornerCircles(canvas: Canvas, bounds: RectF) {
        val radius = cornerRadius
        canvas.drawCircle(bounds.left, bounds.top, radius, handlePaint)
        canvas.drawCircle(bounds.right, bounds.top, radius, handlePaint)
        canvas.drawCircle(bounds.left, bounds.bottom, radius, handlePaint)
        canvas.drawCircle(bounds.right, bounds.bottom, radius, handlePaint)
    }

    /**
     * Corner handles: a larger one on the corner that resizes (bottom-right, bottom-left when
     * right-to-left) and dots on the others. With showBorder the border is drawn first.
     */
    @JvmStatic
    @JvmOverloads
    fun drawCornerHandles(canvas: Canvas, bounds: RectF, resize: Boolean = false, showBorder: Boolean = false, isRtl: Boolean = false) {
        if (showBorder) drawBorder(canvas, bounds)
        drawCornerCircles(canvas, bounds)
        if (resize || showBorder) {
            val x = if (isRtl) bounds.left else bounds.right
            handlePaint.color = ACTIVE_COLOR
            canvas.drawCircle(x, bounds.bottom, cornerRadius * 1.5f, handlePaint)
            handlePaint.color = FRAME_COLOR
        }
    }

    /** Rounded bars in the middle of each side, along the side. */
    @JvmStatic
    fun drawRoundHandles(canvas: Canvas, bounds: RectF) {
        val halfLength = roundRectLength / 2f
        val halfWidth = roundRectWidth / 2f
        val radius = halfWidth
        handleRect.set(bounds.centerX() - halfLength, bounds.top - halfWidth, bounds.centerX() + halfLength, bounds.top + halfWidth)
        canvas.drawRoundRect(handleRect, radius, radius, handlePaint)
        handleRect.offsetTo(handleRect.left, bounds.bottom - halfWidth)
        canvas.drawRoundRect(handleRect, radius, radius, handlePaint)
        handleRect.set(bounds.left - halfWidth, bounds.centerY() - halfLength, bounds.left + halfWidth, bounds.centerY() + halfLength)
        canvas.drawRoundRect(handleRect, radius, radius, handlePaint)
        handleRect.offsetTo(bounds.right - halfWidth, handleRect.top)
        canvas.drawRoundRect(handleRect, radius, radius, handlePaint)
    }

    /** Handles at the given points, with which a text's width is changed. */
    @JvmStatic
    fun drawChangeWidthHandles(canvas: Canvas, points: List<PointF>) {
        val halfLength = roundRectLength / 2f
        val halfWidth = roundRectWidth / 2f
        for (point in points) {
            handleRect.set(point.x - halfWidth, point.y - halfLength, point.x + halfWidth, point.y + halfLength)
            canvas.drawRoundRect(handleRect, halfWidth, halfWidth, handlePaint)
        }
    }

    /**
     * Corner dots of a frame turned by angle degrees about its centre; with singleDot only the
     * bottom-right one. The index picks the first corner drawn.
     */
    @JvmStatic
    fun drawRotatedCorners(canvas: Canvas, bounds: RectF, firstCorner: Int, angle: Float, singleDot: Boolean) {
        canvas.save()
        canvas.rotate(angle, bounds.centerX(), bounds.centerY())
        val corners = arrayOf(
            PointF(bounds.left, bounds.top), PointF(bounds.right, bounds.top),
            PointF(bounds.right, bounds.bottom), PointF(bounds.left, bounds.bottom)
        )
        if (singleDot) {
            canvas.drawCircle(bounds.right, bounds.bottom, cornerRadius, handlePaint)
        } else {
            for (i in corners.indices) {
                val corner = corners[(firstCorner + i) % corners.size]
                canvas.drawCircle(corner.x, corner.y, cornerRadius, handlePaint)
            }
        }
        canvas.restore()
    }

    /**
     * Draws a handle icon centred on (x, y), halfWidth by halfHeight from the centre, turned by
     * angle plus the view's own rotation.
     */
    @JvmStatic
    fun drawRotated(canvas: Canvas, drawable: Drawable, x: Float, y: Float, halfWidth: Float, halfHeight: Float, angle: Float, rotation: Float) {
        canvas.save()
        canvas.rotate(angle + rotation, x, y)
        drawable.setBounds((x - halfWidth).toInt(), (y - halfHeight).toInt(), (x + halfWidth).toInt(), (y + halfHeight).toInt())
        drawable.draw(canvas)
        canvas.restore()
    }

    @JvmStatic
    fun drawRotatedDrawable(canvas: Canvas, drawable: Drawable, x: Float, y: Float, halfWidth: Float, halfHeight: Float, angle: Float, rotation: Float) {
        drawRotated(canvas, drawable, x, y, halfWidth, halfHeight, angle, rotation)
    }

    // ---- poster items

    /** The frame of a selected item with its side handles. */
    @JvmStatic
    fun drawSelectionFrame(canvas: Canvas, bounds: RectF) {
        drawBorderStroke(canvas, bounds, true)
    }

    /** The frame of the item being edited; a mirrored item's frame is dashed. */
    @JvmStatic
    fun drawActiveFrame(canvas: Canvas, bounds: RectF, mirrored: Boolean, highlighted: Boolean) {
        if (mirrored) drawDashedBorder(canvas, bounds) else drawBorderStroke(canvas, bounds, highlighted)
    }

    @JvmStatic
    fun drawActiveControls(canvas: Canvas, bounds: RectF) {
        drawCornerHandles(canvas, bounds, resize = true)
        drawRoundHandles(canvas, bounds)
    }

    @JvmStatic
    fun drawFrame(canvas: Canvas, bounds: RectF, mirrored: Boolean) {
        if (mirrored) drawDashedBorder(canvas, bounds) else drawBorder(canvas, bounds)
    }

    /** Corner handles of an item turned by orientation degrees. */
    @JvmStatic
    fun drawControls(canvas: Canvas, bounds: RectF, orientation: Int) {
        drawRotatedCorners(canvas, bounds, 0, orientation.toFloat(), false)
    }

    @JvmStatic
    fun drawHighlight(canvas: Canvas, bounds: RectF) {
        drawBorderStroke(canvas, bounds, true)
    }
}
