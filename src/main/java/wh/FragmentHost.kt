package wh

/** The screen that hosts an options fragment and hands it the element being edited. */
interface FragmentHost {
    fun getCurrentComponent(): Any?
}
