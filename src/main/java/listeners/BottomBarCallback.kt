package listeners

/** The editor behind an options screen's bottom bar: told when the bar is built, and asked to undo or redo. */
interface BottomBarCallback {
    fun onBottomBarCreated()

    fun onUndo()

    fun onRedo()
}
