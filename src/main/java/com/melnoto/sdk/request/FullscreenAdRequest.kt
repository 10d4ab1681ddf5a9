/*
 * Works as the fullscreen counterpart of the banner request: the placement's id, bundle id, price
 * and markup go into a BidRequest with no size, and the resulting AdRequest goes to the response
 * sink.
 */
package com.melnoto.sdk.request

import app.rtb.InterstitialPlacement
import com.melnoto.sdk.model.AdFormat
import com.melnoto.sdk.model.BidRequest
import adrequest.AdRequest
import adrequest.ResponseSink

class FullscreenAdRequest(private val configuration: InterstitialPlacement, private val signals: Map<String, Any>, private val callback: ResponseSink) : () -> Unit {
    override fun invoke() {
        with(BidRequest(AdFormat.BANNER, configuration.placementId, configuration.bundleId)) {
            price = configuration.price
            markup = configuration.markup

            AdRequest().apply {
                params = extras
                // signals is non-null here, so only emptiness is checked before merging.
                if (signals.isNotEmpty()) {
                    params.putAll(signals)
                }
            }
        }.also { request -> callback.send(request) }
    }
}
