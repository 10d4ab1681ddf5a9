package listeners

/** Told when the number of lines of a poster text changes. */
interface LineCountChangeListener {
    fun onLineCountChanged()
}
