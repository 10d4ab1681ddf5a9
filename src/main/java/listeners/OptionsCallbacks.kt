package listeners

/** The host of an element's options: removes the element, or adds a copy of it. */
interface OptionsCallbacks {
    fun onRemoveElement()

    fun onCloneElement()
}
