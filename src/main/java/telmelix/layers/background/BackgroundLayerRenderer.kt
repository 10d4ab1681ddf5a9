/*
 * Draws a background layer as a solid color, a repeating texture or a cropped bitmap inside a
 * content rectangle centered in the view, and lets the user pan and pinch-zoom the bitmap crop.
 * setFill picks the path by fill type. updateContentRect fits a rectangle of the aspect ratio held
 * in zoom into the view, and updateImageRect picks which source pixels of a bitmap map into that
 * rectangle. Touch input moves or resizes imageRect and then clamps it to the bitmap. draw copies
 * imageRect into contentRect, mirrored about its center when the flags are set. The geometry only
 * becomes meaningful after setViewSize has supplied a non-zero view size.
 */
package telmelix.layers.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.zalnenor.android.R
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils

class BackgroundLayerRenderer(private val context: Context) {

	/**
	 * The renderer switches on the concrete subclass with exhaustive when blocks in setFill, draw,
	 * updateScaledSize and onTouchEvent, so adding a subclass needs a branch in each.
	 */
	sealed class BackgroundFill {
        class ColorFill(private val color: Int) : BackgroundFill() {
            fun getColor(): Int {
                return color
            }
        }

        class TextureFill(private val textureId: Int, private val texture: Bitmap) : BackgroundFill() {
            fun getTextureId(): Int {
                return textureId
            }

            fun getTexture(): Bitmap {
                return texture
            }
        }

        /**
         * cookiesSrcRect is an optional crop given as fractions of the bitmap size (0..1). An
         * empty rect means the bitmap is center-cropped to the content aspect ratio.
         */
        class BitmapFill(private val textureId: Int, private val bitmap: Bitmap, private val cookiesSrcRect: RectF = RectF()) : BackgroundFill() {
            fun getTextureId(): Int {
                return textureId
            }

            fun getBitmap(): Bitmap {
                return bitmap
            }

            fun getCookiesSrcRect(): RectF {
                return cookiesSrcRect
            }
        }
    }

    /**
     * This default runs through setFill in init, so paint and contentRect start out consistent
     * with a transparent color fill.
     */
    private var fill: BackgroundFill = BackgroundFill.ColorFill(Color.TRANSPARENT)
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * This value is not a magnification: updateContentRect uses it as the width/height aspect
     * ratio of the content rectangle.
     */
    private var zoom = 1f
    /**
     * This is the pinch-zoom factor of the bitmap crop. It is kept between minScale and maxScale
     * by applyZoom and reset to 1 whenever updateImageRect builds a new crop.
     */
    var scale = 1f
        private set
    private var minScale = 1f
    private var maxScale = 5f
    private val lastTouch = PointF()
    // Область итогового изображения с отраженной частью (в px исходного изображения)
    private val imageRect = Rect()
    // Область на экране, в которой отрисовывается итоговое изображение с отраженной частью (в px экрана)
    private val contentRect = RectF()
    /**
     * scaledWidth and scaledHeight give the size of the region shown at scale 1. For a bitmap fill
     * this is in source pixels; for other fills it is contentRect scaled by scale. applyZoom
     * divides them to size the crop.
     */
    private var scaledWidth = 0f
    private var scaledHeight = 0f
    private var mirrorX = false
    private var mirrorY = false
    private var touchEnabled = true
    /**
     * This is set once a second pointer goes down, and it blocks panning until the next
     * ACTION_DOWN or ACTION_UP, so a pinch does not also drag.
     */
    private var multiTouch = false
    /**
     * A cached checkerboard sized to contentRect, rebuilt only when that size changes.
     */
    private var checkerBitmap: Bitmap? = null

