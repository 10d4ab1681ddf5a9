package com.ixlevia.posters.utils.shift

/**
 * The direction of a step-wise shift of a layer. Left and up move towards negative coordinates.
 */
enum class ShiftDirection {
    NONE, LEFT, RIGHT, UP, DOWN;

    fun shiftOffset(horizontalStep: Float, verticalStep: Float): ShiftOffset = when (this) {
        NONE -> ShiftOffset(0f, 0f)
        LEFT -> ShiftOffset(-horizontalStep, 0f)
        RIGHT -> ShiftOffset(horizontalStep, 0f)
        UP -> ShiftOffset(0f, -verticalStep)
        DOWN -> ShiftOffset(0f, verticalStep)
    }
}
