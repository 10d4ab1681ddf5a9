package listeners

import history.HistoryListener

/**
 * A mask-correction screen that keeps its view model's copy of the mask's undo steps: the drawing
 * view takes it as its history listener, and each change of the steps saves them again.
 */
interface MaskHistoryOwner : HistoryListener {
    fun saveMaskHistory()

    override fun onHistoryUpdate() {
        saveMaskHistory()
    }
}
