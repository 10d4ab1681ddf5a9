package wh

/** An options screen that is told when the editor's undo history has changed (after an undo or redo). */
interface HistoryChangeListener {
    fun onHistoryChanged()
}
