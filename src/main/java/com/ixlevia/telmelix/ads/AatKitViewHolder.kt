/*
 * Binds a mediated native ad to a list row. ADMOB and DFP ads get a NativeAdView-based layout, and
 * every other network gets a plain layout. bind sends null to clearAd and anything else to bindAd.
 * bindAd reuses the row's first child when it suits the network and reinflates otherwise.
 * findViews caches the view fields, which are shared across binds. adData tracks the ad currently
 * attached so it can be detached before another ad, on clear or on unbind.
 */
package com.ixlevia.telmelix.ads

import app.adapters.BindableViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.internal.ad.NativeAd
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ActivityHelper
import logging.Logger2
import app.glide.bitmap.ShimmerPlaceholder

class AatKitViewHolder(view: View, private val adLocation: Int) : BindableViewHolder<Any>(view) {

    private var headlineView: TextView? = null
    private var imageView: View? = null
    private var bodyView: TextView? = null
    private var ctaView: Button? = null
    private var advertiserView: TextView? = null
    private var ratingBar: RatingBar? = null
    /**
     * The ad last attached by bindAd, checked against the next item and detached in bindAd,
     * clearAd and unbind.
     */
    private var adData: NativeAdData? = null

    override fun bind(itemData: Any?) {
        if (itemData == null) {
            clearAd()
        } else {
            bindAd(itemData)
        }
    }

    private fun bindAd(itemData: Any) {
        // Anything that is not NativeAdData is only logged and leaves the row as it was.
        if (itemData !is NativeAdData) {
            Logger2.debug("AATKit: %s", itemData)
            return
        }
        val prevData = adData
        // The previous ad is detached only when a different object arrives, so rebinding the same
        // ad keeps its attachment.
        if (prevData !== itemData && prevData != null) prevData.detachFromLayout()

        // Already bound to this ad
        if (adData == itemData) return

        // The row's context must be a ComponentActivity, or this cast throws.
        val activity = itemView.context as ComponentActivity
        ActivityHelper.hideAdFallback(activity, itemView as ViewGroup, 0)

        adData = itemData
        val root = itemView as ViewGroup
        root.visibility = View.VISIBLE
        // The first child, if any, is taken as the layout left by an earlier bind and must be a
        // ViewGroup.
        var adLayout = if (root.childCount == 0) null else root.getChildAt(0) as ViewGroup

        val mediaView = root.findViewById<View?>(2131363420)
        val admob = itemData.network == AdNetwork.ADMOB || itemData.network == AdNetwork.DFP

        if (admob) {
            // A missing child, or no view under the looked-up id, means the row holds nothing
            // reusable for this network, as after clearAd, so the row is emptied and reinflated.
            if (adLayout == null || mediaView == null) {
                root.removeAllViews()
                // Location 0 picks its layout by orientation, 3 has its own, and every other value
                // shares one.
                val layout = when (adLocation) {
                    0 -> if (AppCore.isLandscape()) 2131559066 else 2131559065
                    3 -> 2131559067
                    else -> 2131559064
                }
                val inflater = LayoutInflater.from(root.context)
                // inflate with a parent attaches the layout and returns that parent, so the
                // NativeAdView is then looked up inside the row.
                adLayout = inflater.inflate(layout, root).findViewById<ViewGroup>(2131363419)
            }
            findViews()
            ctaView!!.setOnClickListener(null)
            // Asset views are registered only when the found layout really is a NativeAdView; the
            // texts are still filled in below either way.
            if (adLayout is NativeAdView) {
                adLayout.callToActionView = ctaView
                adLayout.bodyView = bodyView
                adLayout.headlineView = headlineView
                adLayout.iconView = imageView
            }
        } else {
            // clearAd sets headlineView to null, so a generic ad bound after a clear always
            // reinflates, even if a child is present.
            if (adLayout == null || adLayout is NativeAdView || headlineView == null) {
                // a leftover AdMob layout or a placeholder cannot host a generic ad
                if (adLayout != null) {
                    (adLayout as? NativeAdView)?.destroy()
                    root.removeAllViews()
                }
                val layout = when (adLocation) {
                    0 -> if (AppCore.isLandscape()) 2131559071 else 2131559070
                    3 -> 2131559073
                    else -> 2131559069
                }
                val inflater = LayoutInflater.from(root.context)
                // With a parent given, inflate returns the parent, so adLayout here is the row
                // root, and that is what the click forwarding and attachToLayout receive.
                adLayout = inflater.inflate(layout, root) as ViewGroup
                findViews()
                ctaView!!.setOnClickListener { v -> performAdClick(adLayout, v) }
            }
        }

        // populate ad views with data
        headlineView!!.text = itemData.title
        loadImage(imageView, itemData.imageUrl)
        bindText(bodyView, itemData.description)
        bindText(ctaView, itemData.callToAction)
        bindText(advertiserView, itemData.advertiser)
        setRating(ratingBar, itemData.rating)
        if (adLayout != null) itemData.attachToLayout(
            adLayout, imageView, null, ctaView
        )
    }

    private fun performAdClick(adLayout: ViewGroup, view: View) {
        adLayout.performClick()
    }

    private fun clearAd() {
        adData?.detachFromLayout()
        adData = null
        // Clearing headlineView forces the generic path to reinflate on the next bind.
        headlineView = null

        val root = itemView as ViewGroup
        root.visibility = View.VISIBLE
        root.removeAllViews()

        AdLayoutHelper.showNativeAd(root.context, root)
        ActivityHelper.showAdFallback(root.context as AppCompatActivity, root, 0, null)
    }

    /**
     * Searches the whole row, not just adLayout; an absent id yields null, which the bind helpers
     * skip, though the headline and call-to-action are dereferenced with !! afterwards.
     */
    private fun findViews() {
        headlineView = itemView.findViewById(2131361977)
        imageView = itemView.findViewById(2131361967)
        bodyView = itemView.findViewById(2131361970)
        ctaView = itemView.findViewById(2131361971)
        advertiserView = itemView.findViewById(2131361965)
        ratingBar = itemView.findViewById(2131361984)
    }

    private fun loadImage(view: View?, url: String?) {
        if (view == null) return
        // A null URL hides the view; a non-null one requires the view to be an ImageView because
        // of the cast.
        if (url == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            Glide.with(view)
                .load(url)
                .d0(ShimmerPlaceholder.createDrawable())
                .into((view as ImageView))
        }
    }

    private fun setRating(ratingBar: RatingBar?, rating: NativeAd.NativeAdRating?) {
        if (ratingBar == null) return
        if (rating == null) ratingBar.visibility =
            View.GONE else {
            ratingBar.rating = rating.value.toFloat()
            ratingBar.visibility = View.VISIBLE
        }
    }

    private fun bindText(view: TextView?, text: String?) {
        if (view == null) return
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the row, detaches the ad data and drops the reference.
     */
    override fun unbind() {
        // Unlike clearAd, the inflated layout and cached views are kept for reuse, and with adData
        // null the next ad bound is always repopulated.
        val activity = itemView.context as ComponentActivity
        ActivityHelper.hideAdFallback(activity, itemView as ViewGroup, 0)
        itemView.visibility = View.GONE
        adData?.detachFromLayout()
        adData = null
    }
}
