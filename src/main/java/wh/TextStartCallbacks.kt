package wh

/**
 * The editor that keeps the undo history of an options screen: it makes a history item of the
 * edited element's current state and is told the states before and after a change.
 */
interface TextStartCallbacks<T> {
    fun createHistoryItem(event: String): T?

    fun onBeforeHistoryChange(item: T)

    fun onAfterHistoryChange(item: T)
}
