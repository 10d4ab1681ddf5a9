package com.melnoto.sdk

/**
 * Result of loading a native ad: the ad with its bid, or the reason it failed.
 */
interface RTBNativeAdLoadDelegate {
    fun nativeAdDidReceiveAd(nativeAd: RTBNativeAd, bidInfo: RTBBidInfo, tag: String?)

    fun nativeAdDidFailToReceiveAd(error: String, tag: String?)
}
