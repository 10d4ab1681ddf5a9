package container

import ads.manager.view.AdViewManager
import android.provider.Settings
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger

/**
 * What the ad's container view tells its manager: its size, the orientation, and an interstitial
 * screen that had nothing to show.
 */
class AdContainerCallback(private val manager: AdViewManager) {

    fun onSizeChanged(width: Int, height: Int) {
        manager.actionTracker.onAdSizeChanged(width, height)
    }

    fun onOrientationChanged(landscape: Boolean) {
        val orientation = if (landscape) "landscape" else "portrait"
        // "0" when auto rotation is on, "1" when the orientation is locked, as in the init script
        val autoRotate = Settings.System.getInt(manager.context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        manager.adWebView?.evaluateJS("mraid.setCurrentAppOrientation('$orientation', '${if (autoRotate) "0" else "1"}');")
    }

    fun onContentMissing() {
        val message = "VIS.X: Interstitial has no ad content to show."
        VisxLogger.log(LogType.REMOTE_ERROR, "AdContainerView", message, VisxLogLevel.ERROR, "notifyContentMissing", manager)
        manager.actionTracker.onAdLoadingFailed(manager, message, 204, true)
    }
}
