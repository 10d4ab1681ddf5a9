/*
 * A FrameLayout that hosts one banner ad. loadAd builds a fresh AdLoader over the assigned DSP
 * adapters and starts signal collection, and the loader reports back through networkListener. On
 * success the view clears its children, adds a new BannerView for the response and tells the
 * delegate. Rendering events from that BannerView come back through eventListener, which logs them
 * and forwards them to the delegate. bannerSize sets the view's layout size in pixels whenever the
 * size or the layout params change, and every constructor first initializes the SDK with the
 * application context.
 */
package com.melnoto.sdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import app.rtb.BannerPlacement

import com.melnoto.sdk.banner.BannerSignalsCallback
import com.melnoto.sdk.model.LoadFailure

import loader.AdLoader
import loader.PackToItemMapper

import com.ixlevia.telmelix.core.AppCore
import ads.banner.BannerView

import util.Dimensions
import app.rtb.util.LogTag
import app.rtb.util.RtbLog
import app.rtb.util.SdkInitializer

import dsp.TagItem

class RTBBannerView : FrameLayout {

    companion object {
        private fun logTag() = RTBBannerView::class.java.simpleName
    }

    private val logTagProvider = LogTag { RTBBannerView.logTag() }

    /**
     * Takes effect at once: existing layout params are edited in place, or new ones are created.
     * For example, the default 320x50 becomes dpToPx(320) by dpToPx(50).
     */
    var bannerSize: RTBBannerSize = RTBBannerSize.banner()
        set(value) {
            field = value
            if (this.layoutParams != null) {
                layoutParams.width = Dimensions.dpToPx(this.bannerSize.width)
                layoutParams.height = Dimensions.dpToPx(this.bannerSize.height)
            } else {
                this.layoutParams = LayoutParams(
                    Dimensions.dpToPx(this.bannerSize.width),
                    Dimensions.dpToPx(this.bannerSize.height)
                )
            }
        }

    /**
     * loadAd copies this into each new loader, so changes made after a load apply only from the
     * next load.
     */
    var dspAdapters: List<TagItem>? = null
    var delegate: RTBBannerViewDelegate? = null
    /**
     * Every loadAd replaces this, and didLoad reads it to find the adapter for the winning bidder.
     */
    private var bidLoader: AdLoader? = null

    constructor(context: Context) : super(context) {
        SdkInitializer.initialize(this.context.applicationContext)
    }

    /**
     * Listen for an ad event from the network.
     */
    private val networkListener = object : PackToItemMapper {
        override fun didFailToLoad(error: String, networkName: String) {
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName failed to load with error: $error"))
            }
            // The delegate is nullable, so when none is set the failure is only logged.
            delegate?.bannerViewDidFailToReceiveAd(this@RTBBannerView, error, networkName)
        }

        // Pause, resume and click events go through eventListener, so they are logged and
        // forwarded exactly like events from the rendered banner.
        override fun didPauseForAd(networkName: String) {
            this@RTBBannerView.eventListener.pauseForAd(networkName)
        }

        override fun didResumeAfterAd(networkName: String) {
            this@RTBBannerView.eventListener.resumeAfterAd(networkName)
        }

        override fun didLoad(response: LoadFailure, networkName: String) {
            // Built from the same response that BannerView renders, so the delegate sees the price
            // and ids of the creative actually shown.
            val bidInfo = RTBBidInfo(
                priceCPM = response.price,
                bidder = response.bidder ?: "",
                creativeId = response.creativeId,
                campaignId = response.campaignId
            )
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName did load with bid info: $bidInfo"))
            }

            // Removes any earlier creative so the container holds at most one BannerView.
            this@RTBBannerView.removeAllViews()

            // Create ad view to hold ad creative and place in container
            val adView = BannerView(
                context = context,
                size = this@RTBBannerView.bannerSize,
                response = response,
                eventListener = this@RTBBannerView.eventListener
            )

            // Passes the adapter whose bidderName equals the response's bidder, or null when there
            // is no loader, no adapter list or no match.
            adView.presentAd(
                bidLoader?.let { loader -> loader.dspAdapters?.firstOrNull { it.bidderName == response.bidder } })
            this@RTBBannerView.addView(adView)
            // The delegate is told only after the ad view has been added to the container.
            delegate?.bannerViewDidReceiveAd(
                this@RTBBannerView,
                bidInfo,
                networkName = networkName
            )
        }

        override fun didRecordClick(networkName: String) {
            this@RTBBannerView.eventListener.recordClick(networkName)
        }
    }

    /**
     * Listen for banner rendering events.
     */
    private val eventListener = object : AppCore {
        override fun pauseForAd(networkName: String) {
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName did pause for ad"))
            }
            delegate?.bannerViewDidPauseForAd(this@RTBBannerView, networkName = networkName)
        }

        override fun resumeAfterAd(networkName: String) {
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName did resume after ad"))
            }
            delegate?.bannerViewDidResumeAfterAd(this@RTBBannerView, networkName = networkName)
        }

        override fun recordClick(networkName: String) {
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName recorded click"))
            }
            delegate?.bannerViewDidRecordClick(this@RTBBannerView, networkName = networkName)
        }

        override fun failToRender(error: String, networkName: String) {
            val logTag = this@RTBBannerView.logTagProvider
            if(RtbLog.isLoggable(Log.DEBUG)){
                RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Banner from network: $networkName did fail to render with error: $error"))
            }
            // Unlike the other callbacks, this one does not pass the view to the delegate.
            delegate?.bannerViewDidFailToRender(error, networkName = networkName)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        SdkInitializer.initialize(this.context.applicationContext)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        SdkInitializer.initialize(this.context.applicationContext)
    }

    /**
     * Each call discards the previous loader and registers adEventListener on every adapter. When
     * dspAdapters is null, collection receives null.
     */
    fun loadAd(configuration:BannerPlacement){
        val logTag = logTagProvider
        if(RtbLog.isLoggable(Log.DEBUG)){
            RtbLog.log(Log.DEBUG, RtbLog.formatMessage(logTag, "Load method called with configuration $configuration"))
        }
        bidLoader = AdLoader(networkListener = networkListener).apply {
            dspAdapters = this@RTBBannerView.dspAdapters
            dspAdapters?.forEach { it.setAdDelegate(adEventListener) }
        }

        // Drop the previous response, then start collecting from the DSP adapters
        bidLoader?.let {
            // Clears the response before collecting.
            it.response = null
            // The callback receives the loader, the placement and the size object current at this
            // call, so a later change to bannerSize does not alter this request.
            it.signalsCollector.collectSignals(
                it.dspAdapters,
                BannerSignalsCallback(it, configuration, this@RTBBannerView.bannerSize)
            )
        }
    }

    /**
     * Any size the caller's params carry is overwritten with bannerSize in pixels. Passing null
     * creates new params and re-enters this method, which then takes the first branch.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        if (this.layoutParams != null) {
            layoutParams.width = Dimensions.dpToPx(this.bannerSize.width)
            layoutParams.height = Dimensions.dpToPx(this.bannerSize.height)
        } else {
            this.layoutParams = LayoutParams(
                Dimensions.dpToPx(this.bannerSize.width),
                Dimensions.dpToPx(this.bannerSize.height)
            )
        }
    }
}
