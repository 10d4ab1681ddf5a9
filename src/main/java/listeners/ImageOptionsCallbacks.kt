package listeners

/**
 * The editor behind the image options menu: its buttons (zoom, the two pickers, flip, the extra
 * action, the toggle) and whether each picker is offered.
 */
interface ImageOptionsCallbacks {
    fun onZoomClick()

    fun onAdvancedPickerClick()

    fun onCookiePickerClick()

    fun onFlipClick()

    fun onExtraClick()

    fun onToggleClick()

    fun isCookiePickerEnabled(): Boolean

    fun isAdvancedPickerEnabled(): Boolean
}
