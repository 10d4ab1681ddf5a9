package com.zendelia.visx.sdk.mraid.properties

/**
 * The dialog the ad asks for before a link leaves the app (mraid.setExitApplicationAlertData).
 */
data class ExitAlertData(
    val title: String,
    val message: String,
    val negativeText: String,
    val positiveText: String,
)
