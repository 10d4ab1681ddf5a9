/*
 * Smoothly scrolls a RecyclerView to a position. It then posts a second step that shifts the list
 * so the item's view sits centered along the scroll axis. NO_POSITION scrolls to the start
 * instead. Portrait orientation is treated as the horizontal axis.
 */
package com.ixlevia.telmelix.utils

import android.content.res.Configuration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewScroller {
    @JvmStatic
    fun scrollToPosition(rv: RecyclerView, position: Int) {
        // This cast throws for any other layout manager, even when the position is NO_POSITION.
        val layoutManager = rv.layoutManager as LinearLayoutManager
        if (position == RecyclerView.NO_POSITION) {
            rv.smoothScrollToPosition(0)
            return
        }
        rv.smoothScrollToPosition(position)
        rv.post { centerItem(layoutManager, position, rv) }
    }

    private fun centerItem(
        layoutManager: LinearLayoutManager,
        position: Int,
        rv: RecyclerView,
    ) {
        // If the item has no laid-out view when the posted call runs, centering is skipped.
        val view = layoutManager.findViewByPosition(position) ?: return

        val isHorizontal = rv.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val parentSize = if (isHorizontal) rv.width else rv.height
        val childSize = if (isHorizontal) view.width else view.height

        val viewStart = if (isHorizontal) view.left else view.top
        // For example, a 1000 px list with a 200 px item starting at 700 gives 700 - (500 - 100) =
        // 300, a 300 px scroll forward.
        val delta = viewStart - (parentSize / 2 - childSize / 2)

        if (delta != 0) {
            if (isHorizontal) {
                rv.smoothScrollBy(delta, 0)
            } else {
                rv.smoothScrollBy(0, delta)
            }
        }
    }
}
