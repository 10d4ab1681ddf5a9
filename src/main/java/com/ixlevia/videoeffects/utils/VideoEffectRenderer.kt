/*
 * Renders video effect packs onto frames. The class works on a raw ARGB array and hands the result
 * to a PixelTaskListener. The companion offers the same dimming for a Bitmap, draws a pack's image
 * onto a Bitmap at the cookie's offset and scale, and measures the length of a pack's clip. For
 * mask packs, the decoded image is split into halves, and the right half becomes the alpha of the
 * left half before drawing. The companion methods that load a pack catch any exception, log it,
 * and then either stop or return 0.
 */
package com.ixlevia.videoeffects.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import com.ixlevia.telmelix.algorithm.EffectAlgorithm
import com.ixlevia.telmelix.algorithm.ImagePixelTask
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.algorithm.PixelTaskListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.packs.PackInputStream
import com.ixlevia.posters.utils.VideoMetadata
import com.ixlevia.telmelix.utils.packs.PackKey
import com.ixlevia.videoeffects.data.VideoEffectPackage
import com.ixlevia.videoeffects.data.VideoEffectPackageDescriptor
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie
import logging.Logger2
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * Applies the cookie's dimming to the source pixels and passes the result to [listener].
 *
 * @param argb source pixels
 * @param listener callback that receives the processed pixels.
 */
