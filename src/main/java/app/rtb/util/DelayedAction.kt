package app.rtb.util

import java.util.Timer

/**
 * Mutable state holder for a deferred action with a delay, tracking its Timer and a counter.
 *
 * @param action The callback of the delayed action.
 * @param delayMillis The delay before the action is executed.
 */
internal class DelayedAction(
    val action: (Any?) -> Unit, val delayMillis: Long
) {
    /**
     * The timer of this action, or null if none is set.
     */
    var timer: Timer? = null

    /**
     * Counter kept for this delayed action.
     */
    var retryCount = 0
}
