package listeners

/** Told when the finger is lifted from a stretch view. */
interface OnTouchUpListener {
    fun onTouchUp()
}
