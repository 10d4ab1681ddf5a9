/*
 * A layout view that requests one ad and shows it inside itself. It reads the ad unit id, the
 * "<width>x<height>" size and the interstitial flag from XML attributes. Each time it is attached
 * to a window it builds a VisxAdManager from those values. The manager's tracker is either the one
 * the host assigned or a default one that only logs, except that when loading finishes it shows
 * the ad: it puts the ad view into this layout, or shows an interstitial. Detaching stops the
 * managers.
 */
package com.zendelia.visx.sdk.adview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import elnetro.ScrollParentFinder
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.util.ad.PlacementType
import ads.manager.view.StyleableIds
import logging.VisxLogger
import numbers.NumberParser
import request.AdRequestParams
import app.quanorel.tracker.StickyAdTrackerBase

class VisxAd : RelativeLayout {
    private var adManager: VisxAdManager? = null
    private var secondaryAdManager: VisxAdManager? = null

    var actionTracker: StickyAdTrackerBase? = null

    private var adUnitId: String? = ""

    private var adSize: String? = ""

    private var interstitial: Boolean = false

    private var anchorViewGroup: ViewGroup? = null

    /**
     * Found lazily on first read and then cached. It is looked up only for non-interstitial ads,
     * so for an interstitial it stays null and the builder gets no anchor. When no scrolling
     * parent exists, the getter logs a warning and returns null, and it searches again on the next
     * read.
     */
    val anchorView: View?
        get() {
            if (anchorViewGroup == null && !interstitial) {
                if (ScrollParentFinder.findScrollParent(this) != null) {
                    anchorViewGroup = ScrollParentFinder.findScrollParent(this)
                } else {
                    Log.w(
                        "VISX_SDK --->",
                        "Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view"
                    )
                }
            }

            return anchorViewGroup
        }

    /**
     * The constructor used for XML inflation. The three fields are reset first so that attributes
     * missing from the XML leave empty strings rather than stale values; getString still returns
     * null for an attribute that is absent. The typed array is recycled in finally, even if a read
     * throws.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.adUnitId = ""
        this.adSize = ""
        val obtainStyledAttributes =
            context.theme.obtainStyledAttributes(attrs, StyleableIds.visxAd, 0, 0)
        try {
            this.adUnitId = obtainStyledAttributes.getString(StyleableIds.visxAdUnitId)
            this.adSize = obtainStyledAttributes.getString(StyleableIds.visxAdSize)
            this.interstitial =
                obtainStyledAttributes.getBoolean(StyleableIds.visxAdInterstitial, false)
            obtainStyledAttributes.getBoolean(StyleableIds.visxAdOptionalFlag, false)
        } finally {
            obtainStyledAttributes.recycle()
        }
    }

    /**
     * This constructor does not read any attributes. The ad unit id and size stay empty and
     * interstitial stays false, so the ad is requested with a 0x0 inline size unless the fields
     * change.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.adUnitId = ""
        this.adSize = ""
    }

    /**
     * Gives the host's tracker if one was set before attachment, otherwise an object that only
     * logs. Only the default tracker's onAdLoadingFinished calls showAdManager. A custom tracker
     * therefore gets no automatic display from this view, because showAdManager is private to it.
     */
    private fun actionTrackerOrDefault(): StickyAdTrackerBase {
        return actionTracker ?: object : StickyAdTrackerBase {
            override fun onAdClicked() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdClicked")
            }

            override fun onAdClosed() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdClosed")
            }

            override fun onAdLeftApplication() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdLeftApplication")
            }

            override fun onAdLoadingFailed(
                visxAdManager: VisxAdManager,
                message: String,
                errorCode: Int,
                isFinal: Boolean
            ) {
                VisxLogger.logMessage("VISX_AD_BANNER: onAdLoadingFailed: $message errorCode: $errorCode is final: $isFinal")
            }

            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
                VisxLogger.logMessage("VISX_AD_BANNER: onAdLoadingFinished: $message")
                // Loading is done, so the finished manager's ad is now put on screen, inline or as
                // an interstitial.
                showAdManager(this@VisxAd, visxAdManager)
            }

            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdLoadingStarted")
            }

            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdRequestStarted")
            }

            override fun onAdResponseReceived(visxAdManager: VisxAdManager, cpm: Double, currency: String) {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdResponseReceived()")
            }

            override fun onAdResumeApplication() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdResumeApplication()")
            }

            override fun onAdSizeChanged(width: Int, height: Int) {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdSizeChanged")
            }

            override fun onAdViewable() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onAdViewable()")
            }

            override fun onEffectChange(effect: String) {
                VisxLogger.logMessage("VISX_AD_BANNER: onEffectChange() -> effect: $effect")
            }

            override fun onInterstitialClosed() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onInterstitialClosed")
            }

            override fun onInterstitialWillBeClosed() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onInterstitialWillBeClosed")
            }

            override fun onLandingPageOpened(isExternalBrowser: Boolean) {
                VisxLogger.logMessage("VISX_AD_BANNER: onLandingPageOpened in external browser: $isExternalBrowser")
            }

            override fun onVideoFinished() {
                Log.i("VISX_SDK --->", "VISX_AD_BANNER: onVideoFinished")
            }
        }
    }

    /**
     * A new manager is built on every attach and replaces the previous reference. For this reason
     * actionTracker has to be set before the view is attached for the new manager to use it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val sizeSeparator = Regex("x")
        var adSizeWidth = 0
        var adSizeHeight = 0
        this.adManager = VisxAdManager.Builder()
            .context(getContext())
            .actionTracker(actionTrackerOrDefault())
            .adUnitId(this.adUnitId)
            .adSize(
                if (this.interstitial) {
                    AdRequestParams.INTERSTITIAL
                } else {
                    val initialAdSize = adSize
                    if (!initialAdSize.isNullOrEmpty()) {
                        // Ad size is given as "<width>x<height>"
                        val sdkAdSize = sizeSeparator.split(initialAdSize, 0)
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        // If there is no "x", indexing [1] throws. The exception is logged, the
                        // width keeps its parsed value and the height stays 0, so "300" becomes
                        // Size(300, 0).
                        try {
                            adSizeWidth = NumberParser.parse(sdkAdSize[0])
                            adSizeHeight = NumberParser.parse(sdkAdSize[1])
                        } catch (e: Exception) {
                            VisxLogger.logMessage("VISX_AD_BANNER: exception: " + e)
                        }
                    } else {
                        Log.w("VISX_SDK --->", "VISX_AD_BANNER: AdSize incorrect")
                    }
                    // A null or empty size string, or a parse failure of the first part, leaves
                    // both dimensions 0, and the result is Size(0, 0).
                    AdRequestParams(Size(adSizeWidth, adSizeHeight), PlacementType.INLINE)
                }
            )
            .configure()
            .anchorView(this.anchorView)
            .build()
    }

    /**
     * Both managers are stopped before the superclass detaches, while the view is still part of
     * the hierarchy; the safe calls skip a manager that was never built.
     */
    override fun onDetachedFromWindow() {
        this.adManager?.stop()
        this.secondaryAdManager?.stop()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * A null manager is ignored. For inline ads, old children are removed before the ad view
         * is added, so only one ad view is hosted at a time, and the view is made visible in case
         * it had been hidden.
         */
        private fun showAdManager(v: VisxAd, visxAdManager: VisxAdManager?) {

            if (visxAdManager != null) {
                if (v.interstitial) {
                    visxAdManager.showInterstitial()
                } else {
                    v.visibility = View.VISIBLE
                    v.removeAllViews()
                    v.addView(visxAdManager.adView())
                }
            }
        }
    }
}
