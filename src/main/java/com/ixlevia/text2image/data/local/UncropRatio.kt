package com.ixlevia.text2image.data.local

import kotlin.math.abs

/**
 * The canvas ratios that the uncrop tool can extend a photo to, with the AspectRatio id of each.
 * NONE is no choice yet; R_W_H is a custom pixel size.
 */
enum class UncropRatio(val ratioId: Int, val ratioW: Float, val ratioH: Float) {
    NONE(-4, 0f, 0f),
    R_1_1(0, 1f, 1f),
    R_2_3(3, 2f, 3f),
    R_3_2(4, 3f, 2f),
    R_3_4(5, 3f, 4f),
    R_4_3(6, 4f, 3f),
    R_4_5(7, 4f, 5f),
    R_5_4(8, 5f, 4f),
    R_9_16(13, 9f, 16f),
    R_16_9(16, 16f, 9f),
    R_W_H(-2, -2f, -2f);

    val isCustom: Boolean
        get() = this == R_W_H

    companion object {
        /** The ratio with exactly these sides, custom included. */
        fun fromRatio(ratioW: Float, ratioH: Float): UncropRatio? =
            entries.firstOrNull { it.ratioW == ratioW && it.ratioH == ratioH }

        fun fromDimensions(width: Float, height: Float): UncropRatio? = fromRatio(width, height)

        /**
         * The fixed ratio whose width-to-height quotient lies within [tolerance] of width/height,
         * the closest when several do.
         */
        fun find(width: Float, height: Float, tolerance: Float): UncropRatio? {
            if (height == 0f) return null
            val quotient = width / height
            return entries
                .filter { it != NONE && it != R_W_H }
                .map { it to abs(it.ratioW / it.ratioH - quotient) }
                .filter { it.second <= tolerance }
                .minByOrNull { it.second }
                ?.first
        }
    }
}
