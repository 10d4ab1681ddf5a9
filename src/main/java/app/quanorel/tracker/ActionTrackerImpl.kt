/*
 * Handles tracker callbacks for one AdViewManager. It turns an ad server response into an
 * interstitial holder (JSON) or into markup loaded into the ad view (HTML). It also handles load
 * failure and completion. Most callbacks log through logEvent and some forward to
 * manager.actionTracker, the outer listener. Each failure uses up one of
 * manager.MAX_NUM_OF_REQUESTS_TRIES. A non-fatal failure with tries left queues a
 * ServerRequestTask on manager.handler one second later and stores it in manager.timerTask, so the
 * next failure can cancel it. When loading finishes, it pushes placement size and effect into the
 * ad's JavaScript, records values in manager.jsEnv and schedules a refresh.
 */
package app.quanorel.tracker

import android.util.Log

import com.ixlevia.telmelix.ads.AdLayoutHelper

import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.util.JSONEnv

import ads.manager.view.AdViewManager

import elnetro.ScrollNudger

import api.response.ServerRequestTask
import mraid.bridge.JavaScriptBridge

import org.json.JSONException
import org.json.JSONObject

import ps.ParsedAd
import qs.ResponseParser
import util.NumberParser
import qs.InterstitialAdHolder
import logging.VisxLogger

/**
 * All lasting ad state lives on manager; this class keeps only the two flags below.
 */
class ActionTrackerImpl(val manager: AdViewManager) : ActionTracker {
    /**
     * Set once both dimensions are positive and never reset here.
     */
    var hasValidSize = false
    /**
     * Starts empty; because empty effects are ignored, the first non-empty effect always passes
     * the check in onEffectChange.
     */
    var lastEffect: String = ""

    /**
     * Sends a DEBUG entry to the remote console log, tagged with a fixed class label and the given
     * method label.
     */
    fun logEvent(message: String, method: String) {
        VisxLogger.log(
            LogType.CONSOLE_REMOTE_LOGGING,
            "InternalActionTrackerImpl",
            message,
            VisxLogLevel.DEBUG,
            method,
            manager
        )
    }

    /**
     * Chooses a path by response and content type. A null body fails with code 102 and an empty
     * body with code 202, both with errorType false, so they may be retried. A parse error or an
     * unknown type fails with code 200.
     */
    fun handleAdResponse(
        adServerResponse: String?, contentType: String
    ) {
        if (adServerResponse == null) {
            onAdLoadingFailed(
                manager,
                "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: Ad server response null",
                102,
                false
            )
            VisxLogger.log(
                LogType.CONSOLE,
                "InternalActionTrackerImpl",
                "VIS.X: Ad was requested, but server has responded with HTTP Status Code 5xx. Try again later. Additional info: Ad server response null",
                VisxLogLevel.INFO,
                "onAdResponseReceived",
                manager
            )
            return
        }
        if (adServerResponse.isEmpty()) {
            onAdLoadingFailed(
                manager,
                "VIS.X: There is no ad to show.",
                202,
                false
            )
            VisxLogger.log(
                LogType.CONSOLE,
                "InternalActionTrackerImpl",
                "VIS.X: There is no ad to show.",
                VisxLogLevel.DEBUG,
                "onAdResponseReceived",
                manager
            )
            return
        }
        // Content types must match exactly; "application/json; charset=utf-8" falls through to the
        // unknown-type branch and fails with errorType true.
        if (contentType == "application/json") {
            try {
                val parsedAd: ParsedAd = ResponseParser.parse(adServerResponse)
                val adInfo = parsedAd.ads
                // Only a non-empty ads list clears the container and resets the JavaScript view
                // position before the holder is installed. An empty list changes nothing and
                // reports nothing.
                if (adInfo != null && !adInfo.isEmpty()) {
                    manager.adViewContainer?.removeAllViews()
                    JavaScriptBridge.resetViewPosition(manager.jsBridge)
                    manager.activeInterstitialResponse = InterstitialAdHolder(
                        parsedAd,
                        manager,
                        manager.actionTrackerImpl,
                        manager.actionTracker
                    )
                }
            } catch (esc: JSONException) {
                // A parse error is printed and reported as a loading failure.
                esc.printStackTrace()
                onAdLoadingFailed(
                    manager,
                    "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. " + esc.message,
                    200,
                    false
                )
            }
        } else if (contentType == "text/html") {
            // With header bidding on, the markup is stored and the listener is told with price
            // NaN, but initAdView is not called here.
            if (manager.headerBiddingEnabled) {
                manager.adMarkup = adServerResponse
                manager.actionTracker.onAdResponseReceived(manager, Double.NaN, "EUR")
                logEvent(
                    "AdResponseReceived VIS.X SDK HeaderBidding enabled with price: " + null + " currency: ",
                    "onAdResponseReceived"
                )
            } else {
                manager.actionTracker.onAdResponseReceived(manager, Double.NaN, "EUR")
                logEvent("AdResponseReceived", "onAdResponseReceived")
                manager.adMarkup = adServerResponse
                // let is called without a safe call, so the block always runs.
                manager.context.let {
                    try {
                        manager.initAdView()
                    } catch (error: Error) {
                        val stackTrace = Log.getStackTraceString(error)
                        VisxLogger.log(
                            LogType.CONSOLE_REMOTE_LOGGING,
                            "InternalActionTrackerImpl",
                            "AdViewFailedWithException : " + stackTrace,
                            VisxLogLevel.WARNING,
                            "initRenderAd",
                            manager
                        )
                    } catch (exc: Exception) {
                        val errorMessage = Log.getStackTraceString(exc)
                        VisxLogger.log(
                            LogType.CONSOLE_REMOTE_LOGGING,
                            "InternalActionTrackerImpl",
                            "AdViewFailedWithException : " + errorMessage,
                            VisxLogLevel.WARNING,
                            "initRenderAd",
                            manager
                        )
                    }
                }
            }
        } else {
            // errorType true means onAdLoadingFailed reports the failure without queueing a retry.
            onAdLoadingFailed(
                manager,
                "VIS.X: Ad response has failed due to an exception. See stack trace for additional information. VIS.X SDK Content type of the response not recognized",
                200,
                true
            )
        }
    }

