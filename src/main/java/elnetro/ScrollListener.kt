/*
 * On each RecyclerView scroll, adds the vertical delta in dp to the shared
 * ReactiveScrollingHandler.scrollBaseline. When an anchor view exists, it sends the initial
 * coordinates, the running total and this delta to the ad's mraid.visxOnScroll.
 */
package elnetro

import ads.manager.view.AdViewManager
import androidx.recyclerview.widget.RecyclerView
import display.DisplayUtils

class ScrollListener(private val manager: AdViewManager, private val initialX: Int, private val initialY: Int) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, sx: Int, sy: Int) {
        super.onScrolled(recyclerView, sx, sy)

        // Track the scroll delta
        ReactiveScrollingHandler.scrollBaseline += DisplayUtils.pxToDp(sy, manager.context)

        // The baseline is updated on every scroll, but the script is called only while anchorView
        // is set.
        manager.anchorView?.also {
            manager.adWebView?.evaluateJS("mraid.visxOnScroll(${initialX}, ${initialY}, ${ReactiveScrollingHandler.scrollBaseline}, ${DisplayUtils.pxToDp(sy, manager.context)});")
        }
    }
}
