/*
 * Contract that turns a mask bitmap into a bitmap of the given output size.
 */
package mask

import android.graphics.Bitmap

interface MaskProcessor {
    fun process(mask: Bitmap, outputWidth: Int, outputHeight: Int): Bitmap
}
