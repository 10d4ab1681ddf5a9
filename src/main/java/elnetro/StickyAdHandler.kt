package elnetro

import ads.manager.view.AdViewManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.iab.omid.library.yoc.adsession.FriendlyObstructionPurpose
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import container.AdContainer
import container.AdContainerView
import logging.VisxLogger
import omid.FriendlyObstructionListener
import ui.ButtonFactory
import com.ixlevia.telmelix.ads.AdLayoutHelper
import display.DisplayUtils
import js.AdWebView
import kotlin.math.ceil

/**
 * Moves the manager's ad view out of its inline wrapper into a full-width overlay on the window's
 * decor view, and puts it back when the sticky effect is cleared.
 */
class StickyAdHandler(val manager: AdViewManager) {

    var webView: AdWebView? = null
    var adView: AdContainerView? = null
    var containerWrapper: AdContainer? = null
    private lateinit var closeButton: Button
    lateinit var properties: StickyProperties

    /**
     * Flag indicating the sticky effect is active; cleared when the sticky ad is closed.
     */
    var isStickyActive = false

    /**
     * Flag indicating the sticky ad is currently shown.
     */
    var isStickyShown = false

    /**
     * RelativeLayout overlaying the AnchorView and embedding the sticky ad.
     */
    var anchorViewMirror: RelativeLayout? = null

    /**
     * DecorView reference, on which the AnchorViewMirror is added (for overlay
     * with sticky ad).
     */
    private var decorView: ViewGroup? = null

    /**
     * Height of sticky ad based on width and height ratio.
     */
    private var stickyHeight = 0

    /**
     * Width of sticky ad based on width and height ratio.
     */
    private var stickyWidth = 0

    /**
     * Reference to OnScrollChangedListener so it can be removed again.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Placement of the ad used when positioning and clearing the sticky ad.
     */
    var position: String = ""

    private val anchorView: View?
        get() = manager.anchorView

    init {
        // Must run first: setupCloseButton passes webView to ButtonFactory, and
        // stickyWidth/stickyHeight start as the inline ad size converted to px.
        initFromManager()
        initProperties()
        setupCloseButton()

        // For inline-to-sticky use the scroll listener
        if (manager.inlineToSticky) {
            addScrollListener()
        }

        // positionAd also reads properties.position. checkVisibility acts only when this field is
        // "top" or "bottom", so with "auto" it never clears the effect.
        position = "auto"
    }

