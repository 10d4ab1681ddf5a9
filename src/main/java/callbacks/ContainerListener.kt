package callbacks

/** Told when a container of editable views has removed all its child views. */
interface ContainerListener {
    fun onClear()
}
