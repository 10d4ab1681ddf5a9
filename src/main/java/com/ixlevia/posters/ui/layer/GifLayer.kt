package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import com.ixlevia.telmelix.data.PolygonShape
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.utils.AlignType
import java.util.Observable
import java.util.UUID
import kotlin.math.max

/**
 * The animated GIF of a poster page's GIF layer: its frames are decoded with Movie and played in a
 * loop, durationMultiplier times as long as the file's own timing. The GIF is placed at (x, y) in
 * the layer, width wide with the height following the file's ratio, and rotated by angle about its
 * centre; one finger drags it. Observers are told when it changes.
 */
class GifLayer(
    context: Context,
    private val path: String,
    private val uri: String,
    x: Float,
    y: Float,
    width: Int,
    private var angle: Float,
    private val durationMultiplier: Float,
    private val layerWidth: Int,
    private val layerHeight: Int
) : Observable() {
    private val movie: Movie? = FileIOTools.openStream(context, path, uri)?.use { Movie.decodeStream(it) }
    private var looping = false
    private var showGuides = true
    private var frameTime = 0
    private var lastFrameClock = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2f
    }

    /** Where the GIF is drawn, in layer pixels, before rotation. */
    val boundsRect = RectF()

    /** The GIF's outline with its rotation. */
    val transform: PolygonShape
        get() = PolygonShape().apply {
            setRect(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom)
            setPivot(boundsRect.centerX(), boundsRect.centerY())
            rotate(angle)
        }

    init {
        val ratio = movie?.let { it.height().toFloat() / max(it.width(), 1) } ?: 1f
        boundsRect.set(x, y, x + width, y + width * ratio)
    }

    /** While looping (the layer is selected) the frames advance on their own as it is drawn. */
    fun setTimeLoop(loop: Boolean) {
        looping = loop
        lastFrameClock = SystemClock.uptimeMillis()
    }

    fun setShowGuides(show: Boolean) {
        showGuides = show
    }

    /** Moves to the frame that the time passed since the last call shows, wrapping at the end. */
    fun updateFrameTime() {
        val now = SystemClock.uptimeMillis()
        val duration = ((movie?.duration() ?: 0) * durationMultiplier).toInt()
        if (lastFrameClock != 0L && duration > 0) {
            frameTime = ((frameTime + (now - lastFrameClock)) % duration).toInt()
        }
        lastFrameClock = now
    }

    /** The outline is drawn around a selected GIF unless the layer is busy or guides are off. */
    fun draw(canvas: Canvas, selected: Boolean, busy: Boolean, hasRange: Boolean = false) {
        val gif = movie ?: return
        if (looping) updateFrameTime()
        gif.setTime((frameTime / durationMultiplier).toInt())
        canvas.save()
        canvas.rotate(angle, boundsRect.centerX(), boundsRect.centerY())
        canvas.translate(boundsRect.left, boundsRect.top)
        canvas.scale(boundsRect.width() / max(gif.width(), 1), boundsRect.height() / max(gif.height(), 1))
        gif.draw(canvas, 0f, 0f)
        canvas.restore()
        if (selected && showGuides && !busy) {
            canvas.save()
            canvas.rotate(angle, boundsRect.centerX(), boundsRect.centerY())
            canvas.drawRect(boundsRect, guidePaint)
            canvas.restore()
        }
    }

    fun containsTouch(event: MotionEvent): Boolean = transform.contains(event.x, event.y)

    /** A finger lifted over the GIF. */
    fun isOnHandle(event: MotionEvent): Boolean = containsTouch(event)

    /** One finger drags the GIF; true while the gesture is on it. */
    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = containsTouch(event)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                moveBy(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging
                dragging = false
                return wasDragging
            }
        }
        return dragging
    }

    fun moveBy(dx: Float, dy: Float) {
        boundsRect.offset(dx, dy)
        notifyChanged()
    }

    /** Moves the GIF so that its edge or centre that alignType names meets the one of rect. */
    fun alignTo(rect: RectF, alignType: AlignType) {
        val dx = when (alignType) {
            AlignType.LEFT_TO_LEFT -> rect.left - boundsRect.left
            AlignType.LEFT_TO_RIGHT -> rect.right - boundsRect.left
            AlignType.RIGHT_TO_RIGHT -> rect.right - boundsRect.right
            AlignType.RIGHT_TO_LEFT -> rect.left - boundsRect.right
            AlignType.HORIZONTAL_CENTER -> rect.centerX() - boundsRect.centerX()
            else -> 0f
        }
        val dy = when (alignType) {
            AlignType.TOP_TO_TOP -> rect.top - boundsRect.top
            AlignType.TOP_TO_BOTTOM -> rect.bottom - boundsRect.top
            AlignType.BOTTOM_TO_BOTTOM -> rect.bottom - boundsRect.bottom
            AlignType.BOTTOM_TO_TOP -> rect.top - boundsRect.bottom
            AlignType.VERTICAL_CENTER -> rect.centerY() - boundsRect.centerY()
            else -> 0f
        }
        moveBy(dx, dy)
    }

    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    fun removeAllObservers() {
        deleteObservers()
    }

    /** The cookie keeps the bounds as fractions of the layer's size. */
    fun toCookie(withLastOffset: Boolean): GifCookie = GifCookie(
        path = path,
        uri = uri,
        rect = RectF(
            boundsRect.left / layerWidth, boundsRect.top / layerHeight,
            boundsRect.right / layerWidth, boundsRect.bottom / layerHeight
        ),
        angle = angle,
        duration = movie?.duration() ?: 0,
        durationMultiplier = durationMultiplier,
        uuid = UUID.randomUUID(),
        withLastOffset = withLastOffset
    )

    fun applyCookie(cookie: GifCookie) {
        boundsRect.set(
            cookie.rect.left * layerWidth, cookie.rect.top * layerHeight,
            cookie.rect.right * layerWidth, cookie.rect.bottom * layerHeight
        )
        angle = cookie.angle
    }
}
