package container

import ads.manager.view.AdViewManager
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger

/**
 * What the ad's container view tells its manager: an interstitial screen that had no ad content
 * to show fails the ad's loading.
 */
class AdContainerCallback(private val manager: AdViewManager) {

    fun onContentMissing() {
        val message = "VIS.X: Interstitial has no ad content to show."
        VisxLogger.log(LogType.REMOTE_ERROR, "AdContainerView", message, VisxLogLevel.ERROR, "notifyContentMissing", manager)
        manager.actionTracker.onAdLoadingFailed(manager, message, 204, true)
    }
}
