package events

/**
 * Hears the ad web view's events: the share of the ad that is on screen (0 to 100) and the view
 * leaving the window. The web view keeps its listeners in its listener registry.
 */
interface AdEventListener {
    fun onVisibilityChanged(percentVisible: Double)

    fun onDetached()
}
