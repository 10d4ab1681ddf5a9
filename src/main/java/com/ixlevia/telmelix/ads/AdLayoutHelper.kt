/*
 * Adds, shows, hides and removes ad placeholder views inside a caller-supplied ad container,
 * finding each one by a fixed view id so a repeated show call reuses the existing child instead of
 * adding a second one. The show methods create a banner, sized banner, native or fullscreen
 * placeholder on first use, attach it with layout params suited to the parent, and then make it
 * visible. hideAdPlaceholders only makes placeholders invisible, while removeAdPlaceholders also
 * runs each one's cleanup call and detaches it, so a later show call builds a fresh view. Heights
 * and margins come from dimension resources.
 */
package com.ixlevia.telmelix.ads

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.lazyUnsynchronized

object AdLayoutHelper {
    /**
     * Resolved from the application context, so no Context parameter is needed; it supplies the
     * equal top and bottom margin for both layout-params builders.
     */
    private val verticalMargin: Int by lazyUnsynchronized {
        loadVerticalMarginPx()
    }

    private fun loadVerticalMarginPx(): Int {
        return AppCore.getAppContext().resources.getDimensionPixelSize(R.dimen.ad_vertical_margin)
    }

    // A layoutHeight of 0 means the banner wraps its content
    private fun createAdLayoutParams(parent: ViewGroup, layoutHeight: Int): ViewGroup.LayoutParams {
        // The parent's concrete type decides the params class, since a ViewGroup expects its own
        // LayoutParams subclass; any parent that is not a RelativeLayout gets FrameLayout params.
        // Example: layoutHeight 150 in a FrameLayout gives MATCH_PARENT by 150 px with center
        // gravity.
        val lp: ViewGroup.MarginLayoutParams = if (parent is RelativeLayout) {
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (layoutHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else layoutHeight
            ).apply {
                // -1 is RelativeLayout.TRUE, the value a verb-only rule such as CENTER_IN_PARENT
                // takes.
                addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            }
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                if (layoutHeight == 0) ViewGroup.LayoutParams.WRAP_CONTENT else layoutHeight).apply {
                gravity = Gravity.CENTER
            }
        }

