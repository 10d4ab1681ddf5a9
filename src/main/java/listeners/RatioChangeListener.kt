package listeners

/** The screen hosting the ratio picker: told each time the picked ratio or custom size changes. */
interface RatioChangeListener {
    fun onRatioChanged()
}
