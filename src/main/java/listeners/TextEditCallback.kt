package listeners

/** The host that removes the edited text layer; addToHistory records the removal for undo. */
interface TextEditCallback {
    fun removeText(addToHistory: Boolean)
}
