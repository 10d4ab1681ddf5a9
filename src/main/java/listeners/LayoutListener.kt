package listeners

/** Told when a text layer's layout (its lines and bounds) has changed. */
interface LayoutListener {
    fun onLayoutChanged()
}
