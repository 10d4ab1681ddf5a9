/*
 * Reports the scroll state of an ad's anchor container to the ad's web content by evaluating
 * mraid.visxOnScroll calls. initReactiveScrolling checks the anchor and web view, measures the
 * anchor's on-screen height and picks the scroll-view or RecyclerView setup. Each setup sends an
 * initial call with the scrollable height and current position in dip, then registers a listener
 * for later scrolls. The previous position and delta live in this singleton, so every ad manager
 * shares them. Both success and failure of setup are logged remotely.
 */
package elnetro

import android.app.Activity
import android.graphics.Point
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import android.widget.ScrollView
import ads.manager.view.AdViewManager
import display.DisplayUtils
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import logging.VisxLogger
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object ReactiveScrollingHandler {
    var scrollBaseline = 0
    /**
     * Previous position, current position and delta are in dip and shared by all managers; a
     * scroll on one anchor changes the delta seen by another.
     */
    private var previousScrollY = 0
    private var currentScrollY = 0
    private var scrollDelta = 0
    /**
     * Holds the current scroll-view listener per manager so a repeated init can detach the old
     * one; weak keys let entries drop once a manager is collected.
     */
    private val scrollListeners = WeakHashMap<AdViewManager, ViewTreeObserver.OnScrollChangedListener>()

    fun initReactiveScrolling(adManager: AdViewManager) {
        if (adManager.anchorView == null || adManager.adWebView == null) {
            logScrollFailure(adManager,
                "AnchorView and/or VisxAdView and/or Context is NULL", "init")
        } else {
            val context = adManager.context as Activity
            val display = DisplayUtils.getDisplay(context)
            val size = Point()
            display?.getRealSize(size)
            when {
                adManager.anchorView is ScrollView || adManager.anchorView is NestedScrollView -> {
                    val inlineRect = DisplayUtils.getViewRect(adManager.anchorView!!)
                    // On-screen height of the anchor in px, for example top 100 and bottom 900
                    // give 800, later subtracted from the content height.
                    val inlineHeight = inlineRect.bottom - inlineRect.top
                    initScrollView(adManager, inlineHeight)
                }
                adManager.anchorView is RecyclerView -> {
                    val inlineRect = DisplayUtils.getViewRect(adManager.anchorView!!)
                    val inlineHeight = inlineRect.bottom - inlineRect.top
                    initRecyclerView(adManager, inlineHeight)
                }
                else -> {
                    logScrollFailure(adManager,
                        "AnchorView is not instance of ScrollView nor RecyclerView",
                        "init")
                }
            }
        }
    }


    private fun initScrollView(adManager: AdViewManager, inlineHeight: Int) {
        if (adManager.anchorView != null) {
            val view = adManager.anchorView
            var scrollHeight = 0
            // The content height comes from the first child; a ScrollView with no child falls
            // through to the final else branch and logs a failure.
            if (view is ScrollView && view.getChildAt(0) != null) {
                scrollHeight = view.getChildAt(0).height
            } else if (view is NestedScrollView) {
                val childAt = view.getChildAt(0)
                if (childAt != null) {
                    scrollHeight = childAt.height
                } else {
                    logScrollFailure(adManager, "Scroll view height not obtained", "initScrollView")
                    return
                }
            } else {
                logScrollFailure(adManager, "Scroll view height not obtained", "initScrollView")
                return
            }
            // Distance that can be scrolled in px, for example a 3000 px child in an 800 px view
            // leaves 2200 before conversion to dip.
            val scrollableHeight = scrollHeight - inlineHeight
            val dipScrollableHeight = DisplayUtils.toDip(scrollableHeight, adManager.context)
            val dipMaxHeight = DisplayUtils.toDip(scrollableHeight, adManager.context)
            //observe scroll
            adManager.adWebView?.evaluateJS("mraid.visxOnScroll(" + dipScrollableHeight +
                    ", " + dipMaxHeight + ", " +
                    DisplayUtils.toDip(adManager.anchorView?.scrollY ?: 0,
                        adManager.context) + ", " + scrollDelta + ");")
            // Detaching the previous listener for this manager keeps repeated inits from stacking
            // listeners; it is skipped if the tree observer is no longer alive.
            scrollListeners[adManager]?.let { old ->
                adManager.anchorView?.viewTreeObserver?.takeIf { it.isAlive }
                    ?.removeOnScrollChangedListener(old)
            }
            // The listener holds the manager only weakly, so the map value does not keep its own
            // weak key alive.
            val adManagerRef = WeakReference(adManager)
            // Captures the init-time scrollable height and on-screen height, passed on as
            // dipMaxHeight and validHeight.
            val listener = ViewTreeObserver.OnScrollChangedListener {
                adManagerRef.get()?.let { onScrollChanged(it, dipScrollableHeight, inlineHeight) }
            }
            scrollListeners[adManager] = listener
            adManager.anchorView?.viewTreeObserver?.addOnScrollChangedListener(listener)
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "ReactiveScrollingHandler",
                "VisxOnScrollEnableSuccess",
                VisxLogLevel.INFO,
                "initScrollView",
                adManager
            )
        } else {
            logScrollFailure(adManager, "Scroll view child at 0 position is NULL",
                "initScrollView")
        }
    }

    //recyclerview handler
    private fun initRecyclerView(adManager: AdViewManager, inlineHeight: Int) {
        if (adManager.anchorView == null || adManager.adWebView == null) {
            logScrollFailure(adManager,
                "AnchorView and/or VisxAdView and/or Context is NULL", "initRecyclerView")
        } else {
            val recyclerView = adManager.anchorView as RecyclerView?
            val scrollableWidth = recyclerView!!.computeVerticalScrollRange() - inlineHeight
            val dipScrollableHeight = DisplayUtils.toDip(scrollableWidth, adManager.context)
            val dipMaxHeight = DisplayUtils.toDip(scrollableWidth, adManager.context)
            //observe scroll
            adManager.adWebView?.evaluateJS("mraid.visxOnScroll(" + dipMaxHeight +
                    ", " + dipMaxHeight + ", " +
                    DisplayUtils.toDip(adManager.anchorView?.scrollY ?: 0,
                        adManager.context) + ", " + scrollDelta + ");")
            (adManager.anchorView as RecyclerView).addOnScrollListener(ScrollListener(adManager,
                dipScrollableHeight, dipMaxHeight))
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                "ReactiveScrollingHandler",
                "VisxOnScrollEnableSuccess",
                VisxLogLevel.INFO,
                "initRecyclerView",
                adManager
            )
        }
    }


    /**
     * Sends the init-time height first, then a height recomputed from the child's current height,
     * so content that grows after init is reflected. The delta is the dip change since the last
     * call, for example 100 to 140 gives 40.
     */
    private fun onScrollChanged(adManager: AdViewManager, dipMaxHeight: Int, validHeight: Int) {
        currentScrollY = DisplayUtils.toDip(adManager.anchorView?.scrollY ?: 0, adManager.context)
        scrollDelta = currentScrollY - previousScrollY
        // With no web view, nothing is sent, but the position is still recorded so the next delta
        // is not measured from a stale value.
        if (adManager.adWebView == null) {
            // keep the position for the next scroll delta
            previousScrollY = currentScrollY
            return
        }
        // Only scroll views with a first child send an update; for any other anchor the position
        // is just recorded below.
        if (adManager.anchorView is ScrollView && (adManager.anchorView as ScrollView).getChildAt(0) != null) {
            adManager.adWebView?.evaluateJS("mraid.visxOnScroll(" + dipMaxHeight +
                    ", " + DisplayUtils.toDip((adManager.anchorView!! as ScrollView).getChildAt(0)
                .height - validHeight, adManager.context) + ", " +
                    DisplayUtils.toDip(adManager.anchorView?.scrollY ?: 0,
                        adManager.context) + ", " + scrollDelta + ");")
        } else if (adManager.anchorView is NestedScrollView && (adManager.anchorView as NestedScrollView).getChildAt(
                0) != null) {
            adManager.adWebView?.evaluateJS("mraid.visxOnScroll(" + dipMaxHeight +
                    ", " + DisplayUtils.toDip((adManager.anchorView!! as NestedScrollView).getChildAt(
                0).height - validHeight, adManager.context) + ", " +
                    DisplayUtils.toDip(adManager.anchorView?.scrollY ?: 0,
                        adManager.context) + ", " + scrollDelta + ");")
        }
        previousScrollY = currentScrollY
    }


    /**
     * All setup failures go to remote logging at NOTICE level, with the reason appended to a fixed
     * message.
     */
    private fun logScrollFailure(adManager: AdViewManager, infoStr: String, functionName: String) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            "ReactiveScrollingHandler",
            "VisxOnScrollEnableFailed : $infoStr",
            VisxLogLevel.NOTICE,
            functionName,
            adManager
        )
    }

}
