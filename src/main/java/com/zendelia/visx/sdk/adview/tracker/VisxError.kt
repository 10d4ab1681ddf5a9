package com.zendelia.visx.sdk.adview.tracker

/** The SDK's load failures that the publisher's tracker hears, with their code and text. */
enum class VisxError(val code: Int, val message: String) {
    INVALID_JSON(200, "VIS.X: Ad response has failed due to an exception. Additional info: the ad server's answer is no valid JSON")
}
