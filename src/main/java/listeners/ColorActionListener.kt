package listeners

/** Told when the user asks for the colour picker: at a point of the image, or full screen. */
interface ColorActionListener {
    fun onPickerRequestedAt(x: Int, y: Int)

    fun onFullScreenRequested()
}
