package com.ixlevia.posters.utils.shift

/**
 * Takes the step-wise shifts of a held arrow button: each step in [direction] scaled by
 * [distance], and the end of the shift when the button is released.
 */
interface ShiftListener {

    fun onShift(direction: ShiftDirection, distance: Float)

    fun onShiftEnd()
}
