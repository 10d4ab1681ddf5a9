package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

/**
 * The events of one ad placement: the manager's public tracker (the publisher's) and its internal
 * one (ActionTrackerImpl) both hear them.
 */
interface ActionTracker {
    fun onAdSizeChanged(width: Int, height: Int)
    fun onAdViewable()
    fun onAdResumeApplication()
    fun onAdRequestStarted(visxAdManager: VisxAdManager)
    fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String)
    fun onEffectChange(effect: String)
    fun stickyAdClosed(visxAdManager: VisxAdManager)
    fun onAdClicked()
    fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, errorType: Boolean)
    fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String)
    fun onAdLoadingStarted(visxAdManager: VisxAdManager)
    fun onAdLeftApplication()
    fun onAdClosed()
    fun onVideoFinished()
    fun onLandingPageOpened(controlsHidden: Boolean)
    fun onInterstitialWillBeClosed()
    fun onInterstitialClosed()
    fun stickyAdWillBeClosed(visxAdManager: VisxAdManager)
    fun stickyAdOpened(visxAdManager: VisxAdManager)
}
