package com.melnoto.sdk

/**
 * A native ad parsed from a bid: its assets, the landing page and the click and impression
 * trackers to call. [listener] hears of the return to the app after the ad; [tag] is handed back
 * with each event.
 */
class RTBNativeAd(
    val title: String?,
    val contact: String?,
    val description: String?,
    val iconUrl: String?,
    val imageUrl: String?,
    val rating: Int?,
    val callToAction: String?,
    val linkUrl: String,
    val clickTrackerUrls: List<String>,
    val impressionTrackerUrls: List<String>
) {
    var listener: RTBNativeAdDelegate? = null
    var tag: String? = null
}
