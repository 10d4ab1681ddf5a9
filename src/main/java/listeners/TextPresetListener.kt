package listeners

/** Told by the text component of each pinch scale, with the font size slider's matching progress. */
interface TextPresetListener {
    fun onScaleChanged(scale: Float, scaleProgress: Float)
}
