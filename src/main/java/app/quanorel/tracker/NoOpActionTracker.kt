/*
 * Gives an ActionTracker whose every callback has an empty body. It suits callers that must hand
 * over a listener but want to ignore all ad events. It keeps no state, and no method reads its
 * arguments.
 */
package app.quanorel.tracker

import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.tracker.ActionTracker

/**
 * Unlike StickyAdTrackerBase, which stubs only the three sticky callbacks, this class stubs all of
 * them and can be created directly.
 */
class NoOpActionTracker : ActionTracker {
    override fun onAdSizeChanged(width: Int, height: Int) {}
    override fun onAdViewable() {}
    override fun onAdResumeApplication() {}
    override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
    override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {}
    override fun onEffectChange(effect: String) {}
    override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
    override fun onAdClicked() {}
    override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, errorType: Boolean) {}
    override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {}
    override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
    override fun onAdLeftApplication() {}
    override fun onAdClosed() {}
    override fun onVideoFinished() {}
    override fun onLandingPageOpened(controlsHidden: Boolean) {}
    override fun onInterstitialWillBeClosed() {}
    override fun onInterstitialClosed() {}
    override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}

    override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
}
