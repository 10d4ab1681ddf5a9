package callback

/** Told when a text list layer of a poster page is selected. */
interface TextActionListener {
    fun onTextListLayerSelected()
}
