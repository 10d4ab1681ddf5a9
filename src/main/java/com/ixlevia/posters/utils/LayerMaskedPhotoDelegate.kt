/*
 * Fits a photo or video frame inside a poster layer's mask shape, lets the user pan and pinch-zoom
 * the image within that mask, and draws it, optionally through a multi-photo animation.
 * applyStyleFile must run first: it stores the mask path, computes maskBounds, decodes the bitmap,
 * installs it as a BitmapShader on paint, and then calls updateLayout and updateMatrix.
 * updateLayout picks dstRect and a centered srcRect. updateMatrix turns srcRect and dstRect into
 * the shader's local matrix, which drawContent applies at draw time. Touch handling only changes
 * srcRect, scale and the translate values, then rebuilds the matrix; for video the same matrix is
 * posted to the VideoView through a coroutine scope that release cancels.
 */
package com.ixlevia.posters.utils

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.graphics.withSave
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ImageInfo
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.PointVector
import com.ixlevia.telmelix.utils.AppConstants
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationRenderer
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.view.VideoView
import app.resources.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min

/**
 * width and height are the layer's canvas size in pixels; pageWidth is the coordinate width of the
 * style file, so style coordinates are multiplied by width / pageWidth.
 */
class LayerMaskedPhotoDelegate(private val context: Context, private val width: Int,
                               private val height: Int, private val pageWidth: Int) : LayerDelegate(context) {
    /**
     * Finger-to-finger vectors from before and after one pinch move; the ratio of their lengths
     * drives the zoom.
     */
    private var startVector = PointVector(0f, 0f)
    private var endVector = PointVector(0f, 0f)

    /**
     * Last known positions of the first and second pointer, updated on every move.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var secondTouchX = 0f
    private var secondTouchY = 0f

    /**
     * Mask rotation in degrees from applyStyleFile; updateMatrix turns the image back by this
     * amount around center.
     */
    private var rotationAngle = 0f

    /**
     * -1 means no pointer recorded; each index is checked against pointerCount before it is read.
     */
    private var pointerIndex1 = -1
    private var pointerIndex2 = -1

    /**
     * Animation segment drawn on the previous frame; a change frees the renderer's cached bitmap.
     */
    private var lastFrame = -1

    private var animation: PhotoAnimation? = null

    private var isPinching = false

    /**
     * When true, dstRect takes maskBounds' width and height swapped, centered on the mask.
     */
    private var isRotated90 = false

    private var hasVideo = false
    private var videoView: VideoView? = null
    /**
     * Created in applyStyleFile and cancelled in release; it pushes video matrices on the main
     * thread.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * Mask center taken before the path is rotated and enlarged, so later matrices rotate about
     * the same point.
     */
    private val center = PointF()

    /**
     * Bounds of the rotated, slightly enlarged mask path, shifted by maskOffsetX; the full layer
     * rectangle when there is no path.
     */
    val maskBounds = RectF()

    /**
     * Recomputed by centerMaskAt to the size of the window visible at the current zoom.
     */
    val clipRect = Rect()
    /**
     * maskBounds inset by half the stroke width, so a rectangular outline stroke stays inside the
     * mask.
     */
    private val strokeBounds = RectF()
    private var maskPath = Path()
    /**
     * Region used by containsTouch when the layer has no mask path.
     */
    private val maskRegion = Region()

    /**
     * Holds the photo's BitmapShader; matrix below is that shader's local matrix.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val matrix = Matrix()

    /**
     * mutate gives this drawable its own state, so the white SRC_IN tint, which keeps only the
     * icon's shape, does not spread to other users of the same resource.
     */
    private val placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.ic_upper_h1)!!.mutate().apply {
        colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    private val textPaint = Paint().apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }
    /**
     * Upper limit for the size of the hint text.
     */
    private val maxTextSize = 80f

    /**
     * Horizontal shift for drawing the mask path and outline; applyStyleFile adds it to maskBounds
     * only if it is already set when that method runs.
     */
    var maskOffsetX = 0f

    /**
     * Copy of the raw path bounds, kept only for styles with no page index; updateLayout uses it
     * as dstRect instead of the enlarged bounds.
     */
    private var savedBounds: RectF? = null
    /**
     * The last dx and dy passed to offsetMask; centerMaskAt resets both to 0.
     */
    var offsetX: Int? = null
    var offsetY: Int? = null
    /**
     * The last pinch scale accepted by handleTouch.
     */
    var scaleFactor: Float? = null
    /**
     * True when styleFile.pageIndex is -1; such styles bake EXIF rotation into the bitmap.
     */
    private var noPageIndex = false

    /**
     * Maps bitmap pixels so that srcRect fills dstRect. Steps: move srcRect's corner to the
     * origin, scale so the bitmap covers dstRect on its relatively narrower axis, zoom by bitmap
     * size / srcRect size, then move to dstRect. Example: bitmap 1000x500, dstRect 400x400. The
     * aspect ratio 2 is not below 1, so the height branch applies: 400/500 = 0.8, and with a
     * 250-tall srcRect a further 500/250 = 2, which gives 1.6, so 250 source pixels span 400.
     */
    private fun updateMatrix() {
        val bitmap = bitmap ?: return
        matrix.reset()
        matrix.postTranslate(-srcRect.left.toFloat(), -srcRect.top.toFloat())

        if (bitmap.width.toFloat() / bitmap.height < dstRect.width() / dstRect.height()) {
            matrix.postScale(dstRect.width() / bitmap.width, dstRect.width() / bitmap.width)
            matrix.postScale(bitmap.width.toFloat() / srcRect.width(), bitmap.width.toFloat() / srcRect.width())
        } else {
            matrix.postScale(dstRect.height() / bitmap.height, dstRect.height() / bitmap.height)
            matrix.postScale(bitmap.height.toFloat() / srcRect.height(), bitmap.height.toFloat() / srcRect.height())
        }

        matrix.postTranslate(dstRect.left, dstRect.top)

        // Applied after the translation: the EXIF rotation about the mask center, then the inverse
        // of the mask rotation about the saved center. This is skipped when both are zero.
        if (rotation != 0 || rotationAngle != 0f) {
            matrix.postRotate(rotation.toFloat(), maskBounds.centerX(), maskBounds.centerY())
            matrix.postRotate(-rotationAngle, center.x, center.y)
        }

        // Update video view matrix
        if (hasVideo) {
            // Sends a copy, so later edits to matrix do not alter the view's copy. The copy is
            // shifted by dstRect's corner so it is relative to dstRect's top-left.
            coroutineScope?.launch(Dispatchers.Main) {
                videoView?.let { view ->
                    val videoMatrix = Matrix(matrix)
                    videoMatrix.postTranslate(-dstRect.left, -dstRect.top)
                    view.videoMatrix = videoMatrix
                    view.invalidate()
                }
            }
        }
    }

    /**
     * Falls back to the full layer rectangle when there is no mask, so the region and bounds
     * always have an area.
     */
    private fun updateLayout() {
        if (maskBounds.isEmpty) {
            maskBounds.set(0f, 0f, width.toFloat(), height.toFloat())
            maskRegion.set(Region(maskBounds.left.toInt(), maskBounds.top.toInt(), maskBounds.right.toInt(), maskBounds.bottom.toInt()))
        }

        strokeBounds.set(maskBounds)
        // Outline rectangle for drawOutline.
        strokeBounds.inset(layerPaint.strokeWidth / 2, layerPaint.strokeWidth / 2)

        if (isRotated90) {
            dstRect.left = maskBounds.centerX() - maskBounds.height() / 2
            dstRect.top = maskBounds.centerY() - maskBounds.width() / 2
            dstRect.right = maskBounds.centerX() + maskBounds.height() / 2
            dstRect.bottom = maskBounds.centerY() + maskBounds.width() / 2
        } else {
            // Unrotated images fill savedBounds if it exists, otherwise the enlarged mask bounds.
            dstRect.set(savedBounds ?: maskBounds)
        }

        bitmap?.let {
            bitmapWidth = it.width
            bitmapHeight = it.height

            // Scales dstRect up or down to fit maxWidth x maxHeight with dstRect's aspect ratio.
            // Example: dstRect 200x100 with max 1000x1000 has aspect 2 >= 1, so scale = 5 and the
            // result is 1000x500.
            val scale = if (dstRect.width() / dstRect.height() >= maxWidth / maxHeight) {
                maxWidth / dstRect.width()
            } else {
                maxHeight / dstRect.height()
            }

            scaledWidth = dstRect.width() * scale
            scaledHeight = dstRect.height() * scale

            // Caps the scaled size at the maximum in either axis.
            if (scaledWidth > maxWidth) {
                scaledWidth = maxWidth
            }

            if (scaledHeight > maxHeight) {
                scaledHeight = maxHeight
            }

            // The centered srcRect depends on the delegate's scale, so applyStyleFile sets scale
            // to 1 before this call.
            PhotoLayer.centerSrcRect(srcRect, scaledWidth, scaledHeight, this.scale)
            // Shifts by half the unused space to center the crop; in the 1000x500 example that is
            // (0, 250).
            offsetMask(abs((maxWidth - scaledWidth) / 2).toInt(), abs((maxHeight - scaledHeight) / 2).toInt())
        }
    }

    /**
     * Moves srcRect and the translate values by (dx, dy) and records the offsets. It then pushes
     * srcRect back inside 0..maxWidth and 0..maxHeight while keeping its size. Example: a left
     * edge of -30 with width 500 becomes 0..500.
     */
    private fun offsetMask(dx: Int, dy: Int) {
        translateX += dx
        translateY += dy

        offsetX = dx
        offsetY = dy

        srcRect.offset(dx, dy)

        val width = srcRect.width()
        val height = srcRect.height()

        if (srcRect.left < 0) {
            srcRect.left = 0
            srcRect.right = srcRect.left + width
        }

        if (srcRect.top < 0) {
            srcRect.top = 0
            srcRect.bottom = srcRect.top + height
        }

        if (srcRect.right > maxWidth) {
            srcRect.right = maxWidth.toInt()
            srcRect.left = srcRect.right - width
        }

        if (srcRect.bottom > maxHeight) {
            srcRect.bottom = maxHeight.toInt()
            srcRect.top = srcRect.bottom - height
        }
    }

    /**
     * The window visible at zoom scale is scaledWidth/scale by scaledHeight/scale, centered in the
     * scaled area. Example: scaledWidth 1000 at scale 2 gives 500 wide, starting at 250.
     */
    private fun centerMaskAt(x: Int, y: Int) {
        clipRect.left = ((scaledWidth - scaledWidth / scale) / 2).toInt()
        clipRect.top = ((scaledHeight - scaledHeight / scale) / 2).toInt()
        clipRect.right = clipRect.left + (scaledWidth / scale).toInt()
        clipRect.bottom = clipRect.top + (scaledHeight / scale).toInt()
        val w = clipRect.width()
        val h = clipRect.height()
        // Re-centers a window of that size on (x, y); offsetMask(0, 0) then only clamps it to the
        // bitmap.
        srcRect.left = x - w / 2
        srcRect.top = y - h / 2
        srcRect.right = srcRect.left + w
        srcRect.bottom = srcRect.top + h
        offsetMask(0, 0)
    }

    /**
     * Fills the mask rectangle with the shader paint; video layers with no mask path use this.
     */
    private fun drawMaskPath(canvas: Canvas) {
        val path = Path().apply {
            addRect(maskBounds, Path.Direction.CW)
        }
        canvas.withSave {
            canvas.drawPath(path, paint)
        }
    }

    /**
     * Draws one animation photo from BitmapCache with its own center crop at zoom 1, without the
     * user's pan or zoom. If either the bitmap or its EXIF data is missing, nothing is drawn, but
     * the outline is still drawn when asked for.
     */
    private fun drawPhoto(canvas: Canvas, photoPath: String, drawOutline: Boolean) {
        val cache = BitmapCache
        val bitmap = cache.getBitmap(photoPath)
        val imageInfo = cache.getExifParams(photoPath)
        if (bitmap != null && imageInfo != null) {
            val dstRect = RectF()

            if (imageInfo.isRotated90) {
                dstRect.left = maskBounds.centerX() - maskBounds.height() / 2
                dstRect.top = maskBounds.centerY() - maskBounds.width() / 2
                dstRect.right = maskBounds.centerX() + maskBounds.height() / 2
                dstRect.bottom = maskBounds.centerY() + maskBounds.width() / 2
            } else {
                dstRect.set(maskBounds)
            }

            val srcRect = Rect()

            val w = bitmap.width.toFloat()
            val h = bitmap.height.toFloat()
            // Crops the bitmap to dstRect's aspect ratio. Example: bitmap 1200x800 into a 300x300
            // dstRect has aspect 1 < 1.5, so scale = 800/300 and the crop is 800x800.
            val scale = if (dstRect.width() / dstRect.height() >= w / h) {
                w / dstRect.width()
            } else {
                h / dstRect.height()
            }

            var scaledWidth = dstRect.width() * scale
            var scaledHeight = dstRect.height() * scale

            if (scaledWidth > w) {
                scaledWidth = w
            }

            if (scaledHeight > h) {
                scaledHeight = h
            }

            PhotoLayer.centerSrcRect(srcRect, scaledWidth, scaledHeight, 1f)
            // Centers the crop on the bitmap center: in the example, x 200..1000.
            srcRect.offset((w / 2).toInt() - srcRect.centerX(), (h / 2).toInt() - srcRect.centerY())

            // Clips each edge to the bitmap separately, which may shrink the crop rather than move
            // it.
            if (srcRect.left < 0) {
                srcRect.left = 0
            }

            if (srcRect.top < 0) {
                srcRect.top = 0
            }

            if (srcRect.right > w) {
                srcRect.right = w.toInt()
            }

            if (srcRect.bottom > h) {
                srcRect.bottom = h.toInt()
            }

            // With a mask path the photo is painted through a one-off shader filled into the path;
            // otherwise it is drawn into dstRect after the EXIF rotation.
            if (!maskPath.isEmpty) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                    shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                }
                val matrix = Matrix()
                matrix.postTranslate(-srcRect.left.toFloat(), -srcRect.top.toFloat())

                if (w / h < dstRect.width() / dstRect.height()) {
                    matrix.postScale(dstRect.width() / bitmap.width, dstRect.width() / bitmap.width)
                } else {
                    matrix.postScale(dstRect.height() / bitmap.height, dstRect.height() / bitmap.height)
                }

                matrix.postTranslate(dstRect.left, dstRect.top)

                if (imageInfo.rotation != 0 || rotationAngle != 0f) {
                    matrix.postRotate(imageInfo.rotation.toFloat(), maskBounds.centerX(), maskBounds.centerY())
                    matrix.postRotate(-rotationAngle, center.x, center.y)
                }

                paint.shader.setLocalMatrix(matrix)

                canvas.drawPath(maskPath, paint)
            } else {
                if (imageInfo.rotation != 0) {
                    canvas.rotate(imageInfo.rotation.toFloat(), maskBounds.centerX(), maskBounds.centerY())
                }

                canvas.drawBitmap(bitmap, srcRect, dstRect, layerPaint)
            }
        }

        if (drawOutline) {
            drawOutline(canvas)
        }
    }

    /**
     * Video layers draw only through the shader, and nothing appears until it exists. Photo layers
     * draw the shader inside the mask path when there is one. A mask with no shader yet gets a
     * dimmed fill and either the two hint strings or the centered placeholder icon. With no mask
     * path, rawBitmap is drawn into dstRect.
     */
    private fun drawContent(canvas: Canvas, drawOutline: Boolean, drawText: Boolean) {
        if (hasVideo) {
            paint.shader?.let {
                it.setLocalMatrix(matrix)
                if (!maskPath.isEmpty) {
                    canvas.withSave {
                        canvas.drawPath(maskPath, paint)
                    }
                } else {
                    drawMaskPath(canvas)
                }
            }
        } else {
            // withSave undoes the clip and rotation below after the drawing.
            canvas.withSave {
                if (!maskPath.isEmpty) {
                    if (paint.shader != null) {
                        // Qualified so that it uses the delegate's matrix and not the Canvas's
                        // matrix from the withSave receiver.
                        paint.shader.setLocalMatrix(this@LayerMaskedPhotoDelegate.matrix)
                        canvas.withSave {
                            canvas.translate(maskOffsetX, 0f)
                            canvas.drawPath(maskPath, paint)
                        }
                    } else {
                        canvas.clipPath(maskPath)
                        canvas.drawColor(0x20000000)
                        if (drawText) {
                            // Shrinks the text for narrow masks. Example: width 800 gives
                            // (800-80)/9 = 80, so 80; width 500 gives about 46.7.
                            textPaint.textSize = if ((dstRect.width() - maxTextSize) / 9f >= maxTextSize) {
                                maxTextSize
                            } else {
                                (dstRect.width() - maxTextSize) / 9f
                            }
                            // Places the two lines above and below the mask center, each offset by
                            // a multiple of layerPaint's line height.
                            canvas.drawText(context.getString(R.string.choose_pic), maskBounds.centerX().toInt().toFloat(), maskBounds.centerY().toInt() - 2 * (layerPaint.descent() - layerPaint.ascent()), textPaint)
                            canvas.drawText(context.getString(R.string.anywhere), maskBounds.centerX().toInt().toFloat(), maskBounds.centerY().toInt() + 3 * (layerPaint.descent() - layerPaint.ascent()), textPaint)
                        } else {
                            val dw = placeholderDrawable.intrinsicWidth
                            val dh = placeholderDrawable.intrinsicHeight
                            placeholderDrawable.setBounds(maskBounds.centerX().toInt() - dw / 2, maskBounds.centerY().toInt() - dh / 2, maskBounds.centerX().toInt() + dw / 2, maskBounds.centerY().toInt() + dh / 2)
                            placeholderDrawable.draw(canvas)
                        }
                    }
                } else {
                    rawBitmap?.let { bitmap ->
                        if (rotation != 0) {
                            canvas.rotate(rotation.toFloat(), maskBounds.centerX(), maskBounds.centerY())
                        }

                        canvas.drawBitmap(bitmap, srcRect, dstRect, layerPaint)
                    }
                }
            }
        }

        if (drawOutline) {
            drawOutline(canvas)
        }
    }

    /**
     * Strokes the mask path with the same maskOffsetX shift as the fill, or the inset rectangle
     * when there is no path.
     */
    private fun drawOutline(canvas: Canvas) {
        if (!maskPath.isEmpty) {
            canvas.withSave {
                canvas.translate(maskOffsetX, 0f)
                canvas.drawPath(maskPath, layerPaint)
            }
        } else {
            canvas.drawRect(strokeBounds, layerPaint)
        }
    }

    /**
     * Returns a copy of srcRect when it is non-empty, otherwise a copy of dstRect.
     */
    override fun getClipBounds(): RectF {
        val rect = RectF(dstRect)
        if (!srcRect.isEmpty) {
            rect.set(srcRect)
        }
        return rect
    }

    /**
     * The steps run in order: mask geometry, then decoding, then shader, layout, the crop taken
     * from the style, and finally the matrix.
     */
    override fun applyStyleFile(styleFile: StyleFile, maskPath: Path, rotationAngle: Float) {
        this.maskPath = maskPath
        this.rotationAngle = rotationAngle

        noPageIndex = styleFile.pageIndex == -1
        coroutineScope = MainScope()

        hasVideo = styleFile.hasVideo()

        if (styleFile.simpleStyleId != 0) {
            setSimpleStyleId(styleFile.simpleStyleId)
        }

        // Example: width 1080 with pageWidth 540 gives ratio 2, so a style x1 of 100 becomes 200.
        val ratio = width.toFloat() / pageWidth
        val layerRect = RectF(styleFile.x1 * ratio, styleFile.y1 * ratio, styleFile.x2 * ratio, styleFile.y2 * ratio)

        if (!maskPath.isEmpty) {
            // Raw path bounds; the center is saved from these before any transform.
            maskPath.computeBounds(maskBounds, true)

            if (noPageIndex) {
                savedBounds = RectF(maskBounds)
            }

            // Rotates the mask and enlarges it by 1%, or 0.5% for video, about its center; the
            // bounds of that copy become maskBounds. A mask 400 wide gives about 404.
            val matrix = Matrix()
            matrix.postRotate(rotationAngle, maskBounds.centerX(), maskBounds.centerY())

            if (hasVideo) {
                matrix.postScale(1.005f, 1.005f, maskBounds.centerX(), maskBounds.centerY())
            } else {
                matrix.postScale(1.01f, 1.01f, maskBounds.centerX(), maskBounds.centerY())
            }

            center.x = maskBounds.centerX()
            center.y = maskBounds.centerY()

            val temp = Path(maskPath).apply {
                transform(matrix)
            }
            temp.computeBounds(maskBounds, true)

            // The region holds the untransformed path, clipped to the enlarged bounds.
            maskRegion.setPath(maskPath, Region(maskBounds.left.toInt(), maskBounds.top.toInt(), maskBounds.right.toInt(), maskBounds.bottom.toInt()))

            if (maskOffsetX != 0f) {
                val renderMatrix = Matrix().apply {
                    postTranslate(maskOffsetX, 0f)
                }
                renderMatrix.mapRect(maskBounds)
            }
        }

        val isExternal = styleFile.uri.isEmpty() && styleFile.path.startsWith("file:///android_asset/")
        val path = PhotoPath.create(styleFile.path + styleFile.name, styleFile.uri)
        // Video frames get an identity ImageInfo with no rotation.
        val fileImageInfo = if (hasVideo) ImageInfo(Matrix(), 0, false) else createImageInfo(context, styleFile, isExternal)

        // The decode target is the enlarged mask size, or the full layer when there is no mask.
        val maxWidth = if (maskBounds.isEmpty) {
            width
        } else {
            maskBounds.width().toInt()
        }

        val maxHeight = if (maskBounds.isEmpty) {
            height
        } else {
            maskBounds.height().toInt()
        }

        // && binds tighter than ||, so a pack key is used for any JPEG, for any style with a
        // nonzero simpleStyleId outside debug builds, or for MP4 paths only in the ads build. Otherwise
        // the path decodes with no pack.
        val packKey = if (PosterPackUtils.isJpegImageFile(path) || simpleStyleId != 0 && !AppCore.isDebugEnabled() || PosterPackUtils.isMp4ImageFile(path) && AppConstants.ADS_VERSION) {
            if (simpleStyleId == 0) {
                PosterPackUtils.getCurrentStylePack()
            } else {
                PosterPackUtils.getStylePack(simpleStyleId)
            }
        } else {
            null
        }

        val sampledBitmap = if (hasVideo) {
            // Video layers take the frame at styleFile.videoStart; photo layers decode a bitmap
            // fitted to the target size and clear rawBitmap.
            PhotoSizeUtils.getVideoFrame(path, maxWidth, maxHeight, styleFile.videoStart, packKey)
        } else {
            val decoded = BitmapLoader.decodeFittedBitmap(path, 0, maxWidth, maxHeight, false, null, packKey)
            rawBitmap = null
            decoded
        }

        bitmap = sampledBitmap
        rotation = fileImageInfo?.rotation ?: 0
        isRotated90 = fileImageInfo?.isRotated90 ?: false

        // Bakes the rotation into the pixels. rotation and isRotated90 are then cleared
        // because the pixels are already turned.
        if (noPageIndex && rotation != 0 && bitmap != null) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation)
            rotation = 0
            isRotated90 = false
        }

        bitmap?.let {
            // The shader is set only when decoding returned a bitmap; otherwise drawContent shows
            // the placeholder.
            paint.shader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }

        // centerSrcRect in updateLayout reads this.scale, so it must be 1 first.
        scale = 1f

        updateLayout()

        // A non-empty rectangle from the style file replaces the centered crop.
        if (!layerRect.isEmpty) {
            srcRect.set(layerRect.left.toInt(), layerRect.top.toInt(), layerRect.right.toInt(), layerRect.bottom.toInt())
        }

        // The zoom is how many times smaller the crop is than the scaled area. Example:
        // scaledWidth 1000 with a 500-wide srcRect gives 2; an empty srcRect gives Infinity or
        // NaN, which is reset to 1.
        scale = scaledWidth / srcRect.width()
        if (scale.isInfinite() || scale.isNaN()) {
            scale = 1f
        }

        updateMatrix()
    }

    /**
     * Layers with a mask path test only the bounding rectangle; the region is used only when there
     * is no path.
     */
    override fun containsTouch(event: MotionEvent): Boolean {
        return if (!maskPath.isEmpty) {
            maskBounds.contains(event.x, event.y)
        } else {
            maskRegion.contains(event.x.toInt(), event.y.toInt())
        }
    }

    /**
     * This layer has no resize handles to hit.
     */
    override fun hitsHandles(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Always returns true, so the layer consumes every event; nothing changes while the bitmap is
     * missing or recycled.
     */
    override fun handleTouch(event: MotionEvent): Boolean {
        bitmap?.let { bitmap ->
            if (bitmap.isRecycled) {
                return true
            }

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pointerIndex1 = event.actionIndex
                    lastTouchX = event.getX(pointerIndex1)
                    lastTouchY = event.getY(pointerIndex1)
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // A pinch starts only when exactly two pointers are down; a third finger is
                    // ignored.
                    if (event.pointerCount == 2) {
                        pointerIndex2 = event.actionIndex
                        secondTouchX = event.getX(pointerIndex2)
                        secondTouchY = event.getY(pointerIndex2)
                        // Only care for the pinch gesture
                        isPinching = true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isPinching && event.pointerCount == 2 && pointerIndex1 > -1 && pointerIndex1 < event.pointerCount &&
                            pointerIndex2 > -1 && pointerIndex2 < event.pointerCount) {
                        // Set the start vector
                        startVector.x = lastTouchX - secondTouchX
                        startVector.y = lastTouchY - secondTouchY

                        // Update the new position
                        lastTouchX = event.getX(pointerIndex1)
                        lastTouchY = event.getY(pointerIndex1)
                        secondTouchX = event.getX(pointerIndex2)
                        secondTouchY = event.getY(pointerIndex2)

                        // Set the end vector
                        endVector.x = lastTouchX - secondTouchX
                        endVector.y = lastTouchY - secondTouchY

                        // Each move adds half of the change in finger distance to the scale.
                        // Example: 200 to 240 gives ratio 1.2, so 1.5 becomes 1.6. Values outside
                        // the open range 1..4 are dropped.
                        val width = maxWidth * scale
                        val height = maxHeight * scale
                        val newScale = scale + ((endVector.length() / startVector.length()).toFloat() - 1) / 2

                        if (newScale > 1f && newScale < 4f) {
                            scale = newScale
                            scaleFactor = newScale
                        }

                        val newWidth = maxWidth * scale
                        val newHeight = maxHeight * scale

                        // Shifts the translation by half the size change so the zoom stays
                        // centered, then resizes the window about srcRect's current center.
                        translateX += ((width - newWidth) / 2).toInt()
                        translateY += ((height - newHeight) / 2).toInt()

                        centerMaskAt(srcRect.centerX(), srcRect.centerY())
                    } else if (!isPinching) {
                        // Not a zoom gesture, just drag
                        val x = event.x
                        val y = event.y
                        // Drag direction depends on isRotated90 and the sign of rotation; turned
                        // images swap axes. With rotation 0, dragging right by 10 moves srcRect 10
                        // left, so the image follows the finger.
                        if (isRotated90) {
                            if (rotation > 0) {
                                offsetMask((lastTouchY - y).toInt(), (x - lastTouchX).toInt())
                            } else {
                                offsetMask((-lastTouchY + y).toInt(), (-x + lastTouchX).toInt())
                            }
                        } else {
                            if (rotation > 0) {
                                offsetMask((-lastTouchX + x).toInt(), (-lastTouchY + y).toInt())
                            } else {
                                offsetMask((lastTouchX - x).toInt(), (lastTouchY - y).toInt())
                            }
                        }

                        // Advances only by the whole-pixel part of the move, so the fraction
                        // offsetMask truncates carries into the next event. Example: 100 to 110.7
                        // advances to 110.
                        lastTouchX += (x - lastTouchX).toInt()
                        lastTouchY += (y - lastTouchY).toInt()
                    }

                    updateMatrix()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isPinching = false
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // When one of two fingers lifts, the pinch ends and the remaining finger
                    // becomes the drag anchor, so the next move does not jump.
                    if (event.pointerCount == 2) {
                        isPinching = false
                        if (event.actionIndex == pointerIndex2) {
                            val index = if (pointerIndex1 > -1 && pointerIndex1 < event.pointerCount) {
                                pointerIndex1
                            } else {
                                0
                            }

                            lastTouchX = event.getX(index)
                            lastTouchY = event.getY(index)
                        } else {
                            pointerIndex1 = pointerIndex2
                            lastTouchX = event.getX(pointerIndex2)
                            lastTouchY = event.getY(pointerIndex2)
                        }
                    }
                }
            }
        }
        return true
    }

    override fun setAnimation(animation: Animation?) {
        this.animation = if (animation != null) {
            PhotoAnimation(animation)
        } else {
            null
        }
    }

    /**
     * Rebuilds the shader from the updated original bitmap, so the fill shows the new pixels.
     */
    override fun updatePixels(argb: IntArray) {
        super.updatePixels(argb)
        originalBitmap?.let {
            paint.shader = BitmapShader(it, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    /**
     * The cookie stores the crop as fractions of the layer size. Example: left 0.25 with width
     * 1080 gives 270.
     */
    override fun applyCookie(cookie: PhotoCookie) {
        srcRect.set((cookie.srcRectF.left * width).toInt(), (cookie.srcRectF.top * height).toInt(), (cookie.srcRectF.right * width).toInt(), (cookie.srcRectF.bottom * height).toInt())
        scale = cookie.scale
        updateMatrix()
    }

    /**
     * With k photos the progress is split into k+1 segments. Each segment's local progress is
     * doubled and capped at 1, so the transition takes its first half and the result holds for the
     * second half. Segment 0 animates the layer's own content. Segment 1 draws that content under
     * the first photo, and later segments draw the previous photo under the next one. Example: k =
     * 2 and progress 0.5 give segment 1 with local progress 1.
     */
    override fun draw(canvas: Canvas, drawOutline: Boolean, highlight: Boolean, isLoading: Boolean, drawText: Boolean) {
        animation?.let { animation ->
            if (isAnimationEnabled && animation.type != AnimationType.NONE && animation.progress != 1f) {
                // A progress of -1 draws nothing at all.
                if (animation.progress == -1f) {
                    return
                }

                if (animation.animationPhotos.isNotEmpty()) {
                    val length = animation.animationPhotos.size + 1
                    val frame = (animation.progress * length).toInt()

                    // Clear the resources on frame change
                    if (frame != lastFrame) {
                        AnimationRenderer.getCachedBitmap()?.let {
                            HackBitmapFactory.free(it)
                            AnimationRenderer.setCachedBitmap(null)
                        }
                    }

                    when (frame) {
                        0 -> {
                            val progress = min(1f, animation.progress * length * 2)
                            AnimationRenderer.render(animation, progress, canvas, maskBounds, customRenderer = {
                                drawContent(it, drawOutline, drawText)
                            })
                        }
                        1 -> {
                            val progress = min(1f, (animation.progress - frame.toFloat() / length) * length * 2)
                            drawContent(canvas, drawOutline, drawText)
                            AnimationRenderer.render(animation, progress, canvas, maskBounds, customRenderer = {
                                drawPhoto(it, animation.animationPhotos[frame - 1], drawOutline)
                            })
                        }
                        else -> {
                            val progress = min(1f, (animation.progress - frame.toFloat() / length) * length * 2)
                            drawPhoto(canvas, animation.animationPhotos[frame - 2], drawOutline)
                            AnimationRenderer.render(animation, progress, canvas, maskBounds, customRenderer = {
                                drawPhoto(it, animation.animationPhotos[frame - 1], drawOutline)
                            })
                        }
                    }
                    lastFrame = frame
                } else {
                    AnimationRenderer.render(animation, animation.progress, canvas, maskBounds, customRenderer = {
                        drawContent(it, drawOutline, drawText)
                    })
                }
            } else if (isAnimationEnabled && animation.type != AnimationType.NONE && animation.progress == 1f && animation.animationPhotos.isNotEmpty()) {
                // Once finished, the last extra photo is shown.
                drawPhoto(canvas, animation.animationPhotos.last(), drawOutline)
            } else {
                drawContent(canvas, drawOutline, drawText)
            }
        } ?: drawContent(canvas, drawOutline, drawText)
    }

    /**
     * CLEAR applies only to draws made with paint, which are the shader fills; the xfermode is
     * reset afterwards so normal draws are not affected.
     */
    override fun drawWithClear(canvas: Canvas, drawOutline: Boolean, highlight: Boolean, isLoading: Boolean, drawText: Boolean) {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        draw(canvas, drawOutline, highlight, isLoading, drawText)
        paint.xfermode = null
    }

    override fun release() {
        super.release()
        paint.shader = null

        // Cancelling stops any queued video-matrix updates.
        coroutineScope?.cancel()
    }

    override fun getAnimation(): Animation? {
        return animation
    }

    /**
     * Each of the k+1 segments lasts two durations, matching the doubled progress in draw.
     * Example: duration 500 with 2 photos gives 500 * 6 = 3000.
     */
    override fun getDuration(): Int {
        return animation?.let { animation ->
            val duration = animation.duration
            if (animation.animationPhotos.isNotEmpty()) {
                duration * ((animation.animationPhotos.size + 1) * 2)
            } else {
                duration
            }
        } ?: 0
    }

    /**
     * Returns the live maskBounds object, not a copy.
     */
    override fun getBounds(): RectF {
        return maskBounds
    }

    override fun isMaskVisible(): Boolean = !maskPath.isEmpty

    /**
     * The view shares this delegate's dstRect object, is clipped to the mask size, and receives
     * the current matrix made relative to dstRect's corner, as updateMatrix does later.
     */
    fun setVideoView(videoView: VideoView) {
        this.videoView = videoView
        videoView.videoWidth = bitmap?.width ?: 0
        videoView.videoHeight = bitmap?.height ?: 0
        videoView.dstRect = dstRect
        videoView.setClipBounds(Rect(0, 0, maskBounds.width().toInt(), maskBounds.height().toInt()))

        val videoMatrix = Matrix(matrix)
        videoMatrix.postTranslate(-dstRect.left, -dstRect.top)
        videoView.videoMatrix = videoMatrix
    }

    companion object
}
