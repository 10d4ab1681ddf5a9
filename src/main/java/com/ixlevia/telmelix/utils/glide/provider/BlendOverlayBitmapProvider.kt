/*
 * Builds square blend-mode preview thumbnails from two bitmaps cached in the shared instance.
 * prepareBackground fills background with a center-cropped copy of the session2 photo and also
 * copies it into overlay. loadOverlay can then replace overlay with a decoded, EXIF-rotated image,
 * so it has to run after prepareBackground for its image to be kept. provide blends overlay over
 * background using the mode picked by the model id, and clearBitmaps drops both bitmaps.
 */
package com.ixlevia.telmelix.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.BlendPorterDuff
import com.ixlevia.telmelix.utils.ExifUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.packs.PackKey
import app.model.MiniatureModelBeta
import kotlin.math.min

class BlendOverlayBitmapProvider : BitmapProvider<MiniatureModelBeta> {
    private var background: Bitmap? = null
    private var overlay: Bitmap? = null

    /**
     * Edge length in pixels of every bitmap this class creates; provide, loadOverlay and
     * prepareBackground all work at this size.
     */
    private val size = AppCore.getDimenSmall()

    fun clearBitmaps() {
        background = null
        overlay = null
    }

    override fun provide(model: MiniatureModelBeta): Bitmap {
        val paint = Paint(3)

        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // With nothing prepared, background and overlay are null and the result stays a fully
        // transparent square.
        background?.let {
            canvas.drawBitmap(it, 0f, 0f, paint)
        }
        val id = model.id

        val xfermode = BlendPorterDuff.toXfermode(id)

        // For MULTIPLY the background is painted a second time in its own layer, so it lies on the
        // canvas twice before the overlay is blended on.
        if (BlendPorterDuff.toPorterDuffMode(id) == PorterDuff.Mode.MULTIPLY) {
            background?.let {
                canvas.saveLayer(0f, 0f, size.toFloat(), size.toFloat(), null)
                canvas.drawBitmap(it, 0f, 0f, paint)
                canvas.restore()
            }
        }

        // Ids with no xfermode get plain drawing at alpha 128, about half opacity, instead of a
        // blend.
        if (xfermode == null) {
            paint.alpha = 128
        }

        paint.xfermode = xfermode

        overlay?.let {
            canvas.drawBitmap(it, 0f, 0f, paint)
        }

        return result
    }

    fun loadOverlay(path: PhotoPath?, packKey: PackKey?) {
        // A null path leaves any existing overlay untouched.
        path ?: return
        overlay = BitmapLoader.decodeFittedBitmap(path, -1, size, size, false, null, packKey)
        val degrees = ExifUtils.getRotationDegrees(path)
        if (degrees != 0) {
            overlay = BitmapUtils.rotateBitmap(overlay, degrees)
        }
    }

    fun prepareBackground() {
        val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        val config = Bitmap.Config.ARGB_8888
        val bitmapToDraw = Bitmap.createBitmap(size, size, config)
        val canvas = Canvas(bitmapToDraw)

        PhotoHolderManager.getInstance().session2.bitmap?.let { bitmap ->
            val widthRatio = bitmap.width.toFloat() / bitmapToDraw.width
            val heightRatio = bitmap.height.toFloat() / bitmapToDraw.height

            val minRatio = min(widthRatio, heightRatio)
            val scale = 1f / minRatio
            canvas.scale(scale, scale)

            canvas.drawBitmap(
                bitmap,
                (bitmapToDraw.width * minRatio - bitmap.width) / 2,
                (bitmapToDraw.height * minRatio - bitmap.height) / 2,
                bitmapPaint
            )

        }
        background = bitmapToDraw

        val bitmapToDraw1 = Bitmap.createBitmap(size, size, config)
        Canvas(bitmapToDraw1).drawBitmap(background!!, 0f, 0f, bitmapPaint)

        overlay = bitmapToDraw1
    }

    companion object {
        @JvmStatic
        val instance = BlendOverlayBitmapProvider()
    }
}
