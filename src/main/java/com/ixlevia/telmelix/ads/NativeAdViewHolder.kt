/*
 * Shows a Google native ad in a list row through one NativeAdView that is looked up at
 * construction and re-added to the row when needed. A null item turns the row into a placeholder.
 * The placeholder asks ActivityHelper for a rewarded ad and, if that load fails, hands the row to
 * AdLayoutHelper. Any other item is treated as a NativeAd and populated into the view. nativeAd
 * holds the ad being shown, so it can be destroyed when a different ad arrives or the placeholder
 * replaces it.
 */
package com.ixlevia.telmelix.ads

import app.adapters.BindableViewHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.ActivityHelper
import logging.Logger2

class NativeAdViewHolder(convertView: View, val adLocation: Int) : BindableViewHolder<Any>(convertView) {
    /**
     * Found once in the constructor and kept even after showPlaceholder removes it from the row,
     * so later binds can add it back.
     */
    private val adView: NativeAdView = convertView.findViewById(R.id.native_ad_row_view)
    private var nativeAd: NativeAd? = null

    override fun bind(itemData: Any?) {
        if (itemData == null) {
            showPlaceholder()
        } else {
            bindAd(itemData)
        }
    }

    private fun bindAd(itemData: Any) {
        val root = itemView as ViewGroup

        AdLayoutHelper.removeAdPlaceholders(root)
        // showPlaceholder empties the row and so detaches adView; in that case it is added back
        // here.
        if (adView.parent == null) {
            root.addView(adView)
        }

        val activity = root.context as ComponentActivity
        ActivityHelper.showFallbackRewarded(activity, root, 0)
        // Only an ad being replaced by a different object is destroyed; rebinding the same ad
        // keeps it alive.
        if (nativeAd != null && itemData !== nativeAd) {
            destroyAd()
        }
        // Any non-null item must be a NativeAd, or this cast throws.
        val nativeAdData = itemData as NativeAd
        nativeAd = nativeAdData
        populate(nativeAdData, adView)
        root.visibility = View.VISIBLE
    }

    private fun showPlaceholder() {
        // The current ad is destroyed before the row is emptied for the placeholder.
        destroyAd()
        itemView.visibility = View.VISIBLE

        val root = itemView as ViewGroup
        root.visibility = View.VISIBLE
        root.removeAllViews()

        // The placeholder path needs an AppCompatActivity as context, a narrower requirement than
        // bindAd's cast.
        val activity = root.context as AppCompatActivity
        ActivityHelper.showRewarded(activity, root, 0, object : BaseAdController.AdLoadListener {
            // Only a failed load changes the row further, handing it to
            // AdLayoutHelper.showNativeAd.
            override fun onAdFailedToLoad() = updateRoot(root)
        })
    }

    private fun updateRoot(root: ViewGroup) {
        AdLayoutHelper.showNativeAd(root.context, root)
    }

    override fun unbind() {
        val activity = itemView.context as ComponentActivity
        ActivityHelper.showFallbackRewarded(activity, itemView as ViewGroup, 0)
        itemView.visibility = View.GONE
        // Drops the reference without destroying the ad or removing adView from the row.
        nativeAd = null
    }

    fun destroyAd() {
        nativeAd?.destroy()
    }

    companion object {
        /**
         * Registers each asset view by id before filling it, and calls setNativeAd last, once
         * every asset is in place.
         */
        fun populate(nativeAd: NativeAd, adView: NativeAdView) {
            try {
                // The headline view is required: if it is absent, the !! below throws, and the
                // catch logs it, skipping setNativeAd.
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.imageView = adView.findViewById(R.id.ad_app_image)
                adView.priceView = adView.findViewById(R.id.ad_price)
                adView.starRatingView = adView.findViewById(R.id.ad_stars)
                adView.storeView = adView.findViewById(R.id.ad_store)
                adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

                (adView.headlineView as TextView?)!!.text = nativeAd.headline
                if (adView.bodyView != null) {
                    // A null or empty body, call-to-action, price or store becomes INVISIBLE so
                    // its space is kept, whereas an empty advertiser becomes GONE.
                    if (nativeAd.body == null || nativeAd.body!!.isEmpty()) {
                        adView.bodyView!!.visibility = View.INVISIBLE
                    } else {
                        adView.bodyView!!.visibility = View.VISIBLE
                        (adView.bodyView as TextView?)!!.text = nativeAd.body
                    }
                }
                if (adView.callToActionView != null) {
                    if (nativeAd.callToAction == null || nativeAd.callToAction!!.isEmpty()) {
                        adView.callToActionView!!.visibility = View.INVISIBLE
                    } else {
                        adView.callToActionView!!.visibility = View.VISIBLE
                        (adView.callToActionView as Button?)!!.text = nativeAd.callToAction
                    }
                }
                if (adView.imageView != null) {
                    // The icon wins over the images. With no icon and images [a, b], a is shown;
                    // with no icon and no images, the view is GONE.
                    if (nativeAd.icon == null) {
                        val images = nativeAd.images
                        if (images.isEmpty()) {
                            adView.imageView!!.visibility = View.GONE
                        } else {
                            adView.imageView!!.visibility = View.VISIBLE
                            (adView.imageView as ImageView?)!!.setImageDrawable(images[0].drawable)
                        }
                    } else {
                        adView.imageView!!.visibility = View.VISIBLE
                        (adView.imageView as ImageView?)!!.setImageDrawable(nativeAd.icon!!.drawable)
                    }
                }
                if (adView.priceView != null) {
                    if (nativeAd.price == null || nativeAd.price!!.isEmpty()) {
                        adView.priceView!!.visibility = View.INVISIBLE
                    } else {
                        adView.priceView!!.visibility = View.VISIBLE
                        (adView.priceView as TextView?)!!.text = nativeAd.price
                    }
                }
                if (adView.storeView != null) {
                    if (nativeAd.store == null || nativeAd.store!!.isEmpty()) {
                        adView.storeView!!.visibility = View.INVISIBLE
                    } else {
                        adView.storeView!!.visibility = View.VISIBLE
                        (adView.storeView as TextView?)!!.text = nativeAd.store
                    }
                }
                if (adView.starRatingView != null) {
                    // starRating is converted to Float, so 4.5 becomes 4.5f; a missing rating
                    // hides the bar but keeps its space.
                    if (nativeAd.starRating != null) {
                        (adView.starRatingView as RatingBar?)!!.rating = nativeAd.starRating!!.toFloat()
                        adView.starRatingView!!.visibility = View.VISIBLE
                    } else {
                        adView.starRatingView!!.visibility = View.INVISIBLE
                    }
                }
                if (adView.advertiserView != null) {
                    if (nativeAd.advertiser == null || nativeAd.advertiser!!.isEmpty()) {
                        adView.advertiserView!!.visibility = View.GONE
                    } else {
                        adView.advertiserView!!.visibility = View.VISIBLE
                        (adView.advertiserView as TextView?)!!.text = nativeAd.advertiser
                    }
                }
                adView.setNativeAd(nativeAd)
            } catch (e: Exception) {
                // Any exception while populating is logged; views filled before it stay as they
                // are, and setNativeAd is not called.
                Logger2.error(e)
            }
        }
    }
}
