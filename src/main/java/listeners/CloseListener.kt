package listeners

/** The host that closes the tool when its fragment is done. */
interface CloseListener {
    fun onClose()
}