        lp.setMargins(0, verticalMargin, 0, verticalMargin)
        return lp
    }

    /**
     * Always RelativeLayout params with full width, wrapped height and the shared vertical
     * margins, whatever the eventual parent is; no centering rule is set.
     */
    fun createDefaultLayoutParams(): ViewGroup.LayoutParams =
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, verticalMargin, 0, verticalMargin)
        }

    /**
     * Tablets pick one of three heights by the ad width in dp: above 720 uses the tablet height,
     * above 400 up to 720 the mid-width height, and 400 or less the small-width height, so 600 dp
     * lands in the mid-width bucket. Phones always use the phone height.
     */
    fun getAdHeight(context: Context): Int = if (PSApplication.isTablet()) {
        val width = BaseAdController.getAdSizeDp(context)

        when {
            width > 720 -> context.resources.getDimensionPixelSize(R.dimen.ad_tablet_height)
            width > 400 -> context.resources.getDimensionPixelSize(R.dimen.ad_mid_width_height)
            else -> context.resources.getDimensionPixelSize(R.dimen.ad_small_width_height)
        }
    } else {
        context.resources.getDimensionPixelSize(R.dimen.ad_phone_height)
    }

    /**
     * Only changes visibility, keeping the views attached so a later show call finds them by id
     * and shows them again; the fullscreen placeholder is not touched, and missing views are
     * skipped by the safe calls.
     */
    fun hideAdPlaceholders(adLayout: ViewGroup) {
        val bannerPlaceholder = adLayout.findViewById<View>(R.id.banner_placeholder)
        bannerPlaceholder?.visibility = View.INVISIBLE

        val nativePlaceholder = adLayout.findViewById<View>(R.id.native_placeholder)
        nativePlaceholder?.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun showFullscreenAd(context: Context, adLayout: ViewGroup) {
        var bannerPlaceholder: View? = adLayout.findViewById(R.id.fullscreen_placeholder)
        // Created only when the container holds no view with this id anywhere below it, so
        // repeated calls never stack duplicates; it is added with the container's default params.
        if (bannerPlaceholder == null) {
            bannerPlaceholder = FullscreenAdPlaceholder(context).apply {
                id = R.id.fullscreen_placeholder
            }
            adLayout.addView(bannerPlaceholder)
        }
        bannerPlaceholder.visibility = View.VISIBLE
    }

    @JvmStatic
    fun showBannerAd(context: Context, adLayout: ViewGroup, layoutHeight: Int) {
        var bannerPlaceholder: View? = adLayout.findViewById(R.id.banner_placeholder)
        if (bannerPlaceholder == null) {
            bannerPlaceholder = BannerAdPlaceholder(context).apply {
                allowLandscape = true
                id = R.id.banner_placeholder
                // appropriateSize is true only for the toolbox container and false for every other
                // one.
                appropriateSize = adLayout.id == R.id.ad_layout_toolbox
            }
            // Unlike showSizedBannerAd, this path passes params from createAdLayoutParams, so the
            // banner is centered with the shared vertical margins and the requested height.
            adLayout.addView(bannerPlaceholder,
                createAdLayoutParams(adLayout, layoutHeight)
            )
        }
        bannerPlaceholder.visibility = View.VISIBLE
    }

    @JvmStatic
    fun showSizedBannerAd(context: Context, adLayout: ViewGroup) {
        var bannerPlaceholder: View? = adLayout.findViewById(R.id.banner_placeholder)
        if (bannerPlaceholder == null) {
            bannerPlaceholder = BannerAdPlaceholder(context).apply {
                id = R.id.banner_placeholder
                // Sized through dimensionRatioAsSize with the DEFAULT size rather than explicit
                // layout params; it gets the container's default params and no margins.
                dimensionRatioAsSize = true
                size = BannerAdPlaceholder.Size.DEFAULT
            }

            adLayout.addView(bannerPlaceholder)
        }
        bannerPlaceholder.visibility = View.VISIBLE
    }

    @JvmStatic
    fun showNativeAd(context: Context, adLayout: ViewGroup) {
        var nativePlaceholder: View? = adLayout.findViewById(R.id.native_placeholder)
        if (nativePlaceholder == null) {
            nativePlaceholder = NativeAdPlaceholder(context).apply {
                id = R.id.native_placeholder
            }
            adLayout.addView(nativePlaceholder)
            // addView(View) has just assigned the parent's default params, so they are non-null
            // here and can be adjusted for centering; any other params type is left uncentered.
            val lp = nativePlaceholder.layoutParams!!
            when (lp) {
                is RelativeLayout.LayoutParams -> lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                is FrameLayout.LayoutParams -> lp.gravity = Gravity.CENTER
            }
            // Reassigning the params makes the view request a new layout with the added rule or
            // gravity.
            nativePlaceholder.layoutParams = lp
        }
        nativePlaceholder.visibility = View.VISIBLE
    }

    @JvmStatic
    fun removeAdPlaceholders(adLayout: ViewGroup) {
        val bannerPlaceholder = adLayout.findViewById<View>(R.id.banner_placeholder)
        // The type checks confirm the view exists and is of the type the show methods create; a
        // view with this id of another type stays in place. Each placeholder's cleanup call runs
        // before it leaves the hierarchy, and the fullscreen placeholder is not removed here.
        if (bannerPlaceholder is BannerAdPlaceholder) {
            bannerPlaceholder.release()
            adLayout.removeView(bannerPlaceholder)
        }

        val nativePlaceholder = adLayout.findViewById<View>(R.id.native_placeholder)
        if (nativePlaceholder is NativeAdPlaceholder) {
            nativePlaceholder.stopRefresh()
            adLayout.removeView(nativePlaceholder)
        }
    }

    /**
     * Gives [view] this layout width and height (pixels or a LayoutParams constant); a view
     * without layout params gets new ones.
     */
    fun updateLayoutParams(view: View?, width: Int, height: Int) {
        if (view == null) return
        val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
