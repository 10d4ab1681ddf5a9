/*
 * Drives the MRAID expanded state of an ad held by an AdViewManager. expandWithResizeCleanup first
 * closes an active resize. It then runs showExpandedView on the UI thread, which registers the
 * container in AdViewManager.activeAdViews under the ad unit id and opens the modal activity.
 * expand stops the WebView loader thread and then runs collapse on the UI thread. collapse returns
 * the WebView and the manager to DEFAULT, and failures are sent to remote logging through
 * logExpandError.
 */
package app.mraid.action

import android.view.ViewGroup
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import ads.manager.view.AdViewManager
import js.AdWebView
import logging.VisxLogger
import controls.CloseButtonController

/**
 * Handles MRAID expand and collapse actions.
 * Expand launches a modal activity showing the ad container.
 */
internal object ExpandHandler {

    /**
     * Cancels a running loader thread of the ad WebView, then collapses the ad on the UI thread.
     */
    fun expand(manager: AdViewManager) {
        val adWebView = manager.adWebView
        if (adWebView != null) {
            val loaderThread = adWebView.loaderThread
            // Only a live thread is stopped: isCancelled is set before interrupt, and the field is
            // then cleared so a later call finds no thread to stop.
            if (loaderThread != null && loaderThread.isAlive) {
                adWebView.loaderThread?.isCancelled = true
                adWebView.loaderThread?.interrupt()
                adWebView.loaderThread = null
            }
            val activity = manager.activity
            // Without an activity nothing is collapsed and nothing is logged.
            activity?.runOnUiThread(Runnable { this.collapse(manager) })
        } else {
            logExpandError(manager, "VisxAdSDKManager and/or VisxAdView are null")
        }
    }

    /**
     * Lets the ad container wrap its content, marks the ad as expanded
     * and launches the expand modal activity.
     */
    private fun showExpandedView(manager: AdViewManager, adWebView: AdWebView?) {
        val adViewContainer = manager.adViewContainer
        if (adViewContainer != null && adWebView != null) {
            // Both dimensions switch to WRAP_CONTENT; a null layout params object leaves that
            // dimension unchanged.
            val layoutParams = adViewContainer.getLayoutParams()
            layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            val layoutParams2 = manager.adViewContainer?.getLayoutParams()
            layoutParams2?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            manager.adViewContainer?.bringToFront()
            adWebView.isClickable = true
            adWebView.isLongClickable = true
            // The refresh timer is stopped and marked suspended for the expanded ad;
            // ResizeHandler.restoreOriginal sets isSuspended back to false.
            if (manager.refreshTimer != null) {
                manager.refreshTimer!!.stop()
            }
            if (manager.refreshTimer != null) {
                manager.refreshTimer!!.isSuspended = true
            }
            CloseButtonController.setVisible(manager, true)
            adWebView.setState(MraidProperties.State.EXPANDED)
            manager.mraidState = MraidProperties.State.EXPANDED
            // The container is registered before the activity starts, because the activity is
            // handed only the ad unit id.
            AdViewManager.activeAdViews.put(manager.adUnitId, manager.adViewContainer)
            VisxExpandAdModalActivity.start(manager.context, manager.adUnitId)
            manager.actionTracker.onAdLeftApplication()
            manager.actionTrackerImpl.onAdLeftApplication()
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "ExpandHandler",
                "MraidExpandSuccess",
                VisxLogLevel.DEBUG,
                "initExpand",
                manager
            )
        } else {
            logExpandError(manager, "VisxAdContainer and/or VisxAdView are null")
        }
    }

    /**
     * Closes any active resize layout, then shows the expanded view on the UI thread.
     */
    fun expandWithResizeCleanup(
        manager: AdViewManager,
        adWebView: AdWebView?,
        resizeHandler: ResizeHandler?
    ) {
        if (resizeHandler != null && resizeHandler.isResized) {
            resizeHandler.close()
        }
        val activity = manager.activity
        activity?.runOnUiThread(Runnable { this.showExpandedView(manager, adWebView) })
    }

    /**
     * Resets the WebView (when present) and the manager to DEFAULT, hides the close button and
     * reports the ad closed; the container layout and refresh timer are left as they are.
     */
    fun collapse(manager: AdViewManager) {
        val adWebView = manager.adWebView
        adWebView?.setState(MraidProperties.State.DEFAULT)
        manager.mraidState = MraidProperties.State.DEFAULT
        CloseButtonController.setVisible(manager, false)
        manager.notifyAdClosed()
    }

    /**
     * Logs at NOTICE level with the given reason appended to the failure message.
     */
    fun logExpandError(manager: AdViewManager, message: String) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            "ExpandHandler",
            "MraidExpandFailed Error: $message",
            VisxLogLevel.NOTICE,
            "initExpand",
            manager
        )
    }
}
