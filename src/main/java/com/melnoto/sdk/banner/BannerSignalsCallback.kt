/*
 * Receives the signals gathered for a banner placement and turns them into a banner ad request.
 * The request is sent right away once the SDK is initialized, or parked in the shared pending
 * queue until then. The errors list is accepted but not read here.
 */
package com.melnoto.sdk.banner

import android.util.Log
import com.melnoto.sdk.RTBBannerSize
import com.melnoto.sdk.request.BannerAdRequest
import app.rtb.AdPlacement
import app.rtb.BannerPlacement
import app.rtb.util.RtbLog
import loader.AdLoader
import sdkinit.SdkInitState

class BannerSignalsCallback(private val loader: AdLoader, private val configuration: BannerPlacement, private val bannerSize: RTBBannerSize) : Function2<Map<String, Any>, MutableList<String>, Unit?> {
    override fun invoke(signals: Map<String, Any>, errors: MutableList<String>) {
        val tag = loader.tagProvider
        val placement: AdPlacement = configuration
        if (RtbLog.isLoggable(Log.DEBUG)) {
            RtbLog.logChunked(Log.DEBUG, RtbLog.formatMessage(tag, "will load with placementId: ${placement.placementId}, for appId: ${placement.bundleId}"))
        }
        val adResponseHandler = loader.responseSink
        // The initialized check and the enqueue share the SdkInitState monitor, so the flag cannot
        // change between the test and the add.
        synchronized(SdkInitState) {
            val request = BannerAdRequest(configuration, bannerSize, signals, adResponseHandler)
            if (SdkInitState.initialized) request() else SdkInitState.pending.add(request)
        }
    }
}
