package com.ixlevia.text2image.data.local

import android.graphics.PointF
import kotlin.math.abs

/**
 * The image sizes that the SDXL engine generates, one for each of its aspect ratios.
 */
enum class SDXLRatio(val size: PointF) {
    R_1_1(PointF(1024f, 1024f)),
    R_9_7(PointF(1152f, 896f)),
    R_7_9(PointF(896f, 1152f)),
    R_19_13(PointF(1216f, 832f)),
    R_13_19(PointF(832f, 1216f)),
    R_7_4(PointF(1344f, 768f)),
    R_4_7(PointF(768f, 1344f)),
    R_12_5(PointF(1536f, 640f)),
    R_5_12(PointF(640f, 1536f));

    companion object {
        /** The SDXL size whose width-to-height quotient is closest to that of width x height. */
        fun fromSize(width: Int, height: Int): SDXLRatio {
            if (width <= 0 || height <= 0) return R_1_1
            val quotient = width.toFloat() / height
            return entries.minByOrNull { abs(it.size.x / it.size.y - quotient) } ?: R_1_1
        }
    }
}
