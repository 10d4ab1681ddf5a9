package callback

/** Told when a text layer of a poster page is selected. */
interface TextDoubleClickListener {
    fun onTextLayerSelected()
}
