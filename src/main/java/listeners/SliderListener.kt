package listeners

/** Told when the user starts dragging a range slider, each range it moves to, and where it stops. */
interface SliderListener {
    fun onSeekStarted()

    fun onRangeChanged(minValue: Float, maxValue: Float)

    fun onSliderStopped(value: Float)
}
