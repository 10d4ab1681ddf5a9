package container

import ads.manager.view.AdViewManager
import android.content.res.Configuration
import android.provider.Settings
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger

/**
 * What the ad's container view tells its manager: its size and its loss, the orientation, its
 * pause and destruction, and an interstitial screen that had no ad content to show.
 */
class AdContainerCallback(private val manager: AdViewManager) : AdContainerView.AdViewCallback {

    override fun onDestroy() {
        manager.destroyOnUi()
    }

    override fun onPause() {
        manager.pauseVideos()
    }

    override fun onSizeChanged2(width: Int, height: Int) {
        manager.actionTracker.onAdSizeChanged(width, height)
    }

    /** The container shrank to nothing: its zero size is reported. */
    override fun onReset() {
        manager.actionTracker.onAdSizeChanged(0, 0)
    }

    override fun onOrientationChanged() {
        val landscape = manager.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // "0" when auto rotation is on, "1" when the orientation is locked, as in the init script
        val autoRotate = Settings.System.getInt(manager.context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        manager.adWebView?.evaluateJS(
            "mraid.setCurrentAppOrientation('${if (landscape) "landscape" else "portrait"}', '${if (autoRotate) "0" else "1"}');"
        )
    }

    override fun onContentMissing() {
        val message = "VIS.X: Interstitial has no ad content to show."
        VisxLogger.log(LogType.REMOTE_ERROR, "AdContainerView", message, VisxLogLevel.ERROR, "notifyContentMissing", manager)
        manager.actionTracker.onAdLoadingFailed(manager, message, 204, true)
    }
}
