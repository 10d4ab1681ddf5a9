package app.listeners

/**
 * Told when the selected view of a layout changes; [view] is the one whose selection changed.
 * Layouts such as DraggableLayout report it as a HistoryListener, which lands here.
 */
interface SelectionChangeListener<T> : HistoryListener<T?> {
    fun onSelectionChanged(view: T?, selected: Boolean)

    override fun onHistoryChanged(previous: T?, isFromHistory: Boolean) = onSelectionChanged(previous, isFromHistory)
}
