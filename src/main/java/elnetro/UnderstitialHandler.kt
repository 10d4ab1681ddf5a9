/*
 * Keeps the ad view inside its container between a top and a bottom window bound while the
 * surrounding content scrolls, by setting the ad's y offset. The constructor derives both bounds
 * from a view's bounds and the padding array. initScrollViewHandler registers this handler's
 * listener in a process-wide map and routes the trigger view's scroll events through
 * dispatchScroll, which calls updateAdPosition on every registered handler. The list, grid and
 * recycler listener classes call updateAdPosition directly. clearScrollListener, reached directly
 * or through removeEffect, removes the registrations and detaches listeners from the anchor view.
 */
package elnetro

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.View.OnScrollChangeListener
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import ads.manager.view.AdViewManager
import com.ixlevia.telmelix.ads.AdLayoutHelper
import display.DisplayUtils
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import container.AdContainerView
import logging.VisxLogger

class UnderstitialHandler(
    private val adContainer: AdContainerView,
    initialViewGroup: View,
    private val isInline: Boolean,
    padding: IntArray?
) {
    /**
     * Height of initialViewGroup when the handler is built, which is zero if it has not been laid
     * out yet; updateAdPosition compares it with the span above the top bound.
     */
    private val viewHeight: Int

    /**
     * Window y range the ad is kept within, set once in init from the bounds and padding.
     */
    private var topBound = 0
    private var bottomBound = 0

    /**
     * Holds padding[1]; updateAdPosition reads it as this.windowOffsetY in its second branch,
     * separately from the local of the same name.
     */
    private val windowOffsetY: Int
    private var scrollChangeListener: OnScrollChangeListener? = null
    /**
     * These three fields decide which detach path clearScrollListener takes for RecyclerView,
     * ListView and GridView anchors; a null field skips that path.
     */
    var listScrollListener: ListScrollListener? = null
    var recyclerScrollListener: RecyclerScrollListener? = null
    var gridScrollListener: GridScrollListener? = null
    fun updateAdPosition() {
        // Works only on the container's first child; with no child it logs an error and moves
        // nothing.
        if (adContainer.getChildAt(0) != null) {
            val adView = adContainer.getChildAt(0)

            //Location of the ad container in the window
            val windowLocation = IntArray(2)
            adContainer.getLocationInWindow(windowLocation)
            // This local shadows the field of the same name within the method.
            val windowOffsetY = windowLocation[1]

            //Get visibility status
            var visible: Double
            val rect = Rect()
            val isGlobalVisible = adContainer.getGlobalVisibleRect(rect)
            if (isGlobalVisible) {
                // Visible percentage is the container's visible area over the ad view's area:
                // 1080×300 visible of a 1080×600 ad gives 50.0. A zero-sized ad view gives
                // Infinity or NaN rather than an exception.
                visible = (rect.height() * rect.width()).toDouble()
                visible = visible / (adView.height * adView.width).toDouble()
                visible *= 100.0
            } else {
                visible = 0.0
            }

            //Location of the ad container used for the offsets
            val virtualLocation = IntArray(2)
            // Same call on the same view as above, so virtualOffsetY equals the local
            // windowOffsetY.
            adContainer.getLocationInWindow(virtualLocation)

            //y position of the virtual ad view
            val virtualOffsetY = virtualLocation[1]

            //Difference between the ad location and the top bound
            val topBoundDiff = windowOffsetY - topBound

            //Ad location offset by the bottom bound
            val visibleElementOffsetY = windowOffsetY + bottomBound
            // Branches are tried in order and the first match wins. With topBound 200, a container
            // at y 150 gets adView.y = -150 + 200 = 50, putting the ad at window y 200.
            if (this.topBound >= virtualOffsetY) {
                //move the ad view to the top bound
                setYPos(adView, -virtualOffsetY + this.topBound)
            } else if (visible > 0.0 && visible < 100.0 && this.windowOffsetY > 0 && visibleElementOffsetY - this.topBound >= viewHeight) {
                //move the adView to the bottom bound
                setYPos(adView, -virtualOffsetY + this.bottomBound - adView.height)
            } else if (windowOffsetY + adView.height > this.bottomBound) {
                //move the adview to the bottom bound
                setYPos(adView, -virtualOffsetY + this.bottomBound - adView.height)
            } else if (visible >= 100.0) {
                // Reached only when the ad's bottom fits above bottomBound; otherwise an earlier
                // branch pins its bottom edge there, e.g. container y 1500, ad height 600,
                // bottomBound 1800 gives y = -1500 + 1800 - 600 = -300.
                setYPos(adView, 0f)
            } else if (visible != 0.0 && topBoundDiff < 0) {
                setYPos(adView, -virtualOffsetY + this.topBound)
            } else if (visible > 0.0 && virtualOffsetY <= this.bottomBound) {
                setYPos(adView, -virtualOffsetY + this.bottomBound - adView.height)
            }
        } else {
            Log.e("UnderstitialHandler", "VisxAdViewContainer OR VisxAdView is NULL")
        }
    }

    /**
     * View.y is relative to the parent, so every value passed here is an offset within
     * adContainer.
     */
    private fun setYPos(view: View, yPos: Int) {
        setYPos(view, yPos.toFloat())
    }

    private fun setYPos(view: View, yPos: Float) {
        view.y = yPos
    }

    fun clearScrollListener(adViewManager: AdViewManager) {
        // Removes the shared entry only if it still holds this handler's own listener, so a later
        // handler registered for the same container keeps its entry.
        if (scrollChangeListener != null && understitialViews[adContainer.hashCode()] === scrollChangeListener) {
            understitialViews.remove(adContainer.hashCode())
        }
        // Two-argument remove deletes an entry only when the key maps to this exact listener.
        recyclerScrollListener?.let { recyclerScrollListeners.remove(adContainer.hashCode(), it) }
        listScrollListener?.let { listScrollListeners.remove(adContainer.hashCode(), it) }
        gridScrollListener?.let { gridScrollListeners.remove(adContainer.hashCode(), it) }
        val triggerView = adViewManager.anchorView
        if (triggerView is RecyclerView) {
            // clearOnScrollListeners also drops every other scroll listener on that RecyclerView,
            // not only this handler's.
            if (recyclerScrollListener != null) {
                (triggerView as RecyclerView).removeOnScrollListener(recyclerScrollListener!!)
                //Force remove listeners
                (triggerView as RecyclerView).clearOnScrollListeners()
            }
        } else if (triggerView is ListView) {
            // ListView and GridView hold a single scroll listener, so passing null clears whatever
            // listener is set.
            if (listScrollListener != null) {
                (triggerView as ListView).setOnScrollListener(null)
            }
        } else if (triggerView is GridView) {
            if (gridScrollListener != null) {
                (triggerView as GridView).setOnScrollListener(null)
            }
        } else if (triggerView is ScrollView || triggerView is NestedScrollView) {
            if (scrollChangeListener != null && triggerView != null) {
                triggerView.setOnScrollChangeListener(null)
            }
        } else {
            // Anchors of any other type, including a null anchor, only produce a remote NOTICE
            // log.
            VisxLogger.log(
                LogType.REMOTE_LOGGING,
                TAG,
                "UnderstitialEffectFailed : " +
                    "Unsupported view type element. The supported type are RecyclerView and ScrollView. Please select one of these",
                VisxLogLevel.NOTICE,
                "viewTypeError",
                adViewManager
            )
        }
    }

    fun initScrollViewHandler(adViewManager: AdViewManager, triggerView: View) {
        VisxLogger.log(
            LogType.REMOTE_LOGGING,
            TAG,
            "UnderstitialEffectSuccess",
            VisxLogLevel.DEBUG,
            "initScrollHandler",
            adViewManager
        )

        // The success log is sent even for inline ads, which then get no listeners.
        if (isInline) return

        scrollChangeListener = OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> updateAdPosition() }

        // Registered before the trigger listener, so the first dispatched scroll already reaches
        // this handler; keyed by container hashCode, so a second handler for the same container
        // replaces the entry.
        understitialViews[adContainer.hashCode()] = scrollChangeListener!!

        // The trigger view's listener fans out to every handler in understitialViews, not only
        // this one, and replaces any earlier scroll-change listener on that view.
        triggerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            dispatchScroll(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    init {
        this.viewHeight = initialViewGroup.height

        val windowBounds = DisplayUtils.boundsOf(initialViewGroup)

        // padding must be non-null with at least two entries, otherwise this throws: [0] moves the
        // top bound down and [1] moves the bottom bound up, so bounds 0..2000 with padding {100,
        // 200} give topBound 100 and bottomBound 1800.
        this.topBound = windowBounds.top + padding!![0]

        this.bottomBound = windowBounds.bottom - padding[1]

        this.windowOffsetY = padding[1]
    }

    companion object {
        /**
         * Keyed by container hashCode, with listener objects as values; clearScrollListener
         * removes an entry only on an exact key and value match.
         */
        val recyclerScrollListeners = HashMap<Any, Any>()

        /**
         * Shared by every handler in the process; a handler removes its own entry when its
         * scroll listener is cleared.
         */
        val understitialViews = HashMap<Int, OnScrollChangeListener>()
        val listScrollListeners = HashMap<Any, Any>()
        val gridScrollListeners = HashMap<Any, Any>()

        @JvmStatic
        fun dispatchScroll(
            view: View,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {

            // Notify every registered scroll listener of the scroll event
            for (entry in understitialViews.entries) {
                // Each handler recomputes its own position regardless of which view scrolled; the
                // scroll arguments are passed on, but updateAdPosition does not use them.
                entry.value.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }

        @JvmStatic
        fun removeEffect(adViewManager: AdViewManager) {
            val trgView = adViewManager.anchorView

            // Other anchor types, and containers without a handler, are left unchanged.
            if (
                trgView is ScrollView
                || trgView is RecyclerView
                || trgView is NestedScrollView
                || trgView is ListView
                || trgView is GridView
            ) {
                val adViewContainer = adViewManager.adViewContainer
                if (adViewContainer != null && adViewContainer.understitialHandler != null) {
                    // Both the layout reset, which passes MATCH_PARENT width and WRAP_CONTENT
                    // height to updateLayoutParams, and the listener clearing run inside
                    // runOnUiThread.
                    adViewManager.runOnUiThread {

                        AdLayoutHelper.updateLayoutParams(
                            adViewManager.adViewContainer,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )

                        // The container is read again inside the block and checked for null there
                        // before its handler is cleared.
                        val sdContainer = adViewManager.adViewContainer

                        if (sdContainer != null) {
                            val sdContainerHandler = sdContainer.understitialHandler

                            sdContainerHandler?.clearScrollListener(adViewManager)
                        }
                    }
                }
            }
        }
        private const val TAG = "UnderstitialHandler"
    }
}
