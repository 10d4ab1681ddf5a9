/*
 * Builds a banner bid from the placement's id, bundle id, price and markup plus the banner width
 * and height. It wraps the bid in an AdRequest whose params merge in any collected signals, and
 * passes that to the banner response sink.
 */
package com.melnoto.sdk.request

import app.rtb.BannerPlacement
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.model.AdFormat
import com.melnoto.sdk.model.BidRequest
import adrequest.AdRequest
import adrequest.BannerResponseSink

/**
 * Builds an [AdRequest] for a banner ad and sends it to the callback.
 */
class BannerAdRequest(private val configuration: BannerPlacement, private val bannerSize: RTBBannerSize, private val signals: Map<String, Any>?, private val callback: BannerResponseSink) : () -> Unit {
    override fun invoke() {
        with(BidRequest(AdFormat.BANNER, configuration.placementId, configuration.bundleId)) {
            price = configuration.price
            markup = configuration.markup
            width = bannerSize.width
            height = bannerSize.height

            // with returns this last expression, so the AdRequest, not the BidRequest, is what
            // also hands to callback.send.
            AdRequest().apply {
                params = extras

                // A null or empty signal map leaves params as extras; otherwise putAll lets a
                // signal replace an entry with the same key.
                if (!signals.isNullOrEmpty()) {
                    params.putAll(signals)
                }
            }
        }.also { request -> callback.send(request) }
    }
}
