/*
 * Sets offsets for items in a GridLayoutManager grid from each item's span index and span group.
 * Outer columns get firstLastStartEndItemSpacing on their outer side, and gaps between columns
 * come from spacingStartEnd placed on one side only. The first row gets spacingTopBottom above,
 * and rows other than the computed last one get it below. Left and right are mirrored when the
 * root view is RTL.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridEdgeDecoration(
    private val spacingStartEnd: Int,
    private val spacingTopBottom: Int,
    private val firstLastStartEndItemSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val adapter = parent.adapter ?: return
        // Any other layout manager has no span data, so outRect is left as passed in.
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val isRtl = ViewCompat.getLayoutDirection(view.rootView) == View.LAYOUT_DIRECTION_RTL

        val spanCount = manager.spanCount
        val lookup = manager.spanSizeLookup
        val position = parent.getChildAdapterPosition(view)
        val column = lookup.getSpanIndex(position, spanCount)

        // With 3 spans in LTR, (left, right) is (firstLastStartEndItemSpacing, 0) for column 0,
        // (spacingStartEnd, 0) for column 1 and (spacingStartEnd, firstLastStartEndItemSpacing)
        // for column 2. Each gap between columns is therefore spacingStartEnd.
        val left = when {
            column == 0 && !isRtl -> firstLastStartEndItemSpacing
            isRtl -> if (column == spanCount - 1) firstLastStartEndItemSpacing else 0
            else -> spacingStartEnd
        }
        val right = when {
            column == spanCount - 1 && !isRtl -> firstLastStartEndItemSpacing
            isRtl -> if (column == 0) firstLastStartEndItemSpacing else spacingStartEnd
            else -> 0
        }
        // Only the first span group gets top spacing, so stacked rows are separated by the bottom
        // spacing of the row above.
        val top = if (lookup.getSpanGroupIndex(position, spanCount) == 0)
            spacingTopBottom
        else
            0
        // Integer division: 10 items in 3 spans gives (10 - 1) / 3 = 3, compared against the span group index.
        val bottom = if (lookup.getSpanGroupIndex(position, spanCount) != (adapter.itemCount - 1) / spanCount)
            spacingTopBottom
        else
            0

        outRect.set(left, top, right, bottom)
    }
}
