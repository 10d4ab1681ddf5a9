package app.glide.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.IntArrayPool
import com.ixlevia.telmelix.utils.PhotoHolderManager

object ThumbnailCache {
    /**
     * Only ever written under the object's lock.
     */
    @Volatile
    private var cachedBitmap: Bitmap? = null

    /**
     * Clears the cached thumbnail.
     */
    @JvmStatic
    fun clearCache() {
        // The old bitmap is not recycled. The next thumbnail read rebuilds it from the current
        // photo.
        synchronized(this) {
            cachedBitmap = null
        }
    }

    /**
     * Returns a thumbnail bitmap with fixed size (viewSize × viewSize).
     * The image is scaled so that the smaller dimension fills viewSize exactly,
     * then centered and cropped. No borders or paddings in the result.
     */
    private fun createThumbnail(originalBitmap: Bitmap?, viewSize: Int): Bitmap? {
        // A null result is not cached, so the next read tries again.
        if (originalBitmap == null) return null

        // Scale so that the smaller dimension equals viewSize and center the larger one
        val scaledWidth: Int
        val scaledHeight: Int
        val x: Int
        val y: Int
        // For example, 400×800 with viewSize 100 gives scaledHeight 200 and y 50, so the middle
        // 100 rows are kept. A square image takes the else branch with x 0.
        if (originalBitmap.height > originalBitmap.width) {
            scaledHeight = (originalBitmap.height.toFloat() / originalBitmap.width * viewSize).toInt()
            y = scaledHeight / 2 - viewSize / 2
            scaledWidth = viewSize
            x = 0
        } else {
            scaledWidth = (originalBitmap.width.toFloat() / originalBitmap.height * viewSize).toInt()
            x = scaledWidth / 2 - viewSize / 2
            y = 0
            scaledHeight = viewSize
        }

        // Scale the bitmap to the computed dimensions
        val scaleMatrix = Matrix()
        // One axis scales to exactly viewSize. The other keeps the aspect ratio, truncated to an
        // int.
        scaleMatrix.postScale(
            scaledWidth.toFloat() / originalBitmap.width,
            scaledHeight.toFloat() / originalBitmap.height
        )
        val scaledBitmap = Bitmap.createBitmap(
            originalBitmap,
            0,
            0,
            originalBitmap.width,
            originalBitmap.height,
            scaleMatrix,
            true
        )

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Always ARGB_8888, whatever the source config is.
        val thumbnail = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888)

        // Drawing at the negative offset leaves only the centered viewSize square inside the
        // thumbnail.
        Canvas(thumbnail).apply {
            drawBitmap(
                scaledBitmap,
                -x.toFloat(),
                -y.toFloat(),
                paint
            )
        }

        // Preallocate pixels buffer for the thumbnail
        IntArrayPool.preallocate(viewSize * viewSize)

        return thumbnail
    }

    @JvmStatic
    val thumbnail: Bitmap?
        get() = synchronized(this) {
            if (cachedBitmap == null) {
                synchronized(this) {
                    cachedBitmap = createThumbnail(
                        PhotoHolderManager.getInstance().getSession2().getBitmap(),
                        AppCore.getDimenSmall()
                    )
                }
            }
            cachedBitmap
        }
}
