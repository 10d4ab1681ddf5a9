/*
 * Builds an ARGB_8888 mask from the input through two NDKBridge passes sharing one pixel array,
 * then scales it to the requested size.
 */
package mask

import android.graphics.Bitmap
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.utils.BitmapUtils

object JpegMaskProcessor : MaskProcessor {
    override fun process(mask: Bitmap, outputWidth: Int, outputHeight: Int): Bitmap {
        // Holds one Int per pixel, so a 100×50 mask needs 5000 entries.
        val colors = IntArray(mask.width * mask.height)
        val maskBit = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
        NDKBridge().setJPEGMaskToAlphaMask(mask, colors, mask.width, mask.height, false)
        BitmapUtils.setBitmapPixels(colors, maskBit)
        // Reads from maskBit, so the setBitmapPixels call before it must come first.
        NDKBridge().setAlphaMaskToJPEGMask(maskBit, colors, true)
        BitmapUtils.setBitmapPixels(colors, maskBit)
        // With filtering on, resampling smooths the result when the sizes differ.
        val scaledBitmap = Bitmap.createScaledBitmap(maskBit, outputWidth, outputHeight, true)
        return scaledBitmap
    }
}
