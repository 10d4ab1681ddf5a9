/*
 * Converts between packed ARGB ints, hex strings and a 0..100 progress scale for alpha, where
 * alpha is progress times 2.55, truncated.
 */
package com.ixlevia.posters.utils

import android.graphics.Color
import java.util.Locale

object ColorUtils {

    @JvmStatic
    fun withAlpha(rgb: Int, alpha: Int): Int {
        // Clears the old alpha byte and shifts the new one into the top 8 bits, so
        // withAlpha(0x123456, 128) gives 0x80123456; bits of alpha above the low byte shift out.
        return (rgb and 0x00ffffff) or (alpha shl 24)
    }

    @JvmStatic
    fun floatProgressToAlpha(progress: Float): Int {
        val resultAlpha = 2.55f * progress
        return resultAlpha.toInt()
    }

    @JvmStatic
    fun progressToAlpha(progress: Int): Int {
        // toInt truncates toward zero, so a progress of 50 gives 127 rather than 128.
        val resultAlpha = 2.55f * progress
        return resultAlpha.toInt()
    }

    @JvmStatic
    fun alphaToProgress(alpha: Int): Int {
        // Inverse of progressToAlpha, also truncated: 255 gives 100 and 127 gives 49.
        val result = alpha / 2.55f
        return result.toInt()
    }

    @JvmStatic
    fun alphaToProgressFloat(alpha: Int): Float {
        return alpha / 2.55f
    }

    @JvmStatic
    fun parseColorSafe(color: String): Int {
        return try {
            // Any string that Color.parseColor rejects becomes fully transparent (0) instead of
            // throwing.
            Color.parseColor(color)
        } catch (ex: IllegalArgumentException) {
            Color.TRANSPARENT
        }
    }

    @JvmStatic
    fun toHexString(color: Int): String {
        // Masks off the alpha byte, so 0x80FF0000 gives "#FF0000".
        return String.format(Locale.US, "#%06X", (0xFFFFFF and color))
    }

    // Inverts the RGB channels and keeps the alpha channel
    @JvmStatic
    fun invertColor(color: Int): Int {
        // shr is arithmetic, so shifting back left by 24 restores the top byte exactly, for
        // example 0xFF102030 becomes 0xFFEFDFCF.
        var alpha = color shr 24
        alpha = alpha shl 24
        var red = (color shr 16) and 0xFF
        red = 255 - red
        red = red shl 16
        var green = (color shr 8) and 0xFF
        green = 255 - green
        green = green shl 8
        val blue = color and 0xFF
        return alpha or red or green or (255 - blue)
    }

    @JvmStatic
    fun makeOpaque(argb: Int): Int {
        // Forces the alpha byte to 0xFF and leaves RGB as it is.
        return 0xFF000000.toInt() or argb
    }
}

/** A percent (0..100) as an alpha (0..255), as [ColorUtils.progressToAlpha] gives it. */
fun Int.toAlpha(): Int = ColorUtils.progressToAlpha(this)

/** An alpha as the progress of an alpha bar, whose value is read back with a +50 offset. */
fun Int.toProgress(): Int = ColorUtils.alphaToProgress(this) - 50
