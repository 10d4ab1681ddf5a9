package advertising

import ads.manager.view.AdViewManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger

/**
 * Reads the Google advertising id (Play services' ads identifier) off the main thread, keeps it and
 * the user's limit-ad-tracking choice on the manager, then sets up the ad's web view on the main
 * thread. Without an id the ad is set up all the same.
 */
object GoogleAdIdRequester {
    @JvmStatic
    fun request(manager: AdViewManager) {
        Thread {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(manager.context)
                manager.adId = info.id ?: ""
                manager.limitAdTracking = info.isLimitAdTrackingEnabled
            } catch (e: Exception) {
                VisxLogger.log(
                    LogType.CONSOLE_REMOTE_LOGGING,
                    "GoogleAdID",
                    "Google advertising ID acquisition fails - not using it: ${e.message}",
                    VisxLogLevel.WARNING,
                    "requestAdId",
                    manager
                )
            }
            manager.runOnUiThread { manager.setupWebView() }
        }.start()
    }
}
