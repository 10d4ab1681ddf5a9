package wh

/** Moves the selected layer one step up or down in the stack, and tells whether it can move. */
interface LayerOrderListener {
    fun onBringToFront()

    fun onSendBackward()

    fun canMoveUp(): Boolean

    fun canMoveDown(): Boolean
}
