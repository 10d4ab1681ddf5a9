package listeners

/** Told each colour that a palette or picker sets. */
interface ColorPickerCallback {
    fun onColorChanged(color: Int)
}