    /**
     * Needs both sides positive: a change to 0x50 is logged but leaves hasValidSize as it was.
     */
    override fun onAdSizeChanged(width: Int, height: Int) {
        if (height > 0 && width > 0) {
            hasValidSize = true
        }
        logEvent("SizeChange $width:$height", "onAdSizeChanged")
    }

    override fun onAdViewable() {
        manager.actionTracker.onAdViewable()
    }

    override fun onAdResumeApplication() {
        logEvent("AdResumeApplication", "onAdResumeApplication")
    }

    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
        manager.actionTracker.onAdRequestStarted(manager)
        logEvent("AdRequestStarted", "onAdRequestStarted()")
    }

    override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
        logEvent(
            "Header Bidding - AdResponseReceived",
            "onAdResponseReceived"
        )
    }

    /**
     * Only a change is forwarded: "slide" followed by "slide" notifies the listener once.
     */
    override fun onEffectChange(effect: String) {
        if (effect.isNotEmpty() && effect != lastEffect) {
            this.lastEffect = effect
            manager.actionTracker.onEffectChange(effect)
            logEvent(
                "EffectChange: $effect",
                "onEffectChange"
            )
        }
    }

    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}

    override fun onAdClicked() {
        logEvent("AdClicked", "onAdClicked")
    }

    /**
     * Cancels any pending retry, collapses the modal view to 0x0 and switches an interstitial to
     * inline before counting the failure. If no tries are left, it reports and stops. Otherwise
     * errorType true reports without retrying, and false queues a retry. Example: with 3 tries
     * left, a failure with errorType false leaves 2 and queues a retry after 1000 ms.
     */
    override fun onAdLoadingFailed(
        visxAdManager: VisxAdManager, message: String, errorCode: Int, errorType: Boolean
    ) {
        val errorMessage = " Error message: $message"
        // Removing the old task first keeps a failure that arrives while a retry is pending from
        // leaving two retries queued.
        manager.timerTask?.let { manager.handler.removeCallbacks(it) }
        AdLayoutHelper.updateLayoutParams(manager.modalView, 0, 0)
        if (manager.interstitial) {
            manager.inlineEnabled = true
        }
        // The counter drops before the check, so with a value of 1 the first failure already ends
        // retrying.
        manager.MAX_NUM_OF_REQUESTS_TRIES--
        if (manager.MAX_NUM_OF_REQUESTS_TRIES <= 0) {
            manager.actionTracker.onAdLoadingFailed(
                manager,
                errorMessage,
                errorCode,
                errorType
            )
            logEvent(
                "AdLoadingFailed Maximum number of request tries exceeded, aborting. $errorMessage",
                "onAdLoadingFailed"
            )
            return
        }
        if (errorType) {
            manager.actionTracker.onAdLoadingFailed(manager, errorMessage, errorCode, true)

            logEvent(
                "AdLoadingFailed Additional info: $errorMessage",
                "onAdLoadingFailed"
            )
        } else {
            Log.e(
                "VISX-SDK",
                "Failed to load ad, waiting to start next try in 1 seconds.$errorMessage"
            )
            // Stored on manager so the next call of this method can cancel it.
            manager.timerTask =
                ServerRequestTask(manager)
            val handler = manager.handler
            manager.timerTask?.let { handler.postDelayed(it, 1000L) }
            manager.actionTracker.onAdLoadingFailed(manager, errorMessage, errorCode, false)
            logEvent(
                "AdLoadingFailed Additional info: $errorMessage",
                "onAdLoadingFailed"
            )
        }
    }

    /**
     * Reads the bridge's sizes, passes dimensions and effect to the placement metrics and tells
     * the listener. Then it initializes MRAID in the web view, schedules a refresh, fills jsEnv
     * and shows a pending interstitial.
     */
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
        manager.jsBridge.getMaxSize()
        val metrics = manager.jsBridge.getPlacementDimensions()
        val effectName: CharSequence
        // Falls back to "none" for an empty effect, the same fallback used in the
        // initPlacementEffect call below.
        if (manager.effect.isEmpty()) {
            effectName = "none"

        } else {
            effectName = manager.effect
        }
        metrics.update(
            manager,
            effectName.toString(),
            manager.widthDp.toString(),
            manager.heightDp.toString(),
            manager.widthDp.toString(),
            manager.heightDp.toString()
        )
        manager.actionTracker.onAdLoadingFinished(visxAdManager, message)
        val placementWidth: String
        val placementHeight: String
        val hookObjectPlacementWidth: String
        val hookObjectPlacementHeight: String
        val webView = manager.adWebView
        if (manager.adViewContainer != null && webView != null) {
            placementWidth = manager.widthDp.toString()
            placementHeight = manager.heightDp.toString()
            hookObjectPlacementWidth = manager.adViewContainer?.width.toString()
            hookObjectPlacementHeight = manager.adViewContainer?.height.toString()
            // When both dp sizes are above 1, they serve as both placement and max size, e.g.
            // 320x50 gives initPlacementDimensions(320, 50, 320, 50). Otherwise the container's
            // pixel width and height are passed as the last two arguments.
            if (NumberParser.parseInt(placementHeight) > 1 && NumberParser.parseInt(
                    placementWidth
                ) > 1
            ) {
                webView.evaluateJS("mraid.initPlacementDimensions(${placementWidth}, ${placementHeight}, ${placementWidth}, ${placementHeight});")
            } else {
                webView.evaluateJS("mraid.initPlacementDimensions(${placementWidth}, ${placementHeight}, ${hookObjectPlacementWidth}, ${hookObjectPlacementHeight});")

            }
        }
        if (manager.adViewContainer != null) {
            manager.adWebView?.evaluateJS("mraid.initPlacementEffect('${manager.effect.ifEmpty { "none" }}');")

        }
        logEvent("AdLoadingFinished", "onAdLoadingFinished()")
        // An interstitial refreshes after 1800 s (1,800,000 ms), other ads after 900 s (900,000
        // ms); nothing is posted when uiHandler is null.
        val refreshDelay = (if (manager.interstitial) 1800L else 900L) * 1000
        manager.uiHandler?.postDelayed(
            { manager.scheduleRefresh() },
            refreshDelay
        )

        // Stored as an empty string when there is no web view or settings.
        manager.jsEnv.put(
            JSONEnv.Category.DEVICE,
            "userAgent",
            manager.adWebView?.settings?.userAgentString ?: ""
        )
        // Kotlin's toString on a null receiver gives "null", so a missing parent is stored as the
        // text "null".
        manager.jsEnv.put(
            JSONEnv.Category.PLACEMENT,
            "publisherAdContainer",
            manager.modalView?.parent?.javaClass?.simpleName.toString()
        )
        // Max size comes from the bridge's placement width and height, which may differ from the
        // dp sizes used above.
        val maxSize = JSONObject()
        maxSize.put("width", manager.jsBridge.getPlacementWidth())
        maxSize.put("height", manager.jsBridge.getPlacementHeight())
        manager.jsEnv.put(JSONEnv.Category.CREATIVE, "maxSize", maxSize)
        manager.anchorView?.let { ScrollNudger.scheduleScrollNudge(it) }
        // interstitialShown keeps a second finish from showing the interstitial again.
        if (manager.interstitial && !manager.interstitialShown) {
            manager.showInterstitial()
        }
    }

    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
        manager.actionTracker.onAdLoadingStarted(visxAdManager)
    }

    override fun onAdLeftApplication() {
        logEvent("AdLeftApplication", "onAdLeftApplication")
    }

    /**
     * For interstitials, closing also runs onAdResumeApplication, which logs a resume.
     */
    override fun onAdClosed() {
        logEvent("AdClosed", "onAdClosed")
        if (manager.interstitial) {
            onAdResumeApplication()
        }
    }

    override fun onVideoFinished() {
        logEvent("VideoFinished", "onVideoFinished")
    }

    override fun onLandingPageOpened(controlsHidden: Boolean) {
        logEvent("LandingPageOpened", "onLandingPageOpened")
    }

    override fun onInterstitialWillBeClosed() {
        logEvent("InterstitialWillBeClosed", "onInterstitialWillBeClosed")
    }

    override fun onInterstitialClosed() {
        logEvent("InterstitialClosed", "onInterstitialClosed")
    }

    /**
     * Sticky-ad callbacks are accepted and ignored, like stickyAdClosed above.
     */
    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
}
