package segmentation

import android.graphics.Bitmap
import com.ixlevia.telmelix.utils.ResultWrapper

/**
 * Segments images based on a given mask.
 */
interface MaskSegmenter {
    /**
     * Segments the given photo using the provided mask bitmap.
     *
     * @param photoBitmap The original photo bitmap to be segmented.
     * @param maskBitmap A mask bitmap used to guide the segmentation process.
     *
     * @return The segmented bitmaps.
     */
    suspend fun segment(photoBitmap: Bitmap, maskBitmap: Bitmap): ResultWrapper<List<Bitmap>>
}
