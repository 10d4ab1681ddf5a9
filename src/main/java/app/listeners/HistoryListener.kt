/*
 * Lambda callback given a previous value and whether the change came from history.
 */
package app.listeners

fun interface HistoryListener<T> {
    fun onHistoryChanged(
        previous: T,
        isFromHistory: Boolean,
    )
}
