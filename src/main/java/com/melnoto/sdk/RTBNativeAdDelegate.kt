package com.melnoto.sdk

/**
 * Events of a shown [RTBNativeAd].
 */
interface RTBNativeAdDelegate {
    fun nativeAdDidResumeAfterAd(nativeAd: RTBNativeAd, tag: String?)
}
