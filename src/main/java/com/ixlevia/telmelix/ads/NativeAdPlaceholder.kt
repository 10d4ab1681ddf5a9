/*
 * Shows house banners in place of an ad and rotates them every 15 seconds. A photo view filling
 * the layout at a 1080:381 ratio holds the current banner, loaded through Glide from a drawable
 * named after the entry in bannerTypes. Rotation starts 15 seconds after the first layout and
 * reschedules itself until a banner cannot be loaded or stopRefresh is called. Tapping the banner
 * opens the store page for the current entry, and assigned layout params get their height replaced
 * with a width-based maximum.
 */
package com.ixlevia.telmelix.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.visual.components.SimplePhotoView
import android.os.Handler
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.Random

class NativeAdPlaceholder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var bannerView: ImageView? = null
    /**
     * Index into bannerTypes, starting at a random entry seeded from the current time.
     */
    private var currentIndex: Int

    private val refreshHandler = Handler()
    private val refreshTask: RefreshTask = RefreshTask()

    init {
        currentIndex = Random(System.currentTimeMillis()).nextInt(bannerTypes.size)

        setOnClickListener(this)

        // Before the first layout the timer waits for a layout change, and the listener removes
        // itself so later layouts do not post again.
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    refreshHandler.postDelayed(refreshTask, 15000)
                }
            })
        } else {
            refreshHandler.postDelayed(refreshTask, 15000)
        }
        addBannerView()
    }

    private fun addBannerView() {
        // The id check keeps a second call from adding another photo view.
        if (findViewById<View?>(R.id.simplePhotoView) == null) {
            // Zero size with all four edges on the parent lets the constraints and the ratio
            // decide the size.
            val lp = LayoutParams(0, 0).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                dimensionRatio = "1080:381"
            }
            val spv = SimplePhotoView(context).apply {
                id = R.id.simplePhotoView
                setOnClickListener(this@NativeAdPlaceholder)
            }
            addView(spv, lp)
            bannerView = spv
        }
    }

    private inner class RefreshTask : Runnable {
        override fun run() {
            // Reposts only after a successful load, so one failed load ends the rotation.
            if (loadNextBanner()) {
                refreshHandler.postDelayed(this, 15000)
            }
        }
    }

    private fun loadBannerDrawable(@DrawableRes bannerRes: Int) {
        // Cross-fades from the previous banner and skips the disk cache for the bundled drawable.
        Glide.with(context)
            .load(bannerRes)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(bannerView!!)
    }

    private fun loadNextBanner(): Boolean {
        // Advances with wrap-around: with two entries, index 1 becomes (1 + 1) % 2 = 0.
        currentIndex = (currentIndex + 1) % bannerTypes.size
        val bannerRes = ResourceUtils.getResourceId(
            "banner_" + bannerTypes.get(currentIndex),
            "drawable"
        )
        // A resource id of 0 means no drawable with that name, and no Glide load is started on a
        // destroyed context.
        if (bannerRes > 0 && bannerView != null && !AppCore.isContextDestroyed(context)) {
            loadBannerDrawable(bannerRes)
            return true
        }
        return false
    }

    private fun getViewMaxHeight(): Int {
        val padding = context.resources.getDimensionPixelSize(R.dimen.research_screen_ad_banner_margin)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val availableWidth = screenWidth - 2 * padding
        // For a 1080 px screen and 16 px margins the width is 1048 and the height 1048 * 0.4125 =
        // 432; large screens use half the width, giving 216.
        return ((if (AppCore.isLargeScreen()) availableWidth / 2 else availableWidth) * .4125f).toInt()
    }

    fun stopRefresh() {
        // Removes every pending message, ending the rotation; the view never calls this itself, so
        // its owner has to.
        refreshHandler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {
        // Only a tap on a view with the photo view's id opens the store, for the banner shown at
        // that moment.
        when (v.id) {
            R.id.simplePhotoView -> ActivityNavigationHelper.openMarketPage(
                context,
                "com.example." + bannerTypes.get(currentIndex)
            )
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)

        // Loads the current banner the first time params are assigned, before any rotation has
        // run.
        if (bannerView?.drawable == null) {
            loadBannerDrawable(
                ResourceUtils.getResourceId("banner_" + bannerTypes.get(currentIndex), "drawable")
            )
        }

        // The height is written into the params after they are applied, replacing whatever the
        // parent asked for.
        params?.height = getViewMaxHeight()
    }

    companion object {
        /**
         * Each name forms both the drawable name banner_ plus the name and the store package
         * suffix.
         */
        private val bannerTypes: Array<String?> = arrayOf("posters", "cards")
    }
}
