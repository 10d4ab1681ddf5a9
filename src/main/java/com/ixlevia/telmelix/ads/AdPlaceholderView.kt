/*
 * Shows a placeholder banner from local drawables inside a FrameLayout. setupBanner picks a banner
 * size from the screen and mode, then loads a random category image whose name comes from that
 * size. A main-thread Handler swaps the image every ten seconds once the view first lays out with
 * nonzero height, except in compact mode, which adds a close button instead. Clicking the image
 * opens a market page for the shown category, while the close button or the back key takes the
 * view off its parent. release cancels pending refreshes and drops the Handler.
 */
package com.ixlevia.telmelix.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ThemeUtils
import android.os.Handler
import android.os.Looper
import java.util.Random

/**
 * Custom View to show ads.
 */

open class AdPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Nullable so release can drop it; every post goes through ?. so nothing is scheduled after
     * release.
     */
    private var adTimer: Handler? = Handler(Looper.getMainLooper())

    private var adImageView: ImageView? = null
    private var bannerSize: BannerSize? = null
    private var isCompactMode = false
    private val random = Random()
    /**
     * Index into bannerCategories of the image last loaded; onClick reads it to choose the market
     * page, so it has to match what is on screen.
     */
    private var categoryIndex = 0

    /**
     * Reschedules itself every 10 seconds only while loadBannerImage succeeds; one failed lookup
     * ends the chain for good.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            if (loadBannerImage()) {
                adTimer?.postDelayed(this, 10 * 1000L)
            }
        }
    }

    init {
        val deleteArea = this

        setOnClickListener(this)
        // Starts the refresh chain at the first layout with nonzero height, then unregisters so it
        // starts at most once; isCompactMode is read at that moment, so compact mode suppresses
        // refresh only if setupBanner set it before that layout.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (height != 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (!isCompactMode) {
                        adTimer?.postDelayed(refreshRunnable, 10 * 1000L)
                    }
                }
            }
        })
        addImageView()
        // The back key removes the ad and consumes the event; other keys pass through unhandled.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                deleteArea.removeAd()
                true
            } else {
                false
            }
        }
    }

    private fun addImageView() {
        // The id check keeps repeated calls from adding a second image view.
        if (findViewById<View?>(R.id.ps_ad_image) == null) {
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )

            adImageView = ImageView(context).apply {
                id = R.id.ps_ad_image
                setOnClickListener(this@AdPlaceholderView)
            }
            addView(adImageView, params)
        }
    }

    private fun addCloseButton() {
        // Added only once, pinned to the top end corner, with the margin dimension as padding so
        // the clickable area is larger than the icon.
        if (findViewById<View?>(R.id.ps_ad_close) == null) {
            val margin = resources.getDimensionPixelSize(R.dimen.margin)

            val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.END
            }

            val closeButton = ImageView(context).apply {
                id = R.id.ps_ad_close
                setImageResource(R.drawable.ad_close)
                setOnClickListener(this@AdPlaceholderView)
                setPadding(margin, margin, margin, margin)
            }
            addView(closeButton, params)
        }
    }

    /**
     * Vertical on a large screen takes priority over compact mode, so that banner gets no crop and
     * no close button. Otherwise the width in dp picks the size: 500 gives 468x60, 728 or more
     * gives 728x90, and 400 gives 320x50.
     */
    fun setupBanner(isCompactMode: Boolean, isVertical: Boolean = false) {
        if (isVertical && PSApplication.isLargeScreen()) {
            bannerSize = SKYSCRAPER_BANNER
        } else if (isCompactMode) {
            bannerSize = if (PSApplication.isLandscape()) LANDSCAPE_BANNER else PORTRAIT_BANNER
            // The !! holds because init always runs addImageView on an empty layout, which sets
            // adImageView before this can be called.
            adImageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
            addCloseButton()
        } else {
            val width = BaseAdController.getAdSizeDp(context)
            bannerSize = if (width in 468..727) {
                MEDIUM_BANNER
            } else if (width >= 728) {
                LEADERBOARD_BANNER
            } else {
                STANDARD_BANNER
            }
        }

        this.isCompactMode = isCompactMode
        loadBannerImage()
    }

    fun removeAd() {
        removeAllViews()

        // Removes this view itself from its parent. The loop stops at the first
        // match.
        val parent = parent as? ViewGroup
        if (parent != null && parent.childCount > 0) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (child === this) {
                    parent.removeView(child)
                    break
                }
            }
        }
    }

    /**
     * A null token cancels every pending callback and message on the Handler, including the
     * refresh chain.
     */
    fun release() {
        adTimer!!.removeCallbacksAndMessages(null)
        adTimer = null
    }

    private fun loadBannerImage(): Boolean {
        // With no size yet, this reports success, so a refresh chain that is already running keeps
        // polling until setupBanner sets one.
        bannerSize ?: return true

        val categories = bannerCategories
        categoryIndex = random.nextInt(categories.size)
        // For size 320x50 and category posters this builds banner_320x50_posters, looked up as a
        // drawable; a result of 0 or less counts as not found.
        val resourcePrefix = "banner_" + bannerSize!!.name + "_" + categories[categoryIndex]
        val bannerResource = ThemeUtils.getResourceId(resourcePrefix, "drawable")

        if (bannerResource > 0 && adImageView != null) {
            adImageView?.setImageResource(bannerResource)
            return true
        }

        return false
    }

    /**
     * Only name is used, as the size segment of the resource name; width and height are
     * constructor parameters and are not stored.
     */
    class BannerSize(width: Int, height: Int, val name: String)


    companion object {
        // list categories with promo images in banners
        private val bannerCategories = arrayOf("posters")

        private val STANDARD_BANNER = BannerSize(320, 50, "320x50")
        private val MEDIUM_BANNER = BannerSize(468, 60, "468x60")
        private val LEADERBOARD_BANNER = BannerSize(728, 90, "728x90")
        private val PORTRAIT_BANNER = BannerSize(320, 480, "320x480")
        private val LANDSCAPE_BANNER = BannerSize(480, 320, "480x320")
        private val SKYSCRAPER_BANNER = BannerSize(90, 728, "90x728")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ps_ad_close) {
            removeAd()
        } else {
            // For example, category "posters" opens "com.ixlevia.posters".
            ActivityNavigationHelper.openMarketPage(context, "com.ixlevia." + bannerCategories[categoryIndex])
        }
    }
}
