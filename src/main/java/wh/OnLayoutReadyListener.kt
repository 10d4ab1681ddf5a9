package wh

/** Told once the editor's layout has been measured and laid out. */
interface OnLayoutReadyListener {
    fun onLayoutReady()
}
