/*
 * Renders each poster page on a background thread: start3 spawns the thread, run draws every page
 * into a white bitmap and saves it to a file. drawCookies sends each layer cookie, in list order,
 * to a draw method for backgrounds, photos, SVG fills, stickers, text or watermarks. Layer
 * geometry is stored as fractions of the page and scaled by width and height here. The first
 * failure deletes every file saved so far and reports only the error, while a full pass delivers
 * the saved paths in page order.
 */
package com.ixlevia.telmelix.algorithm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.ColorUtils
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.OrientationUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.cookie.FillType
import com.ixlevia.posters.data.cookie.PageCookies
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.ui.layer.WatermarkLayer
import app.listeners.PhotoImportListener
import logging.Logger2
import app.overlay.StickerRenderer
import svg.MaskLoader
import svg.SvgDocument
import kotlin.math.max
import kotlin.math.min

/**
 * Renders every page described by [PageCookies] and saves each one to a file.
 */
class PosterPageExporter(
    private val pageCookies: List<PageCookies>,
    private val width: Int,
    private val height: Int,
    private val callback: PhotoImportListener?
) : Runnable, PhotoImportListener {

    /**
     * Shared by the draw methods, so each one that sets a shader or colour puts it back before
     * returning.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Replaced by each renderPage call and read by run straight after it.
     */
    private var resultPath: PhotoPath = PhotoPath.create("", "")
    /**
     * Files saved in this run, which are delivered on success and deleted if a later page fails.
     */
    private val createdPaths = mutableListOf<PhotoPath>()
    /**
     * Reused by several draw steps, and each use resets it first.
     */
    private val matrix = Matrix()

    private fun drawBackground(canvas: Canvas, cookie: BackgroundCookie) {
        val textureId = cookie.textureId
        val dstRectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // A texture id of -1 means no texture, and the page is filled with the cookie's solid
        // colour instead.
        if (textureId != -1) {
            val srcRect = RectF(
                cookie.srcRectF.left * width,
                cookie.srcRectF.top * height,
                cookie.srcRectF.right * width,
                cookie.srcRectF.bottom * height
            )

            var shader: BitmapShader? = null
            var bmp: Bitmap? = null
            var rot = 0
            var exported = false
            if (TextureRepository.isCustomId(textureId)
                || TextureRepository.isSourceId(textureId)
                || TextureRepository.isInPackRange(textureId)
            ) {
                // Photo-like textures are limited to photoSideRatio of the longer page side, for
                // example 0.5 on a 1200x800 page gives a 600 px limit.
                val maxSize = (cookie.photoSideRatio * max(width, height)).toInt()
                if (TextureRepository.isCustomId(textureId)) {
                    val texturePhotoPath = TextureRepository.getInstance().getTexture(textureId)
                    val orientationInfo = OrientationUtils.getImageInfo(texturePhotoPath.photoPath)
                    rot = orientationInfo.angle
                    exported = orientationInfo.isSwapSides
                    bmp = BitmapLoader.loadScaledBitmap(texturePhotoPath.photoPath, maxSize)
                } else {
                    bmp = TextureRepository.getInstance().getBitmap(textureId, width, height)
                    // The original bitmap is kept unless scaling returned a different one.
                    val exportedBmp = bmp?.let { BitmapLoader.scaleToSize(it, maxSize) }
                    if (bmp != null && exportedBmp != bmp) {
                        bmp = exportedBmp
                    }
                }
            } else {
                val shaderBitmap = TextureRepository.getInstance().getBitmap(textureId, width, height)
                shader = BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                paint.shader = shader
                matrix.reset()
                // Both axes are scaled by width, so the tiles keep their aspect ratio on any page
                // shape.
                matrix.preScale(cookie.shaderScale * width, cookie.shaderScale * width)
                matrix.postTranslate(cookie.shaderOffsetX * width, cookie.shaderOffsetY * height)
                paint.shader.setLocalMatrix(matrix)
            }
            if (bmp != null) {
                val finalDstRect = RectF()
                // With swapped sides the target keeps its centre but exchanges width and height:
                // on a 1000x500 page it becomes 250, -250, 750, 750, which after a 90 degree turn
                // covers the page.
                if (exported) {
                    finalDstRect.left = dstRectF.centerX() - dstRectF.height() / 2
                    finalDstRect.top = dstRectF.centerY() - dstRectF.width() / 2
                    finalDstRect.right = dstRectF.centerX() + dstRectF.height() / 2
                    finalDstRect.bottom = dstRectF.centerY() + dstRectF.width() / 2
                } else {
                    finalDstRect.set(dstRectF)
                }

                // srcRect is in page pixels scaled from the cookie's fractions and is used
                // directly as the crop rectangle on the bitmap.
                srcRect.run { Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()) }.let {
                    canvas.save()
                    if (rot != 0) {
                        canvas.rotate(rot.toFloat(), dstRectF.centerX(), dstRectF.centerY())
                    }
                    canvas.drawBitmap(bmp, it, finalDstRect, paint)
                    canvas.restore()
                    // Clears any shader so later layers that share this paint are drawn without
                    // it.
                    paint.shader = null
                }
            } else if (shader != null) {
                canvas.drawRect(dstRectF, paint)
                paint.shader = null
            }
        } else {
            val oldColor = paint.color
            val oldStyle = paint.style
            paint.color = cookie.color
            // The colour's alpha is applied separately, and after drawing the alpha is set to 255
            // rather than kept from the old colour.
            paint.alpha = Color.alpha(cookie.color)
            paint.style = Paint.Style.FILL
            canvas.drawRect(dstRectF, paint)
            paint.color = oldColor
            paint.alpha = 255
            paint.style = oldStyle
        }
    }

    private fun drawSvg(canvas: Canvas, cookies: SvgCookies) {
        StickerRenderer.drawSticker(canvas, cookies)
    }

    private fun drawSvgFile(context: Context, canvas: Canvas, cookies: SvgCookies) {
        // A mask that fails to load draws nothing.
        val svg = MaskLoader.load(context, cookies.filePath)

        if (svg != null) {
            val brush = svg.root
            val paint = brush!!.layers!![0]!!.paint
            val alpha = Color.alpha(paint!!.color)
            // The recoloured picture keeps the alpha of the SVG's first layer paint and takes only
            // the RGB of the cookie's new colour, scaled to fill the whole page.
            val newColor = ColorUtils.setAlphaComponent(cookies.newColor, alpha)
            val svgPicture = svg.createPicture(newColor, cookies.alpha)
            canvas.drawPicture(svgPicture, Rect(0, 0, width, height))
        }
    }

    private fun drawPhoto(context: Context, canvas: Canvas, cookie: PhotoCookie) {
        val maskPath: Path?
        val srcRect = RectF(
            cookie.srcRectF.left * width,
            cookie.srcRectF.top * height,
            cookie.srcRectF.right * width,
            cookie.srcRectF.bottom * height
        )
        var exported = false
        // Masked or non-free photos load at photoSideRatio of the longer page side, while free
        // photos without a mask load at the full longer side.
        val maxSize = if (cookie.maskName.isNotEmpty() || !cookie.freePhoto) {
            (cookie.photoSideRatio * max(width, height)).toInt()
        } else {
            max(width, height)
        }
        // A non-empty uri wins over the path and name pair.
        val photoPath =
            if (cookie.uri.isEmpty()) PhotoPath.create(cookie.path + cookie.name) else PhotoPath.create(
                "",
                cookie.uri
            )
        var rot = 0
        val isCached = PSApplication.isCached(photoPath)
        // The shared cache is passed only when it already holds this photo, and a bitmap that
        // fails to load leaves the layer undrawn.
        val bitmap = BitmapLoader.loadBitmap(photoPath, if (isCached) PSApplication.getCache() else null, maxSize)
        if (bitmap != null) {
            val orientationInfo = OrientationUtils.getImageInfo(photoPath)
            if (orientationInfo != null) {
                rot = orientationInfo.angle
                exported = orientationInfo.isSwapSides
            }
            if (cookie.maskName.isEmpty() && !cookie.freePhoto) {
                // If the bitmap is smaller than the page by fewer than 5 px on one side, the crop
                // shrinks about its centre by the smaller ratio: a 997x800 bitmap on a 1000x800
                // page gives 0.997.
                if (width > bitmap.width && width - bitmap.width < 5 || height > bitmap.height && height - bitmap.height < 5) {
                    val scale =
                        min(bitmap.width.toFloat() / width, bitmap.height.toFloat() / height)
                    matrix.reset()
                    matrix.preScale(scale, scale, srcRect.centerX(), srcRect.centerY())
                    matrix.mapRect(srcRect)
                }
            }

            canvas.save()
            // A free photo without a mask uses srcRect as its on-page target, rotated by the
            // cookie angle plus the file's orientation.
            if (cookie.maskName.isEmpty() && cookie.freePhoto) {
                canvas.rotate(cookie.rotateAngle + rot, srcRect.centerX(), srcRect.centerY())
                canvas.drawBitmap(bitmap, null, srcRect, paint)
            } else {
                val absMaskPath = RectF()
                val dstRectF = RectF()
                val center = PointF()
                var autoAngle = 0f
                var svg: SvgDocument? = null
                if (cookie.maskName.isNotEmpty()) {
                    svg = MaskLoader.load(context, cookie.path + cookie.maskName)
                }
                if (svg != null) {
                    autoAngle = MaskLoader.getRotationAngle(svg)
                    maskPath = MaskLoader.createPath(svg, width, height)
                    maskPath.computeBounds(absMaskPath, true)
                    val m = Matrix()
                    // The bounds come from the mask turned by its own angle and enlarged by 1
                    // percent, and center keeps the centre of the untransformed mask for the later
                    // counter-rotation.
                    m.postRotate(autoAngle, absMaskPath.centerX(), absMaskPath.centerY())
                    m.postScale(1.01f, 1.01f, absMaskPath.centerX(), absMaskPath.centerY())
                    center.x = absMaskPath.centerX()
                    center.y = absMaskPath.centerY()

                    val tmpPath = Path(maskPath)
                    tmpPath.transform(m)
                    tmpPath.computeBounds(absMaskPath, true)
                } else {
                    maskPath = null
                }

                // With no usable mask the target is the whole page.
                if (absMaskPath.isEmpty) {
                    // if there is no mask and no free mode
                    absMaskPath.set(0f, 0f, width.toFloat(), height.toFloat())
                }
                if (exported) {
                    dstRectF.left = absMaskPath.centerX() - absMaskPath.height() / 2
                    dstRectF.top = absMaskPath.centerY() - absMaskPath.width() / 2
                    dstRectF.right = absMaskPath.centerX() + absMaskPath.height() / 2
                    dstRectF.bottom = absMaskPath.centerY() + absMaskPath.width() / 2
                } else {
                    dstRectF.set(absMaskPath)
                }
                // The crop is reset to the full bitmap along any axis where it is wider or taller
                // than the bitmap.
                val srcRectInt =
                    srcRect.run { Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt()) }.apply {
                        if (width() > bitmap.width) {
                            left = 0
                            right = bitmap.width
                        }
                        if (height() > bitmap.height) {
                            top = 0
                            bottom = bitmap.height
                        }
                    }
                if (maskPath != null) {
                    val m = Matrix()
                    // The photo is scaled uniformly to fit the target's width when the bitmap is
                    // relatively narrower than the target, and to fit its height otherwise. It is
                    // then placed at the target, turned by the cookie and orientation angles and
                    // turned back by the mask angle.
                    if (bitmap.width.toFloat() / bitmap.height < dstRectF.width() / dstRectF.height()) {
                        m.postTranslate(-srcRect.left, -srcRect.top)
                        m.postScale(dstRectF.width() / srcRect.width(), dstRectF.width() / srcRect.width())
                    } else {
                        m.postTranslate(-srcRect.left, -srcRect.top)
                        m.postScale(dstRectF.height() / srcRect.height(), dstRectF.height() / srcRect.height())
                    }
                    m.postTranslate(dstRectF.left, dstRectF.top)
                    m.postRotate(cookie.rotateAngle + rot, absMaskPath.centerX(), absMaskPath.centerY())
                    m.postRotate(-autoAngle, center.x, center.y)
                    val bmpPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    bmpPaint.shader =
                        BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    bmpPaint.shader.setLocalMatrix(m)
                    // Filling the mask path with the photo shader shows the photo only inside the
                    // mask shape.
                    canvas.drawPath(maskPath, bmpPaint)
                } else {
                    canvas.rotate(
                        cookie.rotateAngle + rot,
                        absMaskPath.centerX(),
                        absMaskPath.centerY()
                    )
                    canvas.drawBitmap(bitmap, srcRectInt, dstRectF, paint)
                }
            }
            canvas.restore()
        }
    }

    private fun drawWatermark(context: Context, canvas: Canvas, cookie: WatermarkCookie) {
        // The watermark style is built from the cookie with an empty name, and the stored page
        // size is passed so the layer can scale to this render size.
        val watermarkCase = StyleWatermark(
            id = cookie.id,
            path = cookie.logo,
            name = "",
            text = cookie.text,
            alpha = cookie.textAlpha,
            textColor = cookie.textColor,
            scale = cookie.scale
        )
        WatermarkLayer(context, watermarkCase, width, height, cookie.pageWidth, cookie.pageHeight).draw(canvas)
    }

    private fun renderPage(pageCookie: PageCookies) {
        val bpm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawCookies(bpm, pageCookie)
        // The second argument is passed as null, and the returned path becomes resultPath.
        resultPath = FileIOTools.save2file(bpm, null)
    }

    private fun drawCookies(bpm: Bitmap, pageCookie: PageCookies) {
        // White fill so transparent parts of the page come out white in the saved file.
        bpm.eraseColor(Color.WHITE)
        val packPath = PSApplication.getInstance()
        val canvas = Canvas(bpm)
        for (layerCookie in pageCookie.layerCookies) {
            when (layerCookie) {
                is FillCookie -> {
                    val fillType = FillType.values()
                    // fillType indexes FillType.values(), so a value outside that range throws and
                    // run aborts the export.
                    when (fillType[layerCookie.fillType]) {
                        FillType.SVG -> {
                            val svgCookie = layerCookie.svgCookie
                            drawSvgFile(packPath!!, canvas, svgCookie!!)
                        }
                        else -> {
                            val photoCookie = layerCookie.photoCookie
                            drawPhoto(packPath!!, canvas, photoCookie!!)
                        }
                    }
                }

                is PhotoCookie -> drawPhoto(packPath!!, canvas, layerCookie)
                is SvgCookies -> drawSvg(canvas, layerCookie)
                is TextCookie -> {
                    // The save and restore keep the text renderer's canvas changes from reaching
                    // later layers.
                    canvas.save()
                    val textRenderer = TextRenderer(null, null, width, height, layerCookie)
                    textRenderer.drawText(canvas)
                    canvas.restore()
                }

                is WatermarkCookie -> drawWatermark(packPath!!, canvas, layerCookie)
                is BackgroundCookie -> drawBackground(canvas, layerCookie)
            }
        }
    }

    fun start3() {
        // All rendering, file writes and callbacks happen on this new thread, not on the caller's.
        Thread(this).start()
    }

    override fun run() {
        for (pageCookie in pageCookies) {
            try {
                renderPage(pageCookie)
                // Pages whose save returned an empty path are skipped without failing the run.
                if (!resultPath.isEmpty) {
                    createdPaths += resultPath
                }
            } catch (t: Throwable) {
                // Removes every page file saved so far before telling the callback, and the return
                // stops the remaining pages.
                onImportError(t)
                Logger2.e(t)
                return
            }
        }
        // The callback gets no call at all when no page produced a path.
        if (createdPaths.isNotEmpty()) {
            onPhotosSelected(createdPaths)
        }
    }

    override fun onPhotosSelected(pathList: List<PhotoPath?>) {
        callback?.onPhotosSelected(pathList)
    }

    override fun onImportError(ex: Throwable, title: String?, isPrepare: Boolean) {
        val context = AppCore.getAppContext()
        createdPaths.forEach {
            FileIOTools.removeFile(context, it)
        }
        createdPaths.clear()
        callback?.onImportError(ex)
    }
}
