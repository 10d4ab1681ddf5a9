/*
 * Holds shared string literals as compile-time constants in one object, so other code can refer to
 * them by name instead of repeating the text. Each value is a const val and is inlined into
 * callers at compile time, so a change here reaches other modules only after they are recompiled.
 */
package com.taltator.addapptr.ad.networkhelpers.constants

@Suppress("unused")
object StringConstants {
    /**
     * Ends with an opening single quote that this constant never closes, so any text appended
     * after it stays inside the quote.
     */
    const val fieldNamePrefix = "Field '"
    const val coroutineResumeError = "call to 'resume' before 'invoke' with coroutine"
    const val inheritedReceiverError = "Cannot determine receiver Java type of inherited declaration: "
    const val enumType = "ENUM"
    const val metadataUtilTag = "MetadataUtil"
    const val adIdKey = "adId"
    const val pngImageFileName = "1229_02_d.png"
    const val emptyString = ""
    const val mapType = "map"
    const val recordKey = "record"
    /**
     * The backslash escapes the dollar sign, so the value is the literal text $node rather than a
     * string template.
     */
    const val nodeVariableName = "\$node"
    /**
     * This is a string, not a number, so it can only be compared with text, not with a numeric
     * zero.
     */
    const val zeroValue = "0"
    const val alignmentKey = "alignment"
    const val imageType = "IMAGE"
    const val layoutCoordinatesPrefix = "LayoutCoordinates "
    const val noneValue = "none"
    const val forwardCloseButtonTappedKey = "should_forward_close_button_tapped_to_poststitial"
    const val imageFileName = "A_05-7.jpg"
    const val tcValue = "TC"
    const val eac3JocMimeType = "audio/eac3-joc"
    const val startKey = "start"
    const val enabledKey = "enabled"
    const val customActionExtrasKey = "data_custom_action_extras"
    const val settingsFragmentContainerId = "settingsFragmentContainer"
    const val primesAppName = "WING_OPENSKY_ANDROID_PRIMES"
    const val countdownManagerName = "CountdownManager"
    const val invalidAdTypeError = "Attempting to display ad with invalid ad type: "
    const val utf8Charset = "utf-8"
    const val categoryBrowseKey = "categoryBrowse"
    const val greaterThanOperator = "GREATER_THAN"
    const val emptyAdUnitIdError = "Empty ad unit ID specified"
    const val nameKey = "name"
    const val fileKey = "file"
    const val javascriptResourceUrlKey = "javascriptResourceUrl"
    const val adInstanceKey = "adInstance"
    const val cookieKey = "cookie"
    const val tabBundleKey = "tabBundle"
    const val userAgentKey = "ua"
    const val categoryKey = "category"
    /**
     * Begins with a comma and a space, so it reads as a separator between preceding text and the
     * value appended after it.
     */
    const val videoUriSeparator = ", videoUri="
    const val contentInfoVerticalPositionKey = "content_info_vertical_position"
    const val appLovinConsentStatusError = "AppLovinPrivacySettings.getAdditionalConsentStatus(...) called when AppLovin MAX SDK is not initialized yet"
    const val purchasedSkuListKey = "purchasedSkuList"
    /**
     * Ends with a newline, so anything appended starts on its own line.
     */
    const val appRulesLogPrefix = "Obtained following app rules: \n"
}
