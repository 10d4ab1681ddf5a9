package app.listeners

/** Told when the selected view of a layout changes; [view] is the one whose selection changed. */
interface SelectionChangeListener<T> {
    fun onSelectionChanged(view: T?, selected: Boolean)
}
