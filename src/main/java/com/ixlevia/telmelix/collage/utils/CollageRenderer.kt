/*
 * Turns a DraggableLayout's current state into one output Bitmap, and writes out cropped clone
 * images for its photo views. render allocates a bitmap whose height follows the global
 * AspectRatio and paints the background. It then walks the children in index order: image views
 * are decoded again from their source paths at output size and placed with a matrix built from the
 * view's own matrices, while text and sticker components draw straight into the result. The layout
 * border is drawn last, over everything. Temporary bitmaps are handed to HackBitmapFactory.free in
 * finally blocks, and an OutOfMemoryError frees the partial result before a new one is thrown.
 */
package com.ixlevia.telmelix.collage.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import gh.BorderDrawable
import mitador.MitaDorRenderTask
import com.ixlevia.telmelix.algorithm.BlurAlgorithm
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageBackgroundView
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.OrientationUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.telmelix.visual.components.Component
import com.ixlevia.telmelix.visual.components.SingleStickerView
import com.ixlevia.belnebex.utils.AspectRatio
import logging.Logger2
import svg.SvgDocument
import svg.SvgLoader
import java.util.Locale
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Renders a collage (DraggableLayout) to a Bitmap or exports clone images.
 * No state except a reference to the layout.
 */
class CollageRenderer(private val layout: DraggableLayout) {

    /**
     * Returns null only when allocBitmap returns null. Layout coordinates become output pixels
     * through scale = output width / layout width, e.g. a 720-wide layout rendered at 2160 gives
     * 3, so every view offset and size is tripled.
     */
    fun render(finalWidth: Int): Bitmap? {
        var tempPixels: IntArray? = null
        var res: Bitmap? = null
        try {
            res = allocBitmap(finalWidth, false)
            if (res == null) {
                return null
            }
            val width = res.width
            val height = res.height
            val scale = width / layout.width.toFloat()
            val canvas = Canvas(res)

            val gradientBitmap = layout.gradientTexture
            val backgroundBitmap = layout.backgroundTexture
            // Background precedence is gradient, then texture, then transparent, then flat color.
            // The gradient is cover-fitted and centered once, while the texture is repeated as
            // tiles.
            if (gradientBitmap != null) {
                drawBitmapCentered(canvas, gradientBitmap, width, height)
            } else if (backgroundBitmap != null) {
                drawTiled(canvas, backgroundBitmap, width, height, scale)
            } else if (layout.isBackgroundNone) {
                res.eraseColor(Color.TRANSPARENT)
            } else {
                canvas.drawColor(layout.backgroundColor)
            }

            val count = layout.childCount
            // Children are painted in index order, so a later child covers an earlier one.
            for (i in 0 until count) {
                val child = layout.getChildAt(i)
                if (child is ImageDraggableView) {
                    drawImageView(canvas, child, width, height, scale)
                } else if (child is Component) {
                    // The scratch array is created once, on the first component, and reused by
                    // every later one. It holds one int per output pixel, e.g. 2160x2160 is
                    // 4,665,600 ints, about 18.7 MB.
                    if (tempPixels == null) {
                        tempPixels = IntArray(res.width * res.height)
                    }
                    applyComponent(res, child, tempPixels)
                }
            }

            val borderDrawable = layout.borderDrawable
            // Drawn after all children so the border overlays photos, text and stickers.
            drawBorder(canvas, borderDrawable)
            return res
        } catch (oom: OutOfMemoryError) {
            // The partial result is released before the error is rethrown, so the caller gets no
            // half-drawn bitmap.
            HackBitmapFactory.free(res)
            throw OutOfMemoryError(oom.message)
        }
    }

