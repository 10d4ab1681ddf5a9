package refresh

import ads.manager.view.AdViewManager
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import app.rtb.SdkConfig

/**
 * The manager's refresh timer: [start] counts down to the next ad request (the ad's expiry:
 * SdkConfig.expiry seconds when set, else 1800 s for an interstitial and 900 s for other ads), [stop]
 * cancels it. While suspended (an expanded or resized ad) a due refresh waits for the next turn.
 * It also keeps the creative's orientation properties: an interstitial applies them when its
 * timer starts, and the orientation that the activity had before is kept to be restored.
 */
class AdRefresher(val manager: AdViewManager) {
    var interstitialMode = false
    var isSuspended = false
    var allowOrientationChange = true
    var forceOrientation: String? = null
    var originalOrientation = -999
    var isApplied = false
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val refreshTask = object : Runnable {
        override fun run() {
            if (isSuspended) {
                handler.postDelayed(this, intervalMillis())
            } else {
                manager.scheduleRefresh()
            }
        }
    }

    private fun intervalMillis(): Long {
        val seconds = if (SdkConfig.expiry != -1) SdkConfig.expiry else if (interstitialMode) 1800 else 900
        return seconds * 1000L
    }

    fun start() {
        stop()
        if (interstitialMode) {
            applyOrientation()
        }
        handler.postDelayed(refreshTask, intervalMillis())
    }

    fun stop() {
        handler.removeCallbacks(refreshTask)
    }

    /**
     * "portrait" and "landscape" lock that orientation; otherwise the orientation stays free when
     * changes are allowed and is locked where it is when they are not.
     */
    fun applyOrientation() {
        val activity = manager.activity
        if (!isApplied) {
            originalOrientation = activity.requestedOrientation
        }
        activity.requestedOrientation = when (forceOrientation) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> if (allowOrientationChange) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
        isApplied = true
    }
}
