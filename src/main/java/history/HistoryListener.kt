package history

/** Told each time a drawing view's undo history gains or loses a step. */
interface HistoryListener {
    fun onHistoryUpdate()
}
