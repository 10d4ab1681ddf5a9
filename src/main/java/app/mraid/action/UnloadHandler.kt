package app.mraid.action

import android.view.View
import ads.manager.view.AdViewManager
import logging.VisxLogger

/**
 * Handles the MRAID unload action, which clears WebView and container data
 * and marks the ad view as unloaded.
 */
internal object UnloadHandler {

    fun unload(manager: AdViewManager) {
        if (manager.interstitial) {
            manager.actionTracker.onInterstitialWillBeClosed()
        }
        // The timer is cancelled at once, before the UI-thread teardown is queued.
        manager.cancelTimerTask()
        manager.runOnUiThread(Runnable { clearAdViews(manager) })
    }

    /**
     * Destroys the WebView, clears container views, hides all interface areas,
     * and notifies the listener that the ad has been closed.
     */
    private fun clearAdViews(manager: AdViewManager) {
        // Teardown runs only when the WebView, container and modalView all exist. Otherwise no
        // close events are sent and unloaded stays false.
        if (manager.adWebView != null && manager.adViewContainer != null) {
            if (manager.modalView != null) {
                if (manager.modalView!!.getChildCount() > 0) {
                    manager.modalView?.removeAllViews()
                }
                manager.modalView?.visibility = View.GONE
                if (manager.adViewContainer != null && manager.adViewContainer!!.getChildCount() > 0) {
                    manager.adViewContainer?.removeAllViews()
                }
                manager.adViewContainer?.visibility = View.GONE
                if (manager.adWebView != null) {
                    // Loading a blank page clears the displayed content before the WebView is
                    // destroyed.
                    manager.adWebView?.loadUrl("about:blank")
                    manager.adWebView?.visibility = View.GONE
                    manager.adWebView?.destroy()
                }
                manager.actionTracker.onAdClosed()
                manager.actionTrackerImpl.onAdClosed()
                manager.notifyAdClosed()
                // The reference is cleared after the listeners are notified, so during
                // notification it still points to the destroyed WebView.
                manager.adWebView = null
                manager.unloaded = true
                VisxLogger.logMessage("Ad with auid:" + manager.adUnitId + " has been unloaded")
            }
        }
    }
}