    private var showCheckers = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return applyZoom(scale * detector.scaleFactor)
        }
    })

    init {
        setFill(fill)
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    /**
     * Each apply method stores the fill before recalculating, because updateContentRect and
     * updateImageRect read this.fill to choose their branch.
     */
    fun setFill(fill: BackgroundFill) {
        when (fill) {
            is BackgroundFill.ColorFill -> applyColorFill(fill)
            is BackgroundFill.TextureFill -> applyTextureFill(fill)
            is BackgroundFill.BitmapFill -> applyBitmapFill(fill)
        }
    }

    private fun applyColorFill(fill: BackgroundFill.ColorFill) {
        this.fill = fill
        paint.shader = null
        paint.color = fill.getColor()
        updateContentRect()
    }

    /**
     * The shader is first anchored to the current contentRect. updateContentRect then moves the
     * anchor again once the rectangle has been recomputed for this fill.
     */
    private fun applyTextureFill(fill: BackgroundFill.TextureFill) {
        this.fill = fill

        val matrix = Matrix()
        matrix.preTranslate(contentRect.left, contentRect.top)

        val shader = BitmapShader(fill.getTexture(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shader.setLocalMatrix(matrix)

        paint.shader = shader
        paint.alpha = 255

        updateContentRect()
    }

    private fun applyBitmapFill(fill: BackgroundFill.BitmapFill) {
        // The crop is rebuilt only when the bitmap changes. With the same bitmap, the current crop
        // and zoom are kept, and the new fill's cookiesSrcRect is not read here.
        val imageRectInvalid = (this.fill !is BackgroundFill.BitmapFill || (this.fill as BackgroundFill.BitmapFill).getBitmap() != fill.getBitmap())
        this.fill = fill

        paint.shader = null
        paint.alpha = 255

        // Mirroring is cleared on every bitmap fill, even when the bitmap is unchanged.
        mirrorX = false
        mirrorY = false

        if (imageRectInvalid) {
            updateContentRect()
            updateImageRect()
        }
    }

    fun setMirrorX(mirrorX: Boolean) {
        this.mirrorX = mirrorX
    }

    fun setMirrorY(mirrorY: Boolean) {
        this.mirrorY = mirrorY
    }

    fun draw(canvas: Canvas) {
        when (fill) {
            is BackgroundFill.ColorFill -> drawColorFill(canvas)
            is BackgroundFill.TextureFill -> drawTextureFill(canvas)
            is BackgroundFill.BitmapFill -> drawBitmapFill(canvas)
        }
    }

    /**
     * This returns the live instance, which later updates overwrite in place. The same holds for
     * getImageRect.
     */
    fun getContentRect(): RectF {
        return contentRect
    }

    fun getFill(): BackgroundFill {
        return fill
    }

    fun getBitmapSize(): Pair<Int, Int>? {
        return when (val fill = fill) {
            is BackgroundFill.ColorFill -> null
            is BackgroundFill.TextureFill -> null
            is BackgroundFill.BitmapFill -> Pair(fill.getBitmap().width, fill.getBitmap().height)
            else -> null
        }
    }

    fun getImageRect(): Rect {
        return imageRect
    }

    /**
     * The image rect is built only while it is still empty, so the first layout sets the initial
     * crop and later resizes keep the user's pan and zoom.
     */
    fun setViewSize(viewWidth: Int, viewHeight: Int) {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        updateContentRect()

        if (imageRect.isEmpty) {
            updateImageRect()
        }
    }

    /**
     * A touch is consumed only when touch is enabled, the fill is not a transparent color and it
     * is not a texture. Color fills therefore still consume touches, and their panning moves
     * imageRect without any clamp.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || isTransparentFill()) {
            return false
        }

        if (fill !is BackgroundFill.TextureFill) {
			// The scale detector sees every event before the action switch, so pinch tracking runs
			// alongside the pan logic.
			scaleDetector.onTouchEvent(event)
			when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> onTouchDown(event)
				MotionEvent.ACTION_MOVE -> onTouchMove(event)
				MotionEvent.ACTION_UP -> onTouchUp()
				MotionEvent.ACTION_POINTER_DOWN -> multiTouch = event.pointerCount >= 2
			}
			return true
		}
        return false
    }

    private fun isTransparentFill(): Boolean {
        return (fill as? BackgroundFill.ColorFill)?.getColor() == Color.TRANSPARENT
	}

    private fun onTouchDown(event: MotionEvent) {
        multiTouch = false
        // This is PointF.set(x, y) written through Kotlin's indexed-set operator.
        lastTouch[event.x] = event.y
    }

    private fun onTouchMove(event: MotionEvent) {
        if (multiTouch) return

        // The delta is the previous position minus the current one. Dragging right by 10 px gives
        // -10, and panBy moves the source window left, so the picture follows the finger.
        val deltaX = lastTouch.x - event.x
        val deltaY = lastTouch.y - event.y
        lastTouch[event.x] = event.y

        panBy(deltaX, deltaY)
    }

    private fun onTouchUp() {
        multiTouch = false
    }

    /**
     * For a bitmap fill, the current scale is reapplied after the scaled size changes, so the crop
     * is resized about its existing center. For other fills, imageRect is left unchanged.
     */
    fun setZoom(value: Float) {
        zoom = value
        updateContentRect()
        if (fill is BackgroundFill.BitmapFill) {
            applyZoom(scale)
        }
    }

    private fun applyZoom(value: Float): Boolean {
        // Values outside 1..5 are rejected and leave scale unchanged. Returning false lets the
        // scale detector keep accumulating the gesture factor instead of resetting it.
        if (!(value < minScale) && !(value > maxScale)) {
			scale = value

            val prevCenterX = imageRect.centerX()
            val prevCenterY = imageRect.centerY()

			// Видимая часть, уменьшенная в value раз и выровненная по центру
			val scaledRect = RectF()
			scaledRect.left = (scaledWidth - scaledWidth / value) / 2f
			scaledRect.top = (scaledHeight - scaledHeight / value) / 2f
			scaledRect.right = scaledRect.left + scaledWidth / value
			scaledRect.bottom = scaledRect.top + scaledHeight / value

			// Only the width and height of scaledRect are used here: the crop keeps its previous
			// center. Example: scaled 2000x1000, value 2, center (1000,500) gives 500,250,1500,750
			// before clamping.
			val offsetX = scaledRect.width().toInt() / 2
			val offsetY = scaledRect.height().toInt() / 2
			imageRect[prevCenterX - offsetX, prevCenterY - offsetY, prevCenterX + offsetX] = prevCenterY + offsetY
			clampImageRect()
			return true
		}
		return false
    }

    private fun updateScaledSize() {
        when (val fill = fill) {
            is BackgroundFill.ColorFill, is BackgroundFill.TextureFill -> {
                scaledWidth = contentRect.width() * scale
                scaledHeight = contentRect.height() * scale
            }

            is BackgroundFill.BitmapFill -> {
                val fillWidth = fill.getBitmap().width.toFloat()
                val fillHeight = fill.getBitmap().height.toFloat()
                val widthScaled = fillWidth
                val heightScaled = fillHeight
                // Fits the bitmap along the axis where the content rect is relatively wider.
                // Example: content 1000x500, bitmap 2000x2000: 2 >= 1, so invertedScale = 2,
                // giving 2000x1000 source px, within the 2000x2000 cap.
                val invertedScale = if ((contentRect.width() / contentRect.height() >= fillWidth / fillHeight)) {
                    widthScaled / contentRect.width()
                } else {
                    heightScaled / contentRect.height()
                }
                scaledWidth = contentRect.width() * invertedScale
                scaledHeight = contentRect.height() * invertedScale
                // Не больше масштабированного размера исходного изображения
                if (scaledWidth > widthScaled) {
                    scaledWidth = widthScaled
                }
                if (scaledHeight > heightScaled) {
                    scaledHeight = heightScaled
                }
            }
        }
    }

    private fun updateImageRect() {
        val fill = fill as? BackgroundFill.BitmapFill
        if (fill == null) {
            val roundedContentRect = Rect()
            contentRect.roundOut(roundedContentRect)
            imageRect.set(roundedContentRect)
            return
        }
        // A new crop is the whole fitted bitmap, so the zoom starts again from 1.
        scale = 1f
        val width = fill.getBitmap().width
        val height = fill.getBitmap().height
        val fillAspectRatio = width.toFloat() / height.toFloat()
        val imageAspectRatio = contentRect.width() / contentRect.height()
        val cookiesSrcRect = fill.getCookiesSrcRect()
        if (cookiesSrcRect.isEmpty) {
            // The crop uses the full bitmap height or width and is centered on the other axis.
            // Example: bitmap 2000x1000 with content aspect 1 gives 2 > 1, so the rect is 1000
            // wide and is offset by 500 to 500,0,1500,1000.
            if (fillAspectRatio > imageAspectRatio) {
                val rectWidth = (height * imageAspectRatio).toInt()
                imageRect[0, 0, rectWidth] = height
                imageRect.offset((width - imageRect.width()) / 2, 0)
            } else {
                val rectHeight = (width / imageAspectRatio).toInt()
                imageRect[0, 0, width] = rectHeight
                imageRect.offset(0, (height - imageRect.height()) / 2)
            }
        } else {
            imageRect[(cookiesSrcRect.left * width).toInt(), (cookiesSrcRect.top * height).toInt(), (cookiesSrcRect.right * width).toInt()] = (cookiesSrcRect.bottom * height).toInt()
            // The fractions are cleared in the fill's own rect, so only the first crop after
            // setting the fill uses them and later rebuilds center-crop.
            cookiesSrcRect.setEmpty()
        }
    }

    private fun panBy(dx: Float, dy: Float) {
        // The deltas are halved and their sign is flipped on a mirrored axis, so the picture moves
        // with the finger after canvas.scale(-1) in draw. toInt truncates, so a 1 px move (0.5)
        // shifts nothing.
        val deltaX = if (mirrorX) -1 * dx / 2 else 1 * dx / 2
        val deltaY = if (mirrorY) -1 * dy / 2 else 1 * dy / 2

        imageRect.offset(deltaX.toInt(), deltaY.toInt())
        clampImageRect()
    }

    // Не даем выйти за границы исходного изображения
    private fun clampImageRect() {
        // Only bitmap fills are clamped. Each step moves the rect back inside the bitmap without
        // changing its size.
        val bitmapFill = fill as? BackgroundFill.BitmapFill ?: return
        val bitmapWidth = bitmapFill.getBitmap().width
        val bitmapHeight = bitmapFill.getBitmap().height
        val rectWidth = imageRect.width()
        val rectHeight = imageRect.height()

        if (imageRect.left < 0) {
            imageRect.left = 0
            imageRect.right = rectWidth
        }

        if (imageRect.top < 0) {
            imageRect.top = 0
            imageRect.bottom = rectHeight
        }

        if (imageRect.right > bitmapWidth) {
            imageRect.right = bitmapWidth
            imageRect.left = bitmapWidth - rectWidth
        }

        if (imageRect.bottom > bitmapHeight) {
            imageRect.bottom = bitmapHeight
            imageRect.top = bitmapHeight - rectHeight
        }
    }

    private fun updateContentRect() {
        val imageAspectRatio: Float
        // The base rectangle has the zoom aspect ratio and fits inside the view size, or inside
        // the bitmap size for a bitmap fill. Example: view 1000x2000 with zoom 1 gives 1 > 0.5, so
        // the base is 1000x1000.
        if (fill !is BackgroundFill.BitmapFill) {
            val width = viewWidth
            val height = viewHeight
            val viewAspectRatio = width.toFloat() / height.toFloat()
            imageAspectRatio = zoom
            if (imageAspectRatio > viewAspectRatio) {
                contentRect[0f, 0f, width.toFloat()] = width / imageAspectRatio
            } else {
                contentRect[0f, 0f, height * imageAspectRatio] = height.toFloat()
            }
        } else {
            val width = (fill as BackgroundFill.BitmapFill).getBitmap().width.toFloat()
            val height = (fill as BackgroundFill.BitmapFill).getBitmap().height.toFloat()
            imageAspectRatio = zoom
            if (imageAspectRatio > width / height) {
                contentRect[0f, 0f, width] = width / imageAspectRatio
			} else {
				contentRect[0f, 0f, height * imageAspectRatio] = height
			}
		}

		val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
		val matrix = Matrix()

		// Вписываем область по центру экрана
        matrix.setRectToRect(contentRect, viewRect, Matrix.ScaleToFit.CENTER)
		matrix.mapRect(contentRect)
		// The scaled size depends on the new contentRect, so it must be recomputed after the
		// mapping.
		updateScaledSize()
		// The texture pattern is anchored to the top-left corner of the content rect.
		(paint.shader as? BitmapShader)?.setLocalMatrix(Matrix().apply { preTranslate(contentRect.left, contentRect.top) })
	}

    private fun drawBitmapFill(canvas: Canvas) {
        val count = canvas.save()

        try {
            // Mirroring is a -1 scale about the content center, so the mirrored image still
            // occupies contentRect. save and restoreToCount keep the transform from leaking to
            // later layers.
            canvas.scale(if (mirrorX) -1f else 1f, if (mirrorY) -1f else 1f, contentRect.centerX(), contentRect.centerY())
            canvas.drawBitmap((fill as BackgroundFill.BitmapFill).getBitmap(), imageRect, contentRect, paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun drawTextureFill(canvas: Canvas) {
        val count = canvas.save()

        try {
            canvas.scale(if (mirrorX) -1f else 1f, if (mirrorY) -1f else 1f, contentRect.centerX(), contentRect.centerY())
            // The clip comes after the mirror scale, so drawPaint fills only contentRect with the
            // repeating shader.
            canvas.clipRect(contentRect)
            canvas.drawPaint(paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun drawColorFill(canvas: Canvas) {
        val fill = fill as? BackgroundFill.ColorFill ?: return
        // A transparent fill draws nothing unless the checker preview is on.
        if (!showCheckers && fill.getColor() == Color.TRANSPARENT) return

		val count = canvas.save()

        try {
            if ((fill as BackgroundFill.ColorFill).getColor() == Color.TRANSPARENT) {
                // The checker bitmap is rebuilt only when its integer size no longer matches
                // contentRect. Passing a null source rect stretches the whole bitmap into
                // contentRect.
                if (checkerBitmap == null || checkerBitmap!!.width != contentRect.width().toInt() || (checkerBitmap != null && checkerBitmap!!.height != contentRect.height().toInt())) {
                    buildCheckerBitmap()
                }
                canvas.drawBitmap(checkerBitmap!!, null, contentRect, this@BackgroundLayerRenderer.paint)
            } else {
                canvas.clipRect(contentRect)
                canvas.drawPaint(this@BackgroundLayerRenderer.paint)
            }
        } finally {
            canvas.restoreToCount(count)
        }
	}

	/**
	 * This gives the number of cells across, which is forced to be odd. Example: width 1000 and a
	 * dimension of 48 give 20, which becomes 21. A width below the dimension gives 0, which
	 * becomes 1, so later divisions by this count never divide by zero.
	 */
	private fun calcCheckerSize(width: Int): Int {
        val size = width / context.resources.getDimensionPixelSize(R.dimen.color_picker_color_view_size)
        return if (size % 2 == 0) size + 1 else size
    }

    private fun buildCheckerBitmap() {
        val width = contentRect.width().toInt()
        val height = contentRect.height().toInt()

		// Example: width 1000 with 21 cells gives a size of 47. A height of 500 gives 10 rows. The
		// leftovers are 13 and 30 px, so two extra columns and two extra rows are added to cover
		// partial cells on both sides.
		var verticalCount = calcCheckerSize(width)
		val size = width / verticalCount
		var horizontalCount = height / size

		val leftShift = (width - verticalCount * size).toFloat()
		val topShift = (height - horizontalCount * size).toFloat()

		if (leftShift > 0) verticalCount += 2
		if (topShift > 0) horizontalCount += 2

		val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = ThemeUtils.getAttributeColor(context, R.attr.colorOnSecondaryContainer)

		val cellRect = Rect(0, 0, size, size)
		checkerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

		val c = Canvas(checkerBitmap!!)
        c.drawColor(ThemeUtils.getAttributeColor(context, R.attr.colorPrimaryDark))
        // Shifting by half the leftover minus one cell centers the grid, and the extra cells spill
        // past both edges.
        c.translate(leftShift / 2 - size, topShift / 2 - size)

        for (j in 0 until horizontalCount) {
            // Each row starts on the opposite parity from the previous one, so filled cells
            // alternate into a checkerboard over the background color.
            var start = j % 2
            for (i in 0 until verticalCount) {
                if (start % 2 == 0) c.drawRect(cellRect, p)
                start++
				cellRect.offset(size, 0)
			}

            // At the end of each row, the cell returns to x 0 and moves down one cell height.
            cellRect.set(0, cellRect.bottom, size, cellRect.bottom + size)
		}
	}
}
