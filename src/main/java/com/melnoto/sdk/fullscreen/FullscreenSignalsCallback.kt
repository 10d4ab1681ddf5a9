/*
 * Does the same hand-off as the banner path, for fullscreen placements: the collected signals and
 * the ad's response sink form a FullscreenAdRequest, which runs at once if SdkInitState is
 * initialized and otherwise waits in its pending list.
 */
package com.melnoto.sdk.fullscreen

import app.rtb.InterstitialPlacement
import com.melnoto.sdk.RTBFullscreenAd
import com.melnoto.sdk.request.FullscreenAdRequest
import sdkinit.SdkInitState

class FullscreenSignalsCallback(private val ad: RTBFullscreenAd, private val configuration: InterstitialPlacement) : Function2<Map<String, Any>, MutableList<String>, Unit?> {
    override fun invoke(signals: Map<String, Any>, errors: MutableList<String>) {
        val adResponseHandler = RTBFullscreenAd.responseSink(ad)
        // The request is built outside the lock; only the initialized check and the queueing hold
        // SdkInitState's monitor.
        val request = FullscreenAdRequest(configuration, signals, adResponseHandler)
        synchronized(SdkInitState) {
            if (SdkInitState.initialized) request() else SdkInitState.pending.add(request)
        }
    }
}
