/*
 * Scales the bitmap size so its longer side equals maxSide, keeping the aspect ratio and even
 * dimensions. If either scaled side exceeds the original size, the original size is returned
 * instead.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.data.EditableImage
import kotlin.math.roundToInt
import kotlin.math.max

fun EditableImage.fitToMaxSide(maxSide: Int = 2000): Pair<Int, Int> {
    val maxCurrentSide = max(bitmapWidth, bitmapHeight)

    // scale between maxSide and current max side
    val scale = maxCurrentSide.toFloat() / maxSide

    // The and 1.inv() step clears the low bit, so 1501 becomes 1500.
    var newWidth = (bitmapWidth / scale).roundToInt() and 1.inv()
    var newHeight = (bitmapHeight / scale).roundToInt() and 1.inv()

    // overlaps origin dimension -> return origin dimension
    if (newWidth > originalWidth || newHeight > originalHeight) {
        newWidth = originalWidth
        newHeight = originalHeight
    }

    return Pair(newWidth, newHeight)
}
