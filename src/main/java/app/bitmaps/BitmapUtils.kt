/*
 * Bitmap extension helpers for a fixed brightness change through FloatArrayMaskAlgorithm, for
 * cover-cropping and longest-side scaling, and for encoding to byte arrays. Both scaling helpers
 * use one uniform factor for width and height, so the aspect ratio is kept. compressToJpeg is a
 * JPEG shortcut over compressToBytes.
 */
package app.bitmaps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.ixlevia.telmelix.algorithm.FloatArrayMaskAlgorithm
import com.ixlevia.telmelix.utils.BitmapUtils
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * Runs the mask algorithm on the pixel array with the same -25 value in all three entries and a
 * null final argument. It then builds a new ARGB_8888 bitmap from that array after run.
 */
fun Bitmap.adjustBrightness(): Bitmap {
    val pixels = BitmapUtils.getPixelArray(this)

    val percent = -25f
    FloatArrayMaskAlgorithm(
        pixels,
        width,
        height,
        floatArrayOf(percent, percent, percent),
        null,
    ).run()

    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}

/**
 * Takes the larger of the two ratios so the target is fully covered, then centers the overflow.
 * For example, 200x100 into 100x100 gives scale 1.0 and an x offset of (100 - 200) / 2 = -50, so
 * 50 px are cut from each side.
 */
fun Bitmap.scaleToCover(width: Int, height: Int): Bitmap {
    val matrix = Matrix()
    val scale = maxOf(width.toFloat() / this.width, height.toFloat() / this.height)
    matrix.postScale(scale, scale)
    matrix.postTranslate(
        (width - this.width * scale) / 2f,
        (height - this.height * scale) / 2f,
    )
    val canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(canvasBitmap)
    canvas.drawBitmap(this, matrix, null)
    return canvasBitmap
}

/**
 * Scales so the longer side becomes maxSide: 4000x3000 with maxSide 1000 gives factor 0.25 and
 * 1000x750. Without allowScaleUp, 500x400 would compute 1000x800, which exceeds the original, so
 * it stays 500x400. toInt truncates fractional sizes.
 */
fun Bitmap.scaleToMaxSide(maxSide: Int, allowScaleUp: Boolean = false): Bitmap {
    require(maxSide > 0) { "maxSide must be greater than 0" }
    val scaleFactor = maxSide / max(width, height).toFloat()
    val newWidth = (width * scaleFactor).toInt()
    val newHeight = (height * scaleFactor).toInt()
    val (finalWidth, finalHeight) = if (allowScaleUp) {
        newWidth to newHeight
    } else if (newWidth <= width && newHeight <= height) {
        newWidth to newHeight
    } else {
        width to height
    }
    return Bitmap.createScaledBitmap(this, finalWidth, finalHeight, true)
}

/**
 * quality goes straight to Bitmap.compress, which uses the 0 to 100 range for lossy formats such
 * as JPEG.
 */
fun Bitmap.compressToBytes(format: Bitmap.CompressFormat, quality: Int): ByteArray {
    return ByteArrayOutputStream().apply {
        compress(format, quality, this)
    }.toByteArray()
}

fun Bitmap.compressToJpeg(quality: Int): ByteArray {
    return compressToBytes(Bitmap.CompressFormat.JPEG, quality)
}
