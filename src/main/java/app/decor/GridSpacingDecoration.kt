/*
 * Spaces GridLayoutManager items using the view's own span index and layout position. Inner gaps
 * are split as half spacing on each neighbour, and outer columns get firstLastStartEndItemSpacing
 * on the left and right. The first and last rows get a full spacing on their outer edge.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spacing: Int,
    private val firstLastStartEndItemSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Both casts throw ClassCastException unless the list uses a GridLayoutManager.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = layoutManager.spanCount
        val lp = view.layoutParams as GridLayoutManager.LayoutParams
        val column = lp.spanIndex
        val position = lp.viewLayoutPosition
        // With no adapter itemCount is 0, so every position counts as the last row.
        val itemCount = parent.adapter?.itemCount ?: 0

        val isLastColumn = column == spanCount - 1
        val isFirstRow = position < spanCount
        val isLastRow = position >= itemCount - spanCount

        // Halves add up across a shared edge: spacing 16 gives 8 + 8 = 16 between neighbours. Odd
        // values lose a pixel to integer division, so 15 gives 7 + 7.
        outRect.left = if (column == 0) firstLastStartEndItemSpacing else spacing / 2
        outRect.right = if (isLastColumn) firstLastStartEndItemSpacing else spacing / 2
        outRect.top = if (isFirstRow) spacing else spacing / 2
        outRect.bottom = if (isLastRow) spacing else spacing / 2
    }
}
