package image.scale

import android.graphics.Bitmap

import com.ixlevia.telmelix.utils.ResultWrapper

interface BitmapScaler {
    /**
     * Returns the segmentation of bitmap, computed at width scaleToWidth, wrapped in ResultWrapper.
     */
    suspend fun startSegmentation(bitmap: Bitmap, scaleToWidth: Int): ResultWrapper<Bitmap>
}
