package callbacks

import history.HistoryListener

/**
 * A mask-editing screen registered with its drawing view as history listener: each change of the
 * view's undo steps is copied to the screen's view model.
 */
interface MaskHistoryHost : HistoryListener {
    fun syncHistoryToViewModel()

    override fun onHistoryUpdate() {
        syncHistoryToViewModel()
    }
}