    /**
     * Starts at AspectRatio.getMaxResolution(2) and lets allocBitmap shrink the width on OOM,
     * which is why the !! is used. Unlike render, the texture is preferred over the gradient, a
     * gradient found here is tiled rather than centered, recycled textures are ignored, and the
     * no-background case still fills with backgroundColor.
     */
    fun renderBackground(): Bitmap {
        val res = allocBitmap(AspectRatio.getMaxResolution(2), true)!!
        val width = res.width
        val height = res.height
        val scale = width / layout.width.toFloat()
        val canvas = Canvas(res)

        var backgroundTexture = layout.backgroundTexture
        if (backgroundTexture == null || backgroundTexture.isRecycled) {
            backgroundTexture = layout.gradientTexture
        }
        if (backgroundTexture != null && !backgroundTexture.isRecycled) {
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            // Each tile keeps its on-screen size relative to the layout, e.g. a 256 px texture
            // with scale 2 becomes 512 px tiles.
            var textureWidth = (backgroundTexture.width * scale).toInt()
            var textureHeight = (backgroundTexture.height * scale).toInt()
            if (backgroundTexture.width != textureWidth || backgroundTexture.height != textureHeight) {
                backgroundTexture = Bitmap.createScaledBitmap(backgroundTexture, textureWidth, textureHeight, true)
            }
            // Checked again because backgroundTexture may now point at the scaled copy.
            if (!backgroundTexture.isRecycled) {
                textureWidth = backgroundTexture.width
                textureHeight = backgroundTexture.height
                var x = 0
                var y = 0
                // Row-major tiling: x advances one tile at a time and wraps to 0 once it reaches
                // the width, then y moves down one tile. For example, width 1000 with 300 px tiles
                // draws at x = 0, 300, 600, 900, and the last tile in each row is clipped by the
                // canvas.
                while (y < height) {
                    canvas.drawBitmap(backgroundTexture, x.toFloat(), y.toFloat(), paint)
                    x += textureWidth
                    if (x >= width) {
                        x = 0
                        y += textureHeight
                    }
                }
            }
        } else {
            canvas.drawColor(layout.backgroundColor)
        }
        return res
    }

    /**
     * Handles only image views whose data has applyCloneCookie set and a non-null cloneCookie.
     * Each one is loaded at the given width, turned upright, cropped by MitaDorRenderTask, saved
     * to a file, and linked back to its view. A child whose bitmap fails to load is skipped. A
     * save failure is logged and only that child is skipped.
     */
    fun exportCloneImages(width: Int): ArrayList<PhotoPath> {
        val cloneImagePathList = ArrayList<PhotoPath>()
        val count = layout.childCount
        for (i in 0 until count) {
            val child = layout.getChildAt(i) as? ImageDraggableView ?: continue
            val data = child.toData()
            if (data.applyCloneCookie && data.cloneCookie != null) {
                var bm: Bitmap? = null
                var thumb: Bitmap? = null
                try {
                    bm = BitmapLoader.loadBitmapScaled(child.imagePath, width)
                    if (bm == null) {
                        continue
                    }
                    val angle = OrientationUtils.getRotationDegrees(child.imagePath)
                    if (angle != 0) {
                        bm = BitmapUtils.rotateBitmap(bm, angle)
                    }
                    // The render task is built from the upright bitmap's size and the view's clone
                    // cookie, and it is released right after the crop.
                    val mt = MitaDorRenderTask(null, bm!!.width, bm.height, null, data.cloneCookie)
                    // The crop is given the opposite of the rotation applied above, e.g. a file
                    // rotated by 90 passes -90.
                    thumb = mt.cropResult(bm, -angle)
                    // Marks the crop as carrying alpha before it is saved, so its transparent
                    // pixels are not treated as opaque.
                    thumb!!.setHasAlpha(true)
                    // The full-size source is freed before the file write, which lowers peak
                    // memory.
                    HackBitmapFactory.free(bm)
                    mt.release()
                    try {
                        val ph = FileIOTools.save2file(thumb!!, null, true)
                        cloneImagePathList.add(ph)
                        // drawImageView later loads data.cloneMaskPath instead of imagePath
                        // whenever applyCloneCookie is set.
                        child.setCloneMask(ph.path, data.cloneCookie)
                    } catch (e: Exception) {
                        Logger2.logError(e)
                    }
                } catch (error: OutOfMemoryError) {
                    Logger2.logError(error)
                    HackBitmapFactory.free(bm)
                    HackBitmapFactory.free(thumb)
                    // On OOM, every file saved earlier in this call is deleted before rethrowing,
                    // so the caller never keeps a partial list.
                    for (ph in cloneImagePathList) {
                        FileIOTools.removeFile(layout.context, ph.path)
                    }
                    throw OutOfMemoryError(error.message)
                }
            }
        }
        return cloneImagePathList
    }

