package app.shift

import com.ixlevia.posters.utils.shift.ShiftDirection

/**
 * A held arrow button's shifts (see the parent type), plus one step applied at once:
 * [firstTimeEvent] is true for the first step of a run, which opens the undoable change.
 */
interface ShiftListener : com.ixlevia.posters.utils.shift.ShiftListener {

    fun shift(shiftDirection: ShiftDirection, distanceInDp: Float, firstTimeEvent: Boolean)
}