    /**
     * Positions the sticky ad based on the position properties (top/bottom/auto).
     *
     * Requirements are a valid AnchorViewMirror and VisxAdViewContainer.
     */
    fun positionAd() {
        if (anchorViewMirror != null && adView != null) {
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "StickyHandler",
                "StickyEffectSucces",
                VisxLogLevel.DEBUG,
                "positionStickyAd",
                manager
            )

            // Load based on Bottom, Top or Auto
            val shouldPositionAtBottom =
                (properties.position == "bottom"
                        || position == "bottom"
                        || (properties.position == "auto" && properties.stickyMode == "manual"))
            // Bottom is chosen when either position is "bottom", or when properties ask for "auto"
            // with "manual" sticky mode. Everything else pins to the top.
            if (shouldPositionAtBottom) {
                // Bottom anchor logic (recyclerview)
                if (anchorView is RecyclerView) {
                    // Aligns the ad with the bottom edge of the mirror, which has the anchor's
                    // height. For example, a 1200 px mirror and a 250 px ad give y = 950.
                    adView?.y = ((anchorViewMirror?.measuredHeight ?: 0) - stickyHeight).toFloat()
                } else {
                    // Bottom anchor logic (others)
                    val displaySizeInPx = DisplayUtils.screenSize(manager)
                    // Without a RecyclerView anchor the screen height is used. For example, 1920 -
                    // 250 = 1670.
                    adView?.y = (displaySizeInPx.height - stickyHeight).toFloat()
                }
            } else {
                // 'top' position of StickyAd, global for all
                adView?.y = 0f
            }

            //Center horizontally
            if (decorView != null && adView != null) {
                // Centring example: decor 1080 px wide and ad 728 px wide give x = 176.
                val adViewContainerXPos: Int =
                    (decorView!!.width - (adView?.width ?: 0)) / 2
                adView?.x = adViewContainerXPos.toFloat()
            } else {
                logFailure(
                    failureReason = "VisxAdSDMManager and/or VisxAdViewContainer null",
                    methodName = "positionAdContainerCenterHorizontal"
                )
            }
        } else {
            logFailure(
                failureReason = "AnchorViewMirror and/or VisxAdViewContainer null",
                methodName = "positionStickyAd"
            )
        }
    }

    /**
     * OnClick listener for the close button.
     */
    private fun onCloseClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        // The tracker is told before the views are moved back. isStickyActive is cleared even if
        // clearStickyEffect only logs.
        manager.actionTracker.stickyAdWillBeClosed(manager)
        clearStickyEffect()
        isStickyActive = false
    }

    /**
     * Restores the previous inline state of the banner ad.
     */
    private fun restoreAdContainer() {
        // Empty and hide the AnchorViewMirror
        anchorViewMirror?.removeView(adView)
        // GONE keeps the now empty full-width overlay from being drawn or taking touches over the
        // content.
        anchorViewMirror?.visibility = View.GONE
        anchorViewMirror?.invalidate()
        // A view can have only one parent, so addView would throw if the ad were still attached
        // elsewhere.
        if (adView?.parent != null) {
            (adView?.parent as ViewGroup).removeView(adView)
        }
        // The close button belongs only to the sticky state. It is re-added in
        // setupAdViewContainer.
        adView!!.removeView(closeButton)
        containerWrapper?.addView(adView)
        AdLayoutHelper.updateLayoutParams(containerWrapper, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // Apply previous AdSize values
        AdLayoutHelper.updateLayoutParams(
            adView,
            DisplayUtils.toPx(manager.widthDp, manager.context),
            DisplayUtils.toPx(manager.heightDp, manager.context)
        )
        // positionAd moved the ad vertically inside the mirror, and inline it must sit at the top
        // of its wrapper.
        adView?.y = 0f
        containerWrapper?.requestLayout()
        containerWrapper?.invalidate()

        // Reset/clear state properties
        isStickyShown = false
        // Reported only after the inline layout has been restored.
        manager.actionTracker.stickyAdClosed(manager)
    }

    /**
     * Sets the banner ad to transparently cover the entire view.
     *
     * Requirements are valid decorView instance (from manager activity reference)
     * and valid AnchorViewMirror, VisxContainerWrapperView, VisxAdViewContainer instances.
     */
    private fun setupAdViewContainer() {
        // Get parent DecorView from activity of manager
        decorView = manager.activity?.window?.decorView as ViewGroup

        // Create and add invisible AnchorViewMirror
        anchorViewMirror = RelativeLayout(manager.context)
        // The mirror takes the anchor's height. Without an anchor it takes the decor height minus
        // the navigation bar, for example 1920 - 96 = 1824.
        anchorViewMirror?.layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                if (manager.anchorView != null) manager.anchorView!!.height
                else (decorView?.height
                    ?: 0) - hardwareNavigationHeight(manager.context)
            )
        // Added to the decor view so the overlay lies above the whole activity content.
        decorView?.addView(anchorViewMirror)

        // Position Y from the top-left window location
        anchorViewMirror?.let { transparentView ->
            val locationOnScreen = IntArray(2)
            if (manager.anchorView != null) {
                manager.anchorView!!.getLocationInWindow(locationOnScreen)
            } else {
                decorView?.getLocationInWindow(locationOnScreen)
            }

            // Only y is copied, so the mirror's top lines up with the anchor (or decor) top in
            // window coordinates.
            transparentView.y = locationOnScreen[1].toFloat()
        }

        // Register OMID Friendly Obstruction changes to reflect actual sticky VisibleView location
        anchorViewMirror?.viewTreeObserver?.addOnGlobalLayoutListener(
            FriendlyObstructionListener(
                anchorViewMirror!!,
                manager.omidAdSession,
                FriendlyObstructionPurpose.OTHER,
                "Transparent Anchor View Mirror for StickyAd"
            )
        )

        anchorViewMirror?.viewTreeObserver?.addOnGlobalLayoutListener(
            OneShotLayoutListener(this)
        )

        // Check for required instances for sticky effect
        if (containerWrapper != null
            && adView != null
            && anchorViewMirror != null
            && webView != null
        ) {
            // Reset dimensions back to 1px, to enable transparent 'cover'
            containerWrapper?.removeView(adView)
            // The wrapper stays attached at one pixel high, so its screen position keeps following
            // the scrolled content. checkVisibility reads that position.
            AdLayoutHelper.updateLayoutParams(containerWrapper, stickyWidth, 1)
            if (adView?.parent != null) {
                (adView?.parent as ViewGroup).removeView(adView)
            }
            // The ad is detached from any parent first, because a view can have only one parent.
            anchorViewMirror?.addView(adView)
            if (closeButton.parent != null) {
                (closeButton.parent as ViewGroup).removeView(closeButton)
            }
            // The close button is likewise detached first, since it may still be in another
            // container.
            adView?.addView(closeButton)

            // Resize used adSize values to content (stickyHeight/stickyWidth)
            AdLayoutHelper.updateLayoutParams(adView, stickyWidth, stickyHeight)
            AdLayoutHelper.updateLayoutParams(webView, stickyWidth, stickyHeight)

            // Fire STICKY recover Event
            webView?.evaluateJS("mraid.fireEvent('visxToSticky');")
            // Set only when the reparenting really happened. clearStickyEffect does nothing but
            // log unless this is true.
            isStickyShown = true
        } else {
            logFailure(
                failureReason = "VisxAdViewContainer, AnchorViewMirror, VisxContainerWrapperView "
                        + "and/or VisxAdView null",
                methodName = "setupVisxAdViewContainer"
            )
        }

        // Trigger scroll event, by scrolling by 1 pixel to update scrollHeight
        anchorView?.let {
            // Changing the scroll position fires OnScrollChanged, which runs checkVisibility once
            // without user input.
            it.scrollTo(0, it.scrollY + 1)
        } ?: logFailure(
            failureReason = "VisxAdSDMManager and/or AnchorView null",
            methodName = "updateCurrentScrollHeight"
        )
    }

    /**
     * Checks the scroll position of the ad containers and clears the sticky
     * effect once the ad has scrolled back into its inline range.
     */
    private fun checkVisibility() {
        // Sticky webView visibility check by scroll position
        val bounds = Rect()
        anchorView?.getHitRect(bounds)
        // This guards only against a null wrapper. The returned Boolean is non-null whenever the
        // wrapper exists, so the block runs whether or not it is visible.
        if (containerWrapper?.getLocalVisibleRect(bounds) != null) {
            val adViewLocation = IntArray(2)
            val anchorViewLocation = IntArray(2)
            // adViewLocation receives the wrapper (inline slot) position, and anchorViewLocation
            // receives the sticky ad position.
            containerWrapper?.getLocationOnScreen(adViewLocation)
            adView?.getLocationOnScreen(anchorViewLocation)
            if (isStickyShown) {
                when (position) {
                    "top" -> {
                        val ay = adViewLocation[1].toFloat()
                        val navBarHeight: Float = hardwareNavigationHeight(manager.context).toFloat()
                        // Example: wrapper at y 200, navigation bar 48 px and density 2 give 200 +
                        // 96 = 296. That is at least a 250 px ad, so the effect is cleared.
                        val pxToRemove = ay + navBarHeight * manager.density
                        if (pxToRemove >= adView!!.height) {
                            clearStickyEffect()
                            isStickyActive = false
                            isStickyShown = false
                        }
                    }
                }
            }

            // If anchorView Views are scrolled out of visible range clear sticky effect
            val adViewLeftX = adViewLocation[0]
            val adViewTopY = adViewLocation[1]
            val adViewRightX = adViewLocation[0] + (containerWrapper?.width ?: 0)
            val adViewBottomY = adViewLocation[1] + (containerWrapper?.height ?: 0)
            val contentViewLeftX = anchorViewLocation[0]
            val contentViewRightX = anchorViewLocation[0] + (adView?.width ?: 0)
            val contentViewTopY = anchorViewLocation[1]
            val contentViewBottomY = anchorViewLocation[1] + (adView?.height ?: 0)
            // True when the wrapper rectangle and the ad rectangle do not overlap at all.
            if (contentViewLeftX > adViewRightX
                || contentViewRightX < adViewLeftX
                || contentViewTopY > adViewBottomY
                || contentViewBottomY < adViewTopY
            ) {
                val currentScrollHeight: Int = adViewLocation[1]
                val lastScrollHeight = anchorViewLocation[1]
                if (isStickyShown) {
                    when (position) {
                        "top" -> {}
                        "bottom" -> {
                            // Check if actively scrolled to the top/bottom end of a scrollable
                            // (eg. last 'page' has less content than previous, so content (and
                            // WebView) slides down and user stays at 0 scrollPos)
                            val isInView: Boolean =
                                currentScrollHeight <= (DisplayUtils.screenSize(manager).height + adView!!.height)
                            if (isInView) {
                                // Clears when the wrapper is above the mirror's bottom and either
                                // moved by at most 10 px relative to the ad or sits above it at a
                                // non-zero y.
                                val justScrolledToBottomOrBounced: Boolean =
                                    anchorViewMirror!!.height > currentScrollHeight
                                            && ((Math.abs(currentScrollHeight - lastScrollHeight) <= 10) ||
                                            (currentScrollHeight != 0 && currentScrollHeight < lastScrollHeight))

                                // If Views scrolled out of visible range clear sticky effect
                                if (justScrolledToBottomOrBounced) {
                                    clearStickyEffect()
                                    isStickyActive = false
                                    isStickyShown = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a currently shown VisxStickyWebView effect.
     *
     * Requirements are a valid AnchorViewMirror, VisxContainerWrapperView and
     * VisxAdViewContainer.
     */
    fun clearStickyEffect() {
        // Repeated close clicks or scroll callbacks after a clear only log, because isStickyShown
        // is already false.
        if (isStickyShown
            && anchorViewMirror != null
            && containerWrapper != null
            && adView != null
        ) {
            // If the activity is null, nothing is restored and no closed event is sent.
            manager.activity?.runOnUiThread {
                restoreAdContainer()
            }
        } else {
            logFailure(
                failureReason = "VisxAdSDMManager, AnchorViewMirror, "
                        + "VisxContainerWrapperView and/or VisxAdViewContainer null",
                methodName = "clearStickyEffect"
            )
        }
    }

    /**
     * Sets the sticky effect to a banner ad.
     *
     * Requirements are a valid VisxAdView, VisxContainerWrapperView and VisxAdViewContainer.
     */
    fun showStickyEffect() {
        // Ensure the WebView and its containers are set
        if (webView != null && containerWrapper != null && adView != null) {
            manager.runOnUiThread {
                setupAdViewContainer()
            }
        }
    }

    /**
     * Sets the sticky properties and recalculates the sticky size.
     */
    fun setStickyProperties(
        threshold: Int, srcWidth: Int, srcHeight: Int,
        position: String, stickyMode: String
    ) {
        // Set new properties
        if (threshold >= 0) {
            // Negative thresholds are ignored and the previous value is kept.
            properties.threshold = threshold
        }
        // Unknown positions are ignored. stickyMode below is taken as given.
        if (position == "bottom" || position == "top" || position == "auto") {
            properties.position = position
        }
        properties.stickyMode = stickyMode

        // Width and height must both be positive, or the sticky size keeps its previous value.
        if (srcWidth > 0 && srcHeight > 0) {
            val deviceDimensions = DisplayUtils.screenSize(manager)
            val deviceWidthDp = DisplayUtils.toDp(
                deviceDimensions.width,
                manager.context
            )
            val deviceHeightDp = DisplayUtils.toDp(deviceDimensions.height, manager.context)
            val widthDp: Int
            val heightDp: Int
            if (deviceHeightDp > deviceWidthDp) {
                widthDp = deviceWidthDp
                // Keeps the source aspect ratio. For example, width 360 dp with a 320x50 source
                // gives ceil(56.25) = 57 dp.
                heightDp =
                    ceil(
                        widthDp.toDouble()
                                / srcWidth.toDouble() * srcHeight.toDouble()
                    ).toInt()
            } else {
                // Otherwise both device values are used as they are, without keeping the source
                // ratio.
                widthDp = deviceWidthDp
                heightDp = deviceHeightDp
            }
            // Stored in px. These become the sizes applied to the ad and the WebView in
            // setupAdViewContainer.
            properties.width = DisplayUtils.toPx(widthDp, manager.context)
            properties.height = DisplayUtils.toPx(heightDp, manager.context)

            // Re-set values
            stickyWidth = properties.width
            stickyHeight = properties.height
        } else {
            Log.i("VISX_SDK --->", "visSetToStickyProperties width and/or height are 0")
        }
    }

    /**
     * Reports a failed sticky effect step to the remote log.
     */
    fun logFailure(failureReason: String, methodName: String) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            "StickyHandler",
            "StickyEffectFailed : $failureReason",
            VisxLogLevel.NOTICE,
            methodName,
            manager
        )
    }

    /**
     * Height of the hardware navigation bar for the current orientation, 0 if there is none.
     */
    private fun hardwareNavigationHeight(context: Context): Int {
        val resources = context.resources
        val identifier = resources.getIdentifier(
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height"
            else "navigation_bar_height_landscape",
            "dimen",
            "android"
        )
        // getIdentifier returns 0 when the platform has no such dimen, so the height is then
        // treated as 0.
        return if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
    }

    /**
     * Copies the ad views and the inline ad size from the manager.
     */
    private fun initFromManager() {
        webView = manager.adWebView
        adView = manager.adViewContainer
        containerWrapper = manager.modalView
        // Until setStickyProperties gets valid sizes, the sticky size equals the inline ad size.
        stickyHeight = DisplayUtils.toPx(manager.heightDp, manager.context)
        stickyWidth = DisplayUtils.toPx(manager.widthDp, manager.context)
    }

    /**
     * Creates the default sticky properties.
     */
    private fun initProperties() {
        properties = StickyProperties(width=manager.aspectRatioWidth, height=manager.sizeFactor)
    }

    /**
     * Creates and configures the sticky ad close button.
     */
    private fun setupCloseButton() {
        closeButton = ButtonFactory.create(
            manager,
            webView
        )
        closeButton.setOnClickListener { onCloseClicked(it) }
    }

    /**
     * Attaches a custom OnScrollChangedListener to the anchorView to check
     * on position changes of the current content (in context of the scrolling
     * of anchorView or other setups).
     */
    private fun addScrollListener() {
        // The same instance is kept so removeScrollListener can unregister it.
        scrollListener = ViewTreeObserver.OnScrollChangedListener { checkVisibility() }
        manager.anchorView?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)
    }

    /**
     * Removes the OnScrollChangedListener
     */
    fun removeScrollListener() {
        // The field is not cleared, so calling this again repeats a removal of the same listener.
        if (scrollListener != null) {
            manager.anchorView?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        }
    }
}
