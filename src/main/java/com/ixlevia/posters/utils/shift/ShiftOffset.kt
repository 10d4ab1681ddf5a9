package com.ixlevia.posters.utils.shift

/**
 * A displacement in pixels along x and y, produced by [ShiftDirection.shiftOffset].
 */
data class ShiftOffset(val x: Float, val y: Float) {

    fun scale(factor: Float) = ShiftOffset(x * factor, y * factor)
}
