/*
 * Scrolls a list that uses a LinearLayoutManager so a target position becomes visible, and retries
 * once after layout when no items are laid out yet.
 */
package com.ixlevia.telmelix.utils.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

private fun scrollWhenLaidOut(view: RecyclerView, manager: LinearLayoutManager, scrollTarget: Int) {
    val firstPosition = manager.findFirstVisibleItemPosition()
    val lastPosition = manager.findLastVisibleItemPosition()

    if (firstPosition == -1 && lastPosition == -1) {
        // Nothing laid out yet: check again once the view has been laid out
        view.post {
            if (scrollTarget < manager.findFirstVisibleItemPosition() || scrollTarget > manager.findLastVisibleItemPosition()) {
                manager.scrollToPositionWithOffset(maxOf(scrollTarget - 1, 0), 0)
            }
        }
    } else if (scrollTarget < firstPosition || scrollTarget > lastPosition) {
        // An off-screen target puts the item before it at the top, so the target sits second:
        // target 10 puts item 9 at the top, while target 0 keeps 0 at the top.
        manager.scrollToPositionWithOffset(maxOf(scrollTarget - 1, 0), 0)
    }
}

fun RecyclerView.scrollIntoView(scrollTarget: Int) {
    // Any other layout manager throws IllegalArgumentException; subclasses of LinearLayoutManager
    // pass this check.
    if (layoutManager !is LinearLayoutManager) {
        throw IllegalArgumentException("LayoutManager is not supported")
    }
    val manager = layoutManager as LinearLayoutManager
    scrollWhenLaidOut(this, manager, scrollTarget)
}