class VideoEffectRenderer(
    argb: IntArray,
    w: Int,
    h: Int,
    private val cookie: VideoEffectCookie,
    listener: PixelTaskListener?
) : ImagePixelTask(argb, listener, w, h) {

    /**
     * Dimming at or below zero skips the effect. The listener is called with sourcePixels in both
     * cases.
     */
    override fun run() {
        if (cookie.dimming > 0f) {
            EffectAlgorithm(sourcePixels, null, width, height, -888, floatArrayOf(cookie.dimming)).run()
        }
        listener?.onPixelsReady(sourcePixels, width, height)
    }

    companion object VideoEffectUtils {
        /**
         * Apply video effect on [original] bitmap.
         *
         * @param cookies - video effect cookie which contains editing state
         * @param original original bitmap
         */
        fun applyCookie(cookies: VideoEffectCookie, original: Bitmap) {
            try {
                // A pack that isn't a VideoEffectPackage fails this cast. That exception, like any
                // below, ends in the catch at the bottom, and nothing is drawn.
                val vep = AppCore.getPackManager<PackItem<*>, Any>().getPack(cookies.videoId) as VideoEffectPackage
                val path = PhotoPath.create(vep.filePath)
                val key = NDKBridge().getKey(vep.packId)
                val packKey = PackKey(key.toByteArray())
                // sizes holds the pack image's width and height. The bitmap is decoded at these
                // full sizes, before any halving.
                val sizes = BitmapLoader.getImageBoundsWithPack(path, 0, packKey)

                var bitmap: Bitmap? = BitmapLoader.decodeFittedBitmap(path, 0, sizes[0], sizes[1], false, null, packKey)
                // Mask packs hold the image and its mask side by side
                if (vep.descriptor!!.type == "mask") {
                    // From here on, sizes[0] is the width of one half, which matches the bitmap
                    // cropMaskHalf returns. So the source rect below is measured in half-image
                    // pixels.
                    sizes[0] /= 2
                }

                // ratio is the pack image's height over its width, and targetRatio is the frame's.
                // For example, a 400x600 half on a 1000x1000 frame gives 1.5 and 1.
                val ratio = sizes[1].toFloat() / sizes[0]
                val targetWidth = original.width
                val targetHeight = original.height
                val targetRatio = targetHeight.toFloat() / targetWidth

                if (bitmap != null) {
                    val pd = vep.descriptor!!
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    val pdMode = VideoEffectPackageDescriptor.toPorterDuffMode(pd.type)
                    paint.xfermode = PorterDuffXfermode(pdMode)

                    // The source rect is in pack-image pixels: the offsets are fractions of the
                    // frame, divided by scale and clamped to the image. With scale 1 and offsetX
                    // -0.5 on a 400-wide image, left is 200 and right is min(400, 600) = 400, so
                    // only the right half of the image is used.
                    val left = max(0, -(sizes[0] * cookies.offsetX / cookies.scale).toInt())
                    val top = max(0, -(sizes[1] / cookies.scale * targetRatio * cookies.offsetY).toInt())
                    val right = min(sizes[0], (sizes[0] / cookies.scale - sizes[0] * cookies.offsetX / cookies.scale).toInt())
                    val bottom = min(sizes[1], (sizes[1] / cookies.scale * targetRatio - sizes[1] / cookies.scale * targetRatio * cookies.offsetY).toInt())

                    // The destination rect is in frame pixels. For the same cookie on a 1000-wide
                    // frame, newLeft is max(0, -500) = 0 and newRight is min(1000, -500 + 1000) =
                    // 500, so the image's right half fills the frame's left half. Its height
                    // follows the image's ratio, not the frame's.
                    val newLeft = max(0, (cookies.offsetX * targetWidth).toInt())
                    val newTop = max(0, (cookies.offsetY * targetHeight).toInt())
                    val newRight = min(targetWidth, (cookies.offsetX * targetWidth).toInt() + (targetWidth * cookies.scale).toInt())
                    val newBottom = min(targetHeight, (targetHeight * cookies.offsetY).toInt() + (targetWidth * cookies.scale * ratio).toInt())

                    val canvas = Canvas(original)
                    // The crop happens after the rects are computed, and both rely on the halved
                    // sizes[0].
                    if (vep.descriptor!!.type == "mask") {
                        bitmap = cropMaskHalf(bitmap)
                    }
                    // Draws straight into original, using the Porter-Duff mode chosen from the
                    // descriptor type.
                    canvas.drawBitmap(bitmap, Rect(left, top, right, bottom), Rect(newLeft, newTop, newRight, newBottom), paint)
                }
            } catch (e: Exception) {
                Logger2.logThrowable(e)
            }
        }

        /**
         * The length of the effect's clip in milliseconds (0 when it can't be read): the clip is
         * copied out of its pack, as the exporter does, and measured.
         */
        fun clipDuration(videoId: Int): Long {
            var file: File? = null
            try {
                val vep = AppCore.getPackManager<PackItem<*>, Any>().getPack(videoId) as VideoEffectPackage
                file = File.createTempFile("effect", null, AppCore.getAppContext().cacheDir)
                // The full version reads the source without a key, so PackInputStream gets null.
                val key = if (!FeatureFlags.FULL_VERSION) PackKey(NDKBridge().getKey(videoId).toByteArray()) else null
                PackInputStream(FileIOTools.openStream(AppCore.getAppContext(), PhotoPath.create(vep.sourcePath)), key).use { input ->
                    FileOutputStream(file).use { input.copyTo(it) }
                }
                // The inner finally releases the retriever before the outer finally deletes the
                // temporary file, on success and on failure alike.
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(file.path)
                    return VideoMetadata.getDuration(mmr)
                } finally {
                    mmr.release()
                }
            } catch (e: Exception) {
                Logger2.logThrowable(e)
                return 0L
            } finally {
                file?.delete()
            }
        }

        /**
         * Applies the same dimming as run, but to a Bitmap: the pixels are read out, processed and
         * written back. At zero or below, bmp is left untouched.
         */
        fun applyDimming(bmp: Bitmap, dimming: Float) {
            if (dimming > 0f) {
                val pixels = BitmapUtils.getPixelArray(bmp)
                val task = EffectAlgorithm(pixels, null, bmp.width, bmp.height, -888, floatArrayOf(dimming))
                task.run()
                BitmapUtils.setBitmapPixels(pixels, bmp)
            }
        }

        // Uses the red channel of the right half as the alpha of the left half
        private fun cropMaskHalf(bitmap: Bitmap): Bitmap {
            // With an odd width, both halves are width / 2 wide, so the last column is left out.
            val rightPart = Bitmap.createBitmap(bitmap, bitmap.width / 2, 0, bitmap.width / 2, bitmap.height)
            val leftPart = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width / 2, bitmap.height)
            val croppedBitmap = Bitmap.createBitmap(bitmap.width / 2, bitmap.height, Bitmap.Config.ARGB_8888)

            // The rows set the output red, green and blue to 0 and take alpha from the source's
            // red, so drawing rightPart through this filter yields only an alpha mask.
            val matrix = ColorMatrix(floatArrayOf(
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                1f, 0f, 0f, 0f, 0f
            ))
            val filter = ColorMatrixColorFilter(matrix)
            val maskPaint = Paint()
            maskPaint.colorFilter = filter
            // DST_IN keeps the left half that is already drawn and scales its alpha by the mask's
            // alpha.
            maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            val canvas = Canvas(croppedBitmap)
            canvas.drawBitmap(leftPart, 0f, 0f, null)
            canvas.drawBitmap(rightPart, 0f, 0f, maskPaint)
            return croppedBitmap
        }
    }
}
