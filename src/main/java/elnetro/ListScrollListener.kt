/*
 * Forwards every list onScroll callback to the handler's updateAdPosition so the ad follows
 * scrolling; scroll-state changes are ignored.
 */
package elnetro

import android.widget.AbsListView

class ListScrollListener(
    private val handler: UnderstitialHandler
) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(listView: AbsListView, scrollState: Int) {
    }

    override fun onScroll(listView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        handler.updateAdPosition()
    }
}
