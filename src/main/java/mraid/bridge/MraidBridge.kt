package mraid.bridge

/**
 * The MRAID calls an ad's script makes on the SDK (window.mraid_bridge), as JavaScriptBridge
 * answers them.
 */
interface MraidBridge {
    fun close()

    fun createCalendarEvent(
        id: String?, summary: String?, description: String?, location: String?, start: String?, end: String?,
        frequency: String?, interval: String?, daysOfWeek: String?, reminder: String?
    )

    fun expand()

    fun getAbsoluteScreenSize(`val`: String?): String?

    fun getCurrentPosition(): String?

    fun getMaxSize(): String?

    fun getScreenSize(): String?

    fun openInAppView(urlToInAppView: String?)

    fun openInBrowser(urlToBrowser: String?)

    fun playVideo(videoUrl: String?)

    fun resize()

    fun setCloseButtonPosition(position: String?)

    fun setExitApplicationAlertData(
        enabled: String?, title: String?, message: String?, buttonExit: String?, buttonCancel: String?
    )

    fun setExpandProperties(widthVal: String?, heightVal: String?, customCloseField: String?)

    fun setOrientationProperties(allowOrientationChange: String?, forceOrientation: String?)

    fun setResizeProperties(
        width: String?, height: String?, customClosePosition: String?, offsetX: String?, offsetY: String?,
        allowOffscreen: String?
    )

    fun storePicture(urlToPict: String?)

    fun storePicture(urlToPict: String?, saltForStorePicture: String?, extraData1: String?, extraData2: String?)

    fun useCustomClose()
}
