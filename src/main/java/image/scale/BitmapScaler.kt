package image.scale

import android.graphics.Bitmap

import com.ixlevia.telmelix.utils.ResultWrapper

interface BitmapScaler {
    /**
     * Returns the bitmap scaled to width scaleToWidth, wrapped in ResultWrapper.
     */
    suspend fun scaleBitmap(bitmap: Bitmap, scaleToWidth: Int): ResultWrapper<Bitmap>
}
