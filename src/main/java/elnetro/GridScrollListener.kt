/*
 * Forwards every grid onScroll callback to the handler's updateAdPosition so the ad follows
 * scrolling; scroll-state changes are ignored.
 */
package elnetro

import android.widget.AbsListView

class GridScrollListener(
    private val handler: UnderstitialHandler
) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(gridView: AbsListView, scrollState: Int) {
    }

    override fun onScroll(gridView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        handler.updateAdPosition()
    }
}
