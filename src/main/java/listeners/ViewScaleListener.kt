package listeners

/** Told when the photo view's image bounds change and when its zoom scale changes. */
interface ViewScaleListener {
    fun onBoundsChanged()

    fun onScaleChanged(scale: Float)
}
