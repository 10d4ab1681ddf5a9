/*
 * Runs two NDKBridge mask passes over a shared pixel array into an ARGB_8888 bitmap, then scales
 * that bitmap to the output size.
 */
package mask

import android.graphics.Bitmap
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.utils.BitmapUtils

object AlphaMaskProcessor : MaskProcessor {
    override fun process(mask: Bitmap, outputWidth: Int, outputHeight: Int): Bitmap {
        // Sized width×height, e.g. 200×100 gives 20000 pixels, filled by the first NDKBridge call.
        val colors = IntArray(mask.width * mask.height)
        val maskBit = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
        NDKBridge().setJPEGMaskToAlphaMask(mask, colors, mask.width, mask.height, false)
        BitmapUtils.setBitmapPixels(colors, maskBit)
        // Depends on maskBit already holding the first pass's pixels.
        NDKBridge().setAlphaMaskToJPEGMask(maskBit, colors, true)
        BitmapUtils.setBitmapPixels(colors, maskBit)
        // Filtered scaling to outputWidth×outputHeight gives the returned bitmap.
        val scaledBitmap = Bitmap.createScaledBitmap(maskBit, outputWidth, outputHeight, true)
        return scaledBitmap
    }
}
