package com.ixlevia.telmelix.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest
import kotlin.math.abs

/**
 * Crops the black bars off the left and right sides of a Youtube video thumbnail
 */
class YoutubeThumbnailCrop : BitmapTransformation() {

    /**
     * This id is the disk cache key, so changing it invalidates previously cached transformed
     * thumbnails.
     */
    private val transformId = "YoutubeThumbnailCropTransform"
    private val transformIdBytes = transformId.toByteArray(Charset.forName("UTF-8"))

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(transformIdBytes)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        /*
         * Scan the middle row from both sides for the first non-black pixel.
         * The bars are cropped only when there is a left bar and both sides are nearly equal.
         */

        val leftCrop = (0 until toTransform.width).firstOrNull { x ->
            toTransform.getPixel(x, toTransform.height/2) != Color.BLACK
        } ?: 0
        // rightCrop counts the black columns on the right: width 480 with the last non-black pixel
        // at x=419 gives 60. An all-black middle row leaves the bitmap uncropped.
        val rightCrop = toTransform.width - 1 - ((toTransform.width-1 downTo 0).firstOrNull { x ->
            toTransform.getPixel(x, toTransform.height/2) != Color.BLACK
        } ?: (toTransform.width - 1))

        // The bars may differ by at most 4 px. With left 60 and right 62, the result is width-122
        // wide.
        if (leftCrop != 0 && abs(leftCrop - rightCrop) < 5) {
            return Bitmap.createBitmap(
                toTransform,
                leftCrop,
                0,
                toTransform.width - leftCrop - rightCrop,
                toTransform.height
            )
        }
        return toTransform
    }

    /**
     * All instances are equal and hash alike, matching the fixed cache key.
     */
    override fun equals(other: Any?): Boolean = other is YoutubeThumbnailCrop

    override fun hashCode(): Int = transformId.hashCode()
}
