/*
 * Fills a native ad layout inside a given container and later undoes it. bind accepts only a
 * NativeAd, notifies ActivityHelper, hides placeholders, reuses the NativeAdView already in the
 * container or inflates one, wires its child views, hands the ad over and starts any video. unbind
 * restores the sized banner and asks ActivityHelper to show an interstitial in the same container
 * slot. The container's context must resolve to a ComponentActivity, since both paths cast it.
 */
package com.ixlevia.telmelix.ads

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ActivityUtils2
import logging.Logger2

class NativeAdBinder(private val adContainer: View) {
    private var nativeAdView: NativeAdView? = null
    private var videoController: VideoController? = null

    /**
     * Null text hides the view rather than leaving old text visible; a null view is ignored.
     */
    private fun setTextOrHide(view: TextView?, text: String?) {
        if (view == null) return
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    fun bind(ad: Any?) {
        if (ad !is NativeAd) return

        val activity = ActivityUtils2.findActivity(adContainer.context) as ComponentActivity
        ActivityHelper.showFallbackInterstitial(activity, adContainer, R.id.ad_container)

        AdLayoutHelper.hideAdPlaceholders(adContainer as ViewGroup)

        // An ad view left by an earlier bind is reused, so repeated binds do not stack layouts; an
        // inflated root that is not a NativeAdView leaves nothing to fill.
        var nativeAdView = adContainer.findViewById<NativeAdView?>(R.id.ad_view)
        if (nativeAdView == null) {
            val inflater = View.inflate((adContainer as ViewGroup).context, R.layout.ad_unit_full_width, null)
            adContainer.addView(inflater)
            nativeAdView = inflater as? NativeAdView
        }

        this.nativeAdView = nativeAdView

        // A missing or mistyped child view throws inside this block and is only logged, leaving
        // the ad partly filled.
        try {
            nativeAdView?.let {
                val mediaView = it.findViewById<MediaView?>(R.id.media_view)
                it.mediaView = mediaView
                it.headlineView = it.findViewById<View?>(R.id.ad_headline)
                it.bodyView = it.findViewById<View?>(R.id.ad_body)
                it.callToActionView = it.findViewById<View?>(R.id.ad_call_to_action)
                it.iconView = it.findViewById<View?>(R.id.ad_app_icon)
                val iconView = it.iconView as ImageView?
                iconView!!.clipToOutline = true

                (it.headlineView as TextView).text = ad.headline
                mediaView!!.mediaContent = ad.mediaContent

                setTextOrHide(it.bodyView as TextView, ad.body)
                setTextOrHide(it.callToActionView as Button, ad.callToAction)

                if (ad.icon == null) {
                    it.iconView?.visibility = View.GONE
                } else {
                    (it.iconView as ImageView).setImageDrawable(ad.icon?.drawable)
                    it.iconView?.visibility = View.VISIBLE
                }

                // Called after the asset views are assigned, which the SDK needs in order to
                // attach the ad to them.
                it.setNativeAd(ad)

                val mediaContent = ad.mediaContent
                // Kept for getVideoController; playback starts only when the media holds video,
                // and the result is null without media content.
                videoController = mediaContent?.videoController?.also {
                    if (it.hasVideoContent()) it.play()
                }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    fun unbind() {
        AdLayoutHelper.showSizedBannerAd(adContainer.context, adContainer as ViewGroup)
        val activity = ActivityUtils2.findActivity(adContainer.context) as ComponentActivity
        ActivityHelper.showInterstitial(activity, adContainer, R.id.ad_container, null)
    }

    fun getVideoController(): VideoController? = videoController
}
