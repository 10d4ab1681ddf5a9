/*
 * Sets item offsets for a list laid out by StaggeredGridLayoutManager. Inner edges get half of
 * spacing from each neighbour, so two touching items leave a full spacing gap. Outer columns get
 * firstLastSpacing, the first row gets spacing on top and the last row gets lastBottomSpacing
 * below.
 */
package app.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Spacing for a staggered grid: outer columns get [firstLastSpacing], the last row gets [lastBottomSpacing].
 */
class StaggeredGridSpacingDecoration(
    private val spacing: Int,
    private val firstLastSpacing: Int,
    private val lastBottomSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Both casts throw unless the list uses a staggered manager and its item layout params.
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager
        val spanCount = layoutManager.spanCount
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        val spanIndex = layoutParams.spanIndex

        val position = layoutParams.viewAdapterPosition
        val itemCount = parent.adapter?.itemCount ?: 0

        val isFirstSpan = spanIndex == 0
        // Full-span items report spanIndex 0, so they get firstLastSpacing on both sides.
        val isLastSpan = spanIndex == spanCount - 1 || layoutParams.isFullSpan
        val isFirstRow = position < spanCount
        // For example, with spanCount 2 and itemCount 5, positions 3 and 4 count as the last row;
        // full-span items never do.
        val isLastRow = position >= itemCount - spanCount && !layoutParams.isFullSpan

        outRect.left = if (isFirstSpan) firstLastSpacing else spacing / 2
        outRect.right = if (isLastSpan) firstLastSpacing else spacing / 2
        outRect.top = if (isFirstRow) spacing else spacing / 2
        outRect.bottom = if (isLastRow) lastBottomSpacing else spacing / 2
    }
}
