/*
 * Builds the verification payload as JSON during construction. It reads the configured
 * environment, falls back to the default provider when the config has none, and gathers device and
 * app details into a VerificationRequest. That request's map is then converted into a JSONObject.
 * The static builder accepts a null context, in which case the session and video counts are 0.
 */
package app.session

import android.content.Context
import android.os.Build
import app.device.DeviceInfo
import app.util.ClassChecker
import com.uxcam.env.Environment
import org.json.JSONObject

internal class VerificationRequestFactory(
    context: Context,
    defaultEnvironmentProvider: DefaultEnvironmentProvider,
    uxConfigRepository: UxConfigRepository
) {
    /**
     * Assigned once in init and never reassigned afterwards.
     */
    val json: JSONObject

    init {
        val environment = uxConfigRepository.getConfig().getEnvironment()
        // The default provider is consulted only when the config's getEnvironment returns null.
        val request = buildRequest(
            context,
            environment
                ?: defaultEnvironmentProvider.getEnvironment(context)
        )

        json = JSONObject(request.toMap())
    }

    companion object {
        @JvmStatic
        fun buildRequest(context: Context?, environment: Environment): VerificationRequest {
            val preferences =
                context?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            // Each count is 0 when the context is null or the preference key was never stored.
            val sessionCount = if (preferences != null) {
                preferences.getInt("recorded_session_count", 0)
            } else {
                0
            }
            return VerificationRequest(
                buildIdentifier =
                ClassChecker.getApplicationPackageName(context, BuildSettings.buildIdentifier),
                deviceId = DeviceInfo.generateUniqueId(context),
                osVersion = Build.VERSION.RELEASE,
                deviceType = DeviceInfo.getDeviceType(context),
                deviceModel = Build.MODEL,
                appVersionName = ClassChecker.getVersionInfo(context).first,
                sessionCount = sessionCount,
                recordedVideoCount = preferences?.getInt("recorded_video_count", 0) ?: 0,
                environment = environment
            )
        }
    }
}
