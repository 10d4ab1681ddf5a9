package listeners

/** Told when the user asks to edit a palette colour or taps the selected colour again. */
interface ColorEventListener {
    fun onEditColor(selectedColor: Int, defaultColor: Int)

    fun onSelectedColorClick()
}
