/*
 * Holds the device, app and SDK details sent for verification and flattens them into a
 * string-keyed map.
 */
package app.session

import com.uxcam.env.Environment

/**
 * Platform, sdkVersion and sdkVersionNumber fall back to fixed defaults when callers do not pass
 * them.
 */
internal data class VerificationRequest(
    private val buildIdentifier: String,
    private val deviceId: String,
    private val osVersion: String,
    private val platform: String = "android",
    private val deviceType: String,
    private val deviceModel: String,
    private val appVersionName: String,
    private val sdkVersion: String = "3.6.30",
    private val sdkVersionNumber: String = "597",
    private val sessionCount: Int,
    private val recordedVideoCount: Int,
    private val environment: Environment
) {
    /**
     * Some keys differ from the field names: deviceModel goes out as deviceModelName,
     * appVersionName as appVersion, and the two counts as sessionsRecordedOnDevice and
     * videosRecordedOnDevice; environment is sent as its toString text.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "buildIdentifier" to buildIdentifier,
        "deviceId" to deviceId,
        "osVersion" to osVersion,
        "platform" to platform,
        "deviceType" to deviceType,
        "deviceModelName" to deviceModel,
        "appVersion" to appVersionName,
        "sdkVersion" to sdkVersion,
        "sdkVersionNumber" to sdkVersionNumber,
        "sessionsRecordedOnDevice" to sessionCount,
        "videosRecordedOnDevice" to recordedVideoCount,
        "environment" to environment.toString()
    )
}
