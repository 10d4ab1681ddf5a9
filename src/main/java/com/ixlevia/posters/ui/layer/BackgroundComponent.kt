package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.view.MotionEvent
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.MediaUriChecker
import com.ixlevia.posters.utils.PosterPackUtils
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.TextureRepository
import java.io.File
import java.util.Observable
import kotlin.math.hypot
import kotlin.math.max

/**
 * Draws the background of a poster page of width x height (pageWidth is the page's width in
 * style units):
 * a photo or video at path covering the page, else a texture tiled at [zoom] px and shifted by
 * [fractionOffsetX] / [fractionOffsetY], else a gradient, else the plain colour at [alpha].
 * Dragging pans the photo or texture, a pinch zooms it. A video is played by an attached
 * [VideoView] under the page, so the component clears its area instead of drawing it.
 * Observers hear of every change a gesture makes.
 */
class BackgroundComponent(
    private val context: Context,
    private val width: Int,
    private val height: Int,
    pageWidth: Int
) : Observable() {
    /** Where the whole photo lands when it covers the page. */
    val destRect = RectF()

    /** The photo's rect after the user panned or zoomed it; empty until then. */
    val imageRect = RectF()

    var bitmapWidth = 0
        private set
    var bitmapHeight = 0
        private set
    var textureId = -1
        private set
    var path = ""
        private set
    var simpleStyleId = 0
        private set
    private var gradient = -1
    val gradientId: Int
        get() = gradient
    var color = Color.WHITE
        private set
    var alpha = 255
        private set
    var scale = 1f
        private set
    var zoom = width.toFloat()
        private set
    var fractionOffsetX = 0f
        private set
    var fractionOffsetY = 0f
        private set
    var isVideo = false
        private set

    private var pageOffset = 0
    private var bitmap: Bitmap? = null
    private var fill: Bitmap? = null
    private var videoView: VideoView? = null
    private var style: StyleBackground? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.rgb(0x29, 0x79, 0xff)
    }
    private val shaderMatrix = Matrix()

    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f

    fun applyStyleBackground(style: StyleBackground) {
        this.style = style
        color = style.color or -0x1000000
        alpha = if (style.color == 0) 255 else Color.alpha(style.color)
        textureId = style.textureId
        gradient = style.gradientId
        simpleStyleId = style.simpleStyleId
        scale = 1f
        zoom = width.toFloat()
        fractionOffsetX = 0f
        fractionOffsetY = 0f
        imageRect.setEmpty()
        loadPath(style.path)
        loadFill()
    }

    fun restoreFromCookie(cookie: BackgroundCookie) {
        color = cookie.color or -0x1000000
        alpha = Color.alpha(cookie.color)
        textureId = cookie.textureId
        gradient = cookie.gradientId
        simpleStyleId = cookie.simpleStyleId
        if (cookie.path != path) {
            loadPath(cookie.path)
        }
        isVideo = cookie.video
        scale = cookie.scale
        zoom = cookie.shaderScale * width
        fractionOffsetX = cookie.shaderOffsetX * width
        fractionOffsetY = cookie.shaderOffsetY * height
        imageRect.set(cookie.srcRectF.left * width, cookie.srcRectF.top * height,
            cookie.srcRectF.right * width, cookie.srcRectF.bottom * height)
        loadFill()
        startVideo()
    }

    fun setGradientId(id: Int) {
        gradient = id
        loadFill()
    }

    /** Shifts the background by offset px, for a background shared by several pages. */
    fun setPageOffset(offset: Int) {
        pageOffset = offset
    }

    fun attachVideoView(videoView: VideoView) {
        this.videoView = videoView
        startVideo()
    }

    fun containsTouch(event: MotionEvent): Boolean =
        event.x >= 0 && event.y >= 0 && event.x <= width && event.y <= height

    fun handleTouch(event: MotionEvent): Boolean {
        val panImage = bitmap != null || isVideo
        if (!panImage && fill == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                lastSpan = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2 && lastSpan > 0f) {
                    val span = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))
                    val factor = span / lastSpan
                    lastSpan = span
                    if (panImage) {
                        val rect = currentImageRect()
                        val newScale = (scale * factor).coerceIn(1f, 4f)
                        val f = newScale / scale
                        imageRect.set(rect.centerX() - rect.width() * f / 2, rect.centerY() - rect.height() * f / 2,
                            rect.centerX() + rect.width() * f / 2, rect.centerY() + rect.height() * f / 2)
                        scale = newScale
                    } else {
                        zoom = (zoom * factor).coerceIn(width / 8f, width * 4f)
                    }
                } else if (event.pointerCount == 1) {
                    val dx = event.x - lastX
                    val dy = event.y - lastY
                    if (panImage) {
                        imageRect.set(currentImageRect())
                        imageRect.offset(dx, dy)
                    } else {
                        fractionOffsetX += dx
                        fractionOffsetY += dy
                    }
                }
                lastX = event.x
                lastY = event.y
                updateVideoLayout()
                setChanged()
                notifyObservers()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                lastSpan = 0f
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastSpan = 0f
        }
        return true
    }

    fun draw(canvas: Canvas, selected: Boolean) {
        canvas.save()
        canvas.translate(-pageOffset.toFloat(), 0f)
        val image = bitmap
        val tile = fill
        if (isVideo) {
            canvas.drawRect(0f, 0f, width.toFloat() + pageOffset, height.toFloat(), clearPaint)
        } else if (image != null) {
            canvas.drawBitmap(image, null, currentImageRect(), paint)
        } else if (tile != null) {
            paint.shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).apply {
                shaderMatrix.reset()
                if (textureId != -1) {
                    shaderMatrix.setScale(zoom / tile.width, zoom / tile.width)
                    shaderMatrix.postTranslate(fractionOffsetX, fractionOffsetY)
                }
                setLocalMatrix(shaderMatrix)
            }
            canvas.drawRect(0f, 0f, width.toFloat() + pageOffset, height.toFloat(), paint)
            paint.shader = null
        } else {
            paint.color = color
            paint.alpha = alpha
            canvas.drawRect(0f, 0f, width.toFloat() + pageOffset, height.toFloat(), paint)
            paint.alpha = 255
        }
        canvas.restore()
        if (selected) {
            canvas.drawRect(framePaint.strokeWidth / 2, framePaint.strokeWidth / 2,
                width - framePaint.strokeWidth / 2, height - framePaint.strokeWidth / 2, framePaint)
        }
    }

    /** Clears the page area so that a video playing under it shows through. */
    fun drawWithClearMode(canvas: Canvas, selected: Boolean) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), clearPaint)
        if (!isVideo) {
            draw(canvas, selected)
        } else if (selected) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), framePaint)
        }
    }

    fun release() {
        bitmap = null
        fill = null
        bitmapWidth = 0
        bitmapHeight = 0
        videoView?.reset()
    }

    fun destroy() {
        release()
        videoView = null
        style = null
    }

    private fun currentImageRect(): RectF = if (imageRect.isEmpty) RectF(destRect) else imageRect

    private fun loadPath(newPath: String) {
        path = newPath
        bitmap = null
        destRect.setEmpty()
        isVideo = newPath.isNotEmpty() && MediaUriChecker.isVideo(Uri.fromFile(File(newPath)))
        if (newPath.isEmpty()) return
        val photoPath = PhotoPath.create(newPath, Uri.fromFile(File(newPath)).toString())
        val key = if (simpleStyleId == 0) PosterPackUtils.getCurrentStylePack() else PosterPackUtils.getStylePack(simpleStyleId)
        val size = if (isVideo) {
            intArrayOf(width, height)
        } else {
            BitmapLoader.getImageBoundsWithPack(photoPath, 0, key)
        }
        bitmapWidth = size[0]
        bitmapHeight = size[1]
        if (!isVideo) {
            bitmap = BitmapLoader.decodeFittedBitmap(photoPath, 0, width, height, false, null, key)
        }
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // Covers the page: a 2000x1000 photo on a 500x500 page becomes 1000x500, centred.
            val cover = max(width.toFloat() / bitmapWidth, height.toFloat() / bitmapHeight)
            val w = bitmapWidth * cover
            val h = bitmapHeight * cover
            destRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        }
        startVideo()
    }

    private fun loadFill() {
        fill = when {
            textureId != -1 -> TextureRepository.getPhotoPath(textureId)?.let {
                BitmapLoader.decodeFittedBitmap(it, 0, width, height, false, null,
                    TextureRepository.getInstance().getPackKey(textureId))
            }
            gradient != -1 && GradientManager.isGradientId(gradient) ->
                GradientManager.getInstance().getGradientBitmap(gradient, width, height, null)
            else -> null
        }
    }

    private fun startVideo() {
        val view = videoView ?: return
        val style = style ?: return
        if (!isVideo) return
        updateVideoLayout()
        view.playBackground(style.copy(path = path), simpleStyleId)
    }

    private fun updateVideoLayout() {
        val view = videoView ?: return
        if (!isVideo) return
        view.videoWidth = bitmapWidth
        view.videoHeight = bitmapHeight
        view.dstRect = RectF(currentImageRect())
    }
}
