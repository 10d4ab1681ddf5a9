/*
 * Builds a native-format bid from a rewarded placement's id, bundle id, price and markup, then
 * sends the AdRequest formed from extras to the response processor. Its constructor takes no
 * signals.
 */
package com.melnoto.sdk.request

import app.rtb.RewardedPlacement
import com.melnoto.sdk.model.AdFormat
import com.melnoto.sdk.model.BidRequest
import adrequest.AdRequest
import adrequest.AdResponseProcessor

class NativeAdRequest(private val configuration: RewardedPlacement, private val callback: AdResponseProcessor) : () -> Unit {
    private val signals: Map<String, Any>? = null
    override fun invoke() {
        with(BidRequest(AdFormat.NATIVE, configuration.placementId, configuration.bundleId)) {
            price = configuration.price
            markup = configuration.markup

            AdRequest().apply {
                params = extras
                if (!signals.isNullOrEmpty()) {
                    params.putAll(signals)
                }
            }
        }.also { request -> callback.send(request) }
    }
}