    /**
     * Height is width * ratioHeight / ratioWidth, or equal to width when either component is -1.
     * For example, 2000 at 4:3 gives 1500. Without decreaseIfOOM the result comes from
     * HackBitmapFactory.alloc and may be null, which render checks for.
     */
    private fun allocBitmap(width: Int, decreaseIfOOM: Boolean): Bitmap? {
        val ratioWidth = AspectRatio.getInstance().width
        val ratioHeight = AspectRatio.getInstance().height
        var height = if (ratioWidth == -1.0f || ratioHeight == -1.0f) width else (width / ratioWidth * ratioHeight).toInt()
        if (decreaseIfOOM) {
            val decreaseOffset = 200
            var currentWidth = width
            while (true) {
                // Each OOM retry takes 200 px off the width and works out the height again, e.g.
                // 2000 fails, then 1800 tries 1800x1350 at 4:3.
                height = (currentWidth / ratioWidth * ratioHeight).toInt()
                try {
                    return Bitmap.createBitmap(currentWidth, height, Bitmap.Config.ARGB_8888)
                } catch (e: OutOfMemoryError) {
                    currentWidth -= decreaseOffset
                }
            }
        } else {
            return HackBitmapFactory.alloc(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Same row-major tiling as renderBackground. The texture is rescaled by the layout-to-output
     * scale only when its size would change.
     */
    private fun drawTiled(canvas: Canvas, bitmap: Bitmap, width: Int, height: Int, scale: Float) {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        val textureWidth = (bitmap.width * scale).toInt()
        val textureHeight = (bitmap.height * scale).toInt()
        val bmp = if (bitmap.width != textureWidth || bitmap.height != textureHeight) {
            Bitmap.createScaledBitmap(bitmap, textureWidth, textureHeight, true)
        } else {
            bitmap
        }
        if (!bmp.isRecycled) {
            var x = 0F
            var y = 0F
            while (y < height) {
                canvas.drawBitmap(bmp, x, y, paint)
                x += bmp.width
                if (x >= width) {
                    x = 0F
                    y += bmp.height
                }
            }
        }
    }

    /**
     * refresh runs before any drawing so the component draws its current state. Any type other
     * than TEXT or STICKER is ignored.
     */
    private fun applyComponent(bitmap: Bitmap, component: Component, pixels: IntArray) {
        component.refresh()
        when (component.componentType) {
            Component.ComponentType.TEXT -> {
                val params = component.cookie
                // Copies the output's current pixels into the shared array just before this text
                // draws. The snapshot therefore includes everything painted so far, including
                // earlier components.
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                component.draw(bitmap, pixels, params)
            }
            Component.ComponentType.STICKER -> {
                // A STICKER component must be a SingleStickerView, or the cast throws. Stickers
                // that report they cannot draw to a bitmap are skipped.
                val map = component as SingleStickerView
                if (!map.canDrawToBitmap()) return
                map.drawToBitmap(bitmap, null, map.cookie)
            }
            else -> {}
        }
    }

    /**
     * Cover-fits the bitmap and centers it. The first choice is scaleX for a landscape aspect
     * ratio and scaleY otherwise. If that leaves a gap, the larger of the two is used. For
     * example, 1000x1000 into 2000x1500 at 4:3 gives scale 2, a 2000x2000 image and dy = 750 -
     * 1000 = -250, so 250 px are cut from the top and bottom.
     */
    private fun drawBitmapCentered(canvas: Canvas, bitmap: Bitmap, width: Int, height: Int) {
        val scaleX = width / bitmap.width.toFloat()
        val scaleY = height / bitmap.height.toFloat()
        var scale = if (AspectRatio.getInstance().width > AspectRatio.getInstance().height) scaleX else scaleY
        if (bitmap.width * scale < width || bitmap.height * scale < height) {
            scale = scaleX.coerceAtLeast(scaleY)
        }
        val dx = width / 2 - bitmap.width * scale / 2F
        val dy = height / 2 - bitmap.height * scale / 2F
        // The translate and scale are undone in finally so they cannot affect the children drawn
        // afterwards.
        val count = canvas.save()
        try {
            canvas.translate(dx, dy)
            canvas.scale(scale, scale)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(bitmap, 0F, 0F, paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    /**
     * Draws one image view at output resolution. There are two paths: unmasked (backgrounds,
     * showOriginal, or a mask that failed to load), and masked through an SVG template with a
     * frame outline. Both end with an optional shadow and an alpha-blended draw through
     * computeViewMatrix.
     */
    private fun drawImageView(canvas: Canvas, imageView: ImageDraggableView, width: Int, height: Int, scale: Float) {
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        var paddedBitmap: Bitmap? = null
        var bm: Bitmap? = null
        var bitmap: Bitmap? = null
        try {
            val isBackground = imageView is ImageBackgroundView
            // Decode size is the longer output side, times 0.75 for non-background photos, e.g.
            // output 2160x2880 decodes backgrounds at 2880 and photos at 2160.
            val newWidth = (max(width, height) * (if (isBackground) 1F else SCALE_FACTOR)).toInt()
            val data = imageView.toData()
            val useCloneImage = data.applyCloneCookie
            if (!useCloneImage) {
                var packId: PackKey? = null
                if (isBackground) {
                    val backgroundId = (imageView as ImageBackgroundView).textureId
                    // A pack key is looked up from textureId only for background views.
                    packId = TextureRepository.getInstance().getPackKey(backgroundId)
                }
                bm = BitmapLoader.decodeScaled(imageView.imagePath, packId, newWidth)
            } else {
                bm = BitmapLoader.loadBitmapScaled(PhotoPath.create(data.cloneMaskPath, null), newWidth)
            }
            val rotationDegrees = imageView.exifAngle
            // Only backgrounds are rotated here, but rotationDegrees also steers the shadow offset
            // for every view.
            if (isBackground && rotationDegrees != 0) {
                bm = BitmapUtils.rotateBitmap(bm, rotationDegrees)
            }
            // Returning here still runs the finally block.
            if (bm == null) {
                return
            }
            var resultBitmapWidth = 0
            var resultBitmapHeight = 0
            var maskBitmapWidth = 0
            var maskBitmapHeight = 0
            var template: SvgDocument? = null
            // Three cases: showOriginal draws unmasked, EMPTY_MASK_ID switches the view to
            // showOriginal, and any other templateId tries to load an SVG mask resource.
            if (!isBackground) {
                if (imageView.showOriginal) {
                    resultBitmapWidth = bm.width
                } else if (imageView.templateId == EMPTY_MASK_ID) {
                    resultBitmapWidth = bm.width
                    // Written back to the view, so computeViewMatrix below, and later renders,
                    // treat it as unmasked.
                    imageView.showOriginal = true
                } else {
                    var loaded = false
                    try {
                        val ctx = AppCore.getAppContext()
                        // Any exception while resolving or loading the mask is swallowed and
                        // leaves template null, which falls through to the unmasked fallback.
                        val svgName = String.format(Locale.ENGLISH, "com.ixlevia.telmelix:raw/clg_mask_%1\$s", imageView.templateId.toString())
                        val id = ctx.resources.getIdentifier(svgName, null, null)
                        template = SvgLoader.load(AppCore.getAppContext().resources, id)
                    } catch (ignored: Exception) { }
                    if (template != null) {
                        try {
                            maskBitmapWidth = template.picture.width
                            maskBitmapHeight = template.picture.height
                            // The mask is fitted inside the decoded bitmap with the smaller
                            // factor, e.g. a 500x400 mask and a 1000x1000 bitmap give factors 2
                            // and 2.5, so 2 and a 1000x800 result. In this branch the result size
                            // is the mask size.
                            if (maskBitmapWidth != bm.width || maskBitmapHeight != bm.height) {
                                val scaleFactorX = bm.width / maskBitmapWidth.toFloat()
                                val scaleFactorY = bm.height / maskBitmapHeight.toFloat()
                                val scaleFactor = if (scaleFactorX < scaleFactorY) scaleFactorX else scaleFactorY
                                maskBitmapHeight = (maskBitmapHeight * scaleFactor).toInt()
                                maskBitmapWidth = (maskBitmapWidth * scaleFactor).toInt()
                            }
                            resultBitmapWidth = maskBitmapWidth
                            resultBitmapHeight = maskBitmapHeight
                            loaded = true
                        } catch (ignored: Exception) { }
                    }
                    if (!loaded) {
                        // Mask could not be loaded: draw the image without it
                        resultBitmapWidth = bm.width
                        imageView.showOriginal = true
                    }
                }
            } else {
                resultBitmapWidth = bm.width
            }
            // Diagonal of a cornerInset square at output scale, e.g. cornerInset 20 and scale 2
            // give about 56.6. It is 0 for backgrounds. drawShadowBitmap uses it as the multiplier
            // for the shadow ratios.
            val maxShadowSize = if (!isBackground) {
                (Math.hypot(ImageDraggableView.cornerInset.toDouble(), ImageDraggableView.cornerInset.toDouble()) * scale).toFloat()
            } else {
                0F
            }
            // Computed after the showOriginal fallbacks above, so a failed mask uses the
            // full-width scaling.
            val matrix = computeViewMatrix(imageView, resultBitmapWidth, scale, isBackground, imageView.showOriginal)
            // Unmasked path: unless the image is a clone, the view's border is painted into the
            // decoded bitmap itself, scaled so the border bounds span the bitmap width, e.g.
            // 400-wide bounds on a 1600 px bitmap give a factor of 4.
            if (isBackground || imageView.showOriginal) {
                val canvasBitmap = Canvas(bm)
                if (!data.applyCloneCookie) {
                    val border = imageView.borderDrawable
                    val bounds: RectF = border.borderBounds
                    val scaleFactor = resultBitmapWidth / bounds.width()
                    border.alpha = data.viewAlpha
                    val restoreCount = canvasBitmap.save()
                    canvasBitmap.scale(scaleFactor, scaleFactor, 0F, 0F)
                    try {
                        canvasBitmap.translate(-bounds.left, -bounds.top)
                        border.draw(canvasBitmap)
                    } finally {
                        canvasBitmap.restoreToCount(restoreCount)
                    }
                }
                val checkPoint = canvas.save()
                try {
                    if (imageView.isLampOn) {
                        drawShadowBitmap(imageView, canvas, matrix, bm, maxShadowSize, bm.width.coerceAtLeast(bm.height), rotationDegrees)
                    }
                    // The view alpha applies only to this draw and is then reset to opaque.
                    paint.alpha = data.viewAlpha
                    canvas.drawBitmap(bm, matrix, paint)
                    paint.alpha = 255
                } finally {
                    canvas.restoreToCount(checkPoint)
                }
            } else {
                // Masked path: dx and dy offset the mask within the padded bitmap.
                val dx = (resultBitmapWidth - maskBitmapWidth) / 2
                val dy = (resultBitmapHeight - maskBitmapHeight) / 2
                // The padded bitmap matches the fitted mask size, and the mask is drawn from 7% to
                // 93% of each side, e.g. 70 to 930 on a 1000 px side.
                paddedBitmap = Bitmap.createBitmap(resultBitmapWidth, resultBitmapHeight, Bitmap.Config.ARGB_8888)
                val canvasBitmap = Canvas(paddedBitmap)
                canvasBitmap.drawPicture(
                    template!!.picture,
                    Rect(
                        (maskBitmapWidth * MASK_OUT_PADDING_PERCENT).toInt() + dx,
                        (maskBitmapHeight * MASK_OUT_PADDING_PERCENT).toInt() + dy,
                        dx + (maskBitmapWidth * PADDING_END_PERCENT).toInt(),
                        dy + (maskBitmapHeight * PADDING_END_PERCENT).toInt(),
                    ),
                )
                val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                // SRC_IN keeps photo pixels only where the mask already has alpha, so the photo
                // takes the mask's shape.
                maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                val bitmapWidth = bm.width.coerceAtLeast(bm.height)
                // src converts the view's maskX/maskY from source-image units to decoded pixels
                // after cornerInset is removed, e.g. sourceWidth 4000 and bm 2000 give 0.5, so
                // maskX 600 and cornerInset 20 give 290.
                val src = bm.width.toFloat() / imageView.sourceWidth.toFloat()
                val dstLeft = ((imageView.maskX - ImageDraggableView.cornerInset) * src).toInt()
                val dstTop = ((imageView.maskY - ImageDraggableView.cornerInset) * src).toInt()
                maskPaint.alpha = data.viewAlpha
                // A padded-size window of the photo at that offset is squeezed into the inner 86%
                // region, where the mask lies.
                canvasBitmap.drawBitmap(
                    bm,
                    Rect(dstLeft, dstTop, paddedBitmap.width + dstLeft, paddedBitmap.height + dstTop),
                    Rect(
                        (paddedBitmap.width * MASK_OUT_PADDING_PERCENT).toInt(),
                        (paddedBitmap.height * MASK_OUT_PADDING_PERCENT).toInt(),
                        (paddedBitmap.width * PADDING_END_PERCENT).toInt(),
                        (paddedBitmap.height * PADDING_END_PERCENT).toInt(),
                    ),
                    maskPaint,
                )
                maskPaint.alpha = 255
                // The masked photo is copied out because paddedBitmap is cleared next and reused
                // for the frame layer.
                bitmap = paddedBitmap.copy(Bitmap.Config.ARGB_8888, false)
                if (imageView.isLampOn) {
                    drawShadowBitmap(imageView, canvas, matrix, paddedBitmap, maxShadowSize, bitmapWidth, rotationDegrees)
                }
                // Clears the canvas to fully transparent and resets its matrix to identity before
                // the frame is drawn.
                canvasBitmap.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                canvasBitmap.matrix = Matrix()
                val frameDrawable = imageView.borderDrawable
                frameDrawable.alpha = data.viewAlpha
                // The template outline takes the frame's color and stroke width and is drawn into
                // the same 7%–93% region as the mask.
                template.brush.setOutlineConfig(frameDrawable.color, frameDrawable.strokeWidth.toInt(), false, true)
                canvasBitmap.drawPicture(
                    template.brush.createPicture(),
                    Rect(
                        (paddedBitmap.width * PICTURE_OUT_PADDING_PERCENT).toInt(),
                        (paddedBitmap.height * PICTURE_OUT_PADDING_PERCENT).toInt(),
                        (paddedBitmap.width * PADDING_END_PERCENT).toInt(),
                        (paddedBitmap.height * PADDING_END_PERCENT).toInt(),
                    ),
                )
                // A flipped, non-solid frame also draws its border with SRC_IN, scaled so its full
                // rect spans the padded width. SRC_IN keeps that border only where the outline
                // already has pixels.
                if (frameDrawable.isFlipped && !frameDrawable.isSolid) {
                    val frameScaleFactor = paddedBitmap.width / frameDrawable.fullRect.width()
                    val restoreCount = canvasBitmap.save()
                    canvasBitmap.scale(frameScaleFactor, frameScaleFactor, 0F, 0F)
                    try {
                        frameDrawable.drawBorder(canvasBitmap, PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
                    } finally {
                        canvasBitmap.restoreToCount(restoreCount)
                    }
                }
                // This shadow is cast from the frame layer now held in paddedBitmap.
                if (imageView.isLampOn) {
                    drawShadowBitmap(imageView, canvas, matrix, paddedBitmap, maxShadowSize, bitmapWidth, rotationDegrees)
                }
                paint.alpha = data.viewAlpha
                // The masked photo is drawn first, then the frame over it, both through the same
                // matrix and alpha.
                canvas.drawBitmap(bitmap!!, matrix, paint)
                canvas.drawBitmap(paddedBitmap, matrix, paint)
            }
        } finally {
            // All three temporaries are freed on every exit, including the early return and
            // exceptions.
            HackBitmapFactory.free(bm)
            HackBitmapFactory.free(paddedBitmap)
            HackBitmapFactory.free(bitmap)
        }
    }

    /**
     * Uses the smaller of the two layout-to-canvas ratios, e.g. a 1080x1440 layout on a 2160x2880
     * canvas gives 2. The border rect always covers the whole canvas.
     */
    private fun drawBorder(canvas: Canvas, borderDrawable: BorderDrawable) {
        val scaleX = canvas.width / layout.width.toFloat()
        val scaleY = canvas.height / layout.height.toFloat()
        val scale = minOf(scaleX, scaleY)
        val borderRect = RectF(0F, 0F, canvas.width.toFloat(), canvas.height.toFloat())
        borderDrawable.setScaleX(scale)
        borderDrawable.setBorderRect(borderRect)
        borderDrawable.draw(canvas)
    }

    /**
     * Offsets are picked by rotation: 90 gives (-y, x), 180 gives (-x, y), 270 gives (y, x) and
     * anything else gives (x, y), with x and y being the shadow ratios times scale. The image is
     * padded by 20% of bitmapWidth on each side, e.g. 1000 adds 200 per side, so the blur can
     * spread without clipping.
     */
    private fun drawShadowBitmap(view: ImageDraggableView, canvas: Canvas, matrix: Matrix, bm: Bitmap, scale: Float, bitmapWidth: Int, rotationDegrees: Int) {
        val shadowDx = when (rotationDegrees) {
            90 -> -scale * view.shadowYRatio
            180 -> -scale * view.shadowXRatio
            270 -> scale * view.shadowYRatio
            else -> scale * view.shadowXRatio
        }
        val shadowDy = when (rotationDegrees) {
            90 -> scale * view.shadowXRatio
            180 -> scale * view.shadowYRatio
            270 -> scale * view.shadowXRatio
            else -> scale * view.shadowYRatio
        }
        var bitmapToDraw: Bitmap? = null
        var workingBitmap: Bitmap? = null
        try {
            val padding = (2 * (bitmapWidth * COMPONENT_PADDING)).toInt()
            workingBitmap = Bitmap.createBitmap(bm.width + padding, bm.height + padding, Bitmap.Config.ARGB_8888)
            val canvasBitmap = Canvas(workingBitmap)
            canvasBitmap.translate(bitmapWidth * COMPONENT_PADDING, bitmapWidth * COMPONENT_PADDING)
            canvasBitmap.drawBitmap(bm, 0F, 0F, null)
            // SRC_ATOP paints black only over existing pixels, turning the image into a solid
            // silhouette that keeps its alpha.
            canvasBitmap.drawColor(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
            bitmapToDraw = BlurAlgorithm.blur(workingBitmap, view.shadowSize)
            val viewMatrix = Matrix(matrix)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            // Combines the two alphas, e.g. viewAlpha 200 and shadowAlpha 128 give 100.
            paint.alpha = view.viewAlpha * view.shadowAlpha / 255
            canvas.save()
            // Setting canvas.matrix replaces the canvas's current transform rather than adding to
            // it. restore below brings the old one back.
            canvas.matrix = viewMatrix
            canvas.translate(shadowDx, shadowDy)
            // Drawn at minus the padding so the blurred silhouette lines up with the unpadded
            // image.
            canvas.drawBitmap(bitmapToDraw!!, -COMPONENT_PADDING * bitmapWidth, -COMPONENT_PADDING * bitmapWidth, paint)
            canvas.restore()
        } finally {
            HackBitmapFactory.free(bitmapToDraw)
            HackBitmapFactory.free(workingBitmap)
        }
    }

    /**
     * Builds the output matrix as view matrix, then image matrix, then the layout-to-output scale.
     * The scale and skew entries are then multiplied by the view bitmap's size divided by the
     * decoded width, so a matrix built for the on-screen bitmap fits the newly decoded one. For
     * example, an 800 px view bitmap and a 1600 px decode give 0.5. Masked images use the view
     * bitmap's shorter side. Returns identity when the view has no bitmap.
     */
    @Suppress("DEPRECATION")
    private fun computeViewMatrix(view: ImageDraggableView, imgWidth: Int, scale: Float, isBackground: Boolean, isEmptyMask: Boolean): Matrix {
        val bitmap = view.bitmap ?: return Matrix()
        val imgScaleFactor = (if (isBackground || isEmptyMask) bitmap.width else bitmap.width.coerceAtMost(bitmap.height)) / imgWidth.toFloat()
        val values = FloatArray(9)

        val imageMatrix = Matrix(view.matrix)
        imageMatrix.preConcat(view.imageMatrix)
        imageMatrix.postScale(scale, scale)

        imageMatrix.getValues(values)
        // Indices 0, 1, 3 and 4 are the scale and skew entries of android.graphics.Matrix. The
        // translations at 2 and 5 are left alone, so the position is kept.
        values[0] *= imgScaleFactor
        values[4] *= imgScaleFactor
        values[1] *= imgScaleFactor
        values[3] *= imgScaleFactor

        if (!isBackground) {
            // Shifts non-background images by the cornerInset diagonal along rotation + 45°, e.g.
            // inset 20, scale 2, scaleX 1 and rotation 0 give about 56.6, or +40 in both x and y.
            val additionalTranslate = (Math.hypot(ImageDraggableView.cornerInset.toDouble(), ImageDraggableView.cornerInset.toDouble()) * scale * view.scaleX).toFloat()
            values[2] += (additionalTranslate * cos(Math.PI * (view.rotation + 45F) / 180)).toFloat()
            values[5] += (additionalTranslate * sin(Math.PI * (view.rotation + 45F) / 180)).toFloat()
        }
        imageMatrix.setValues(values)
        return imageMatrix
    }

    /**
     * Draws the view's prepared shadow bitmap in layout coordinates. It does nothing when the view
     * is locked, its lamp is off, its mask is active, or its shadow bitmap is missing or recycled.
     * It uses the same corner shift as computeViewMatrix but without the output scale, and the
     * same rotation table as drawShadowBitmap, keyed by exifAngle.
     */
    fun drawViewShadow(canvas: Canvas, view: ImageDraggableView) {
        if (view.isLocked || !view.isLampOn || view.maskActive) return
        val bitmapShadow = view.shadowBmp ?: return
        if (bitmapShadow.isRecycled) return
        val matrix = Matrix(view.matrix)
        matrix.preConcat(view.imageMatrix)
        val values = FloatArray(9)
        matrix.getValues(values)
        val additionalTranslate = Math.hypot(ImageDraggableView.cornerInset.toDouble(), ImageDraggableView.cornerInset.toDouble()).toFloat()
        values[2] += (additionalTranslate * cos(Math.PI * (view.rotation + 45F) / 180) * view.scaleX).toFloat()
        values[5] += (additionalTranslate * sin(Math.PI * (view.rotation + 45F) / 180) * view.scaleX).toFloat()
        matrix.setValues(values)
        val shadowDx = when (view.exifAngle) {
            90 -> -additionalTranslate * view.shadowYRatio
            180 -> -additionalTranslate * view.shadowXRatio
            270 -> additionalTranslate * view.shadowYRatio
            else -> additionalTranslate * view.shadowXRatio
        }
        val shadowDy = when (view.exifAngle) {
            90 -> additionalTranslate * view.shadowXRatio
            180 -> additionalTranslate * view.shadowYRatio
            270 -> additionalTranslate * view.shadowXRatio
            else -> additionalTranslate * view.shadowYRatio
        }
        canvas.save()
        canvas.matrix = matrix
        canvas.translate(shadowDx, shadowDy)
        // The negative maxShadow offset matches the margin the shadow bitmap carries around the
        // image.
        canvas.drawBitmap(bitmapShadow, -view.maxShadow.toFloat(), -view.maxShadow.toFloat(), view.shadowPaint)
        canvas.restore()
    }

    /**
     * The padding constants are fractions of a bitmap side. 0.07 to 0.93 leaves an inner region of
     * 86%.
     */
    companion object {
        private const val COMPONENT_PADDING = 0.2f
        private const val SCALE_FACTOR = .75F
        private const val MASK_OUT_PADDING_PERCENT = 0.07f
        private const val PICTURE_OUT_PADDING_PERCENT = 0.07f
        private const val PADDING_END_PERCENT = 0.93f
        private const val EMPTY_MASK_ID = -2

        /**
         * Получение рамки вокруг ненулевых данных на Bitmap
         */
        fun getNonEmptyBounds(bm: Bitmap): Rect {
            // Every pixel is scanned, and any non-zero ARGB value counts, even a fully transparent
            // colored one. right and bottom are the largest matching indices, e.g. a single pixel
            // at (1,2) gives Rect(1, 2, 1, 2).
            val pixels = IntArray(bm.width * bm.height)
            bm.getPixels(pixels, 0, bm.width, 0, 0, bm.width, bm.height)
            var left = bm.width
            var top = bm.height
            var right = 0
            var bottom = 0
            for (i in pixels.indices) {
                if (pixels[i] != 0) {
                    val x = i % bm.width
                    val y = i / bm.width
                    left = minOf(x, left)
                    right = maxOf(x, right)
                    top = minOf(y, top)
                    bottom = maxOf(y, bottom)
                }
            }
            // left can only exceed right when no pixel matched, so a fully empty bitmap returns
            // its full bounds.
            if (left > right) {
                left = 0
                right = bm.width
            }
            if (top > bottom) {
                top = 0
                bottom = bm.height
            }
            return Rect(left, top, right, bottom)
        }
    }
}
