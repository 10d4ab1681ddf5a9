package com.ixlevia.posters.utils.shift

/**
 * Takes the step-wise shifts of a held arrow button: each step in [direction] scaled by
 * [distance], and the end of the shift when the button is released.
 */
interface ShiftListener {

    fun onShift(direction: ShiftDirection, distance: Float) {
        shiftComponent(direction, distance, false)
    }

    fun onShiftEnd() {
        // A run of shifts needs no closing step unless the listener keeps state for it.
    }

    /** Moves the target by [distance] steps in [direction]; [firstTime] marks the first step of a run. */
    fun shiftComponent(direction: ShiftDirection, distance: Float, firstTime: Boolean)
}
