/*
 * Fills a container view with a mediated native ad. ADMOB and DFP ads get a NativeAdView layout,
 * and all other networks get a freshly inflated plain layout. bind detaches the held ad when a
 * different object arrives, hides the fallback and placeholders, and then routes by network. clear
 * detaches the ad and hands the container to the banner and fallback helpers. adData and
 * genericView are the only state kept between calls.
 */
package com.ixlevia.telmelix.ads

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ad.NativeAdData
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.ActivityUtils2
import app.glide.bitmap.ShimmerPlaceholder

class NativeAdContainer(private val container: View) {
    private var adData: NativeAdData? = null
    /**
     * The plain layout added by the last generic bind, kept so the next generic bind can remove it
     * before adding a new one.
     */
    private var genericView: View? = null

    private fun bindAdMob(data: NativeAdData) {
        // A NativeAdView already in the container is reused; only when none is found is one
        // inflated and appended.
        var nativeAdView: NativeAdView? = container.findViewById(2131363421)

        if (nativeAdView == null) {
            val adView = View.inflate(container.context, 2131558972, null)
            (container as ViewGroup).addView(adView)
            // If the inflated root is not a NativeAdView it stays added to the container, but
            // binding stops at the check below.
            nativeAdView = adView as? NativeAdView
        }

        if (nativeAdView == null) return
        // Asset views are registered with the NativeAdView before their texts and images are set.
        nativeAdView.mediaView = nativeAdView.findViewById<MediaView>(2131361980)
        nativeAdView.headlineView = nativeAdView.findViewById(2131361977)
        nativeAdView.bodyView = nativeAdView.findViewById(2131361970)
        nativeAdView.callToActionView = nativeAdView.findViewById(2131361971)

        val iconView = nativeAdView.findViewById<ImageView>(2131361966)
        iconView.clipToOutline = true
        nativeAdView.iconView = iconView

        setTextOrHide(nativeAdView.headlineView as TextView, data.title)
        setTextOrHide(nativeAdView.bodyView as TextView, data.description)
        setTextOrHide(nativeAdView.callToActionView as Button, data.callToAction)

        // A null, empty or literal "null" icon URL hides the icon; only other values are loaded.
        if (data.iconUrl.isNullOrEmpty() || data.iconUrl == "null") {
            nativeAdView.iconView?.visibility = View.GONE
        } else {
            Glide.with(nativeAdView)
                .load(data.iconUrl)
                .d0(ShimmerPlaceholder.createDrawable())
                .into(nativeAdView.iconView as ImageView)
            nativeAdView.iconView?.visibility = View.VISIBLE
        }

        // Attaching comes last, after every asset view has its content.
        data.attachToLayout(nativeAdView, nativeAdView.mediaView, nativeAdView.iconView, nativeAdView.callToActionView)
    }

    private fun bindGenericAd(data: NativeAdData) {
        // Any NativeAdView left by an AdMob bind is destroyed and removed, so it does not stay
        // beside the plain layout.
        val nativeAdView = container.findViewById<NativeAdView>(2131363421)
        nativeAdView?.let {
            it.destroy()
            (container as ViewGroup).removeView(it)
        }

        genericView?.let { (container as ViewGroup).removeView(it) }
        // A new plain layout is inflated on every generic bind, so nothing from the previous
        // generic ad is reused.
        val view = View.inflate(container.context, 2131558973, null) as ViewGroup
        (container as ViewGroup).addView(view)
        genericView = view

        val mediaView = view.findViewById<ImageView>(2131361980)
        val headlineView = view.findViewById<TextView>(2131361977)
        val iconView = view.findViewById<ImageView>(2131361966)
        val bodyView = view.findViewById<TextView>(2131361970)
        val ctaView = view.findViewById<TextView>(2131361971)
        val advertiserView = view.findViewById<TextView>(2131361965)

        setTextOrHide(headlineView, data.title)
        setTextOrHide(bodyView, data.description)
        setTextOrHide(advertiserView, data.advertiser)
        setTextOrHide(ctaView, data.callToAction)

        if (data.iconUrl.isNullOrEmpty() || data.iconUrl == "null") {
            iconView?.visibility = View.GONE
        } else {
            iconView?.visibility = View.VISIBLE
            loadImage(iconView!!, data.iconUrl)
        }

        // The main image follows the same rule as the icon: null, empty or "null" hides it.
        if (data.imageUrl.isNullOrEmpty() || data.imageUrl == "null") {
            mediaView?.visibility = View.GONE
        } else {
            mediaView?.visibility = View.VISIBLE
            loadImage(mediaView!!, data.imageUrl)
        }

        data.attachToLayout(view, mediaView, iconView, ctaView)
    }

    /**
     * A non-null URL requires the view to be an ImageView because of the cast.
     */
    private fun loadImage(view: View, url: String?) {
        if (url == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            Glide.with(view)
                .load(url)
                .d0(ShimmerPlaceholder.createDrawable())
                .into(view as ImageView)
        }
    }

    /**
     * Only null hides the view; an empty string is still shown, with no text.
     */
    private fun setTextOrHide(view: TextView?, data: String?) {
        if (view == null) {
            return
        }

        if (data == null) {
            view.visibility = View.GONE
        } else {
            view.text = data
            view.visibility = View.VISIBLE
        }
    }

    fun bind(item: Any?) {
        // Any other type is ignored, leaving the current ad and views as they are.
        if (item !is NativeAdData) return

        val old = adData
        // The same object bound again is not detached, but it is still repopulated below.
        if (old !== item) {
            old?.detachFromLayout()
        }

        adData = item

        // The container's context must resolve through ActivityUtils2.findActivity to a
        // ComponentActivity, or the cast throws.
        val activity = ActivityUtils2.findActivity(container.context) as ComponentActivity
        ActivityHelper.hideAdFallbackById(activity, container, R.id.ad_container)
        AdLayoutHelper.hideAdPlaceholders(container as ViewGroup)

        if (item.network == AdNetwork.ADMOB || item.network == AdNetwork.DFP) {
            bindAdMob(item)
        } else {
            bindGenericAd(item)
        }
    }

    fun clear() {
        adData?.detachFromLayout()
        adData = null
        val context = container.context
        // The ad views are not removed here; only the ad is detached before the helpers are
        // called.
        AdLayoutHelper.showSizedBannerAd(context, container as ViewGroup)

        val activity = ActivityUtils2.findActivity((container as ViewGroup).context) as ComponentActivity
        ActivityHelper.showAdFallbackById(activity, container, R.id.ad_container, null)
    }
}
