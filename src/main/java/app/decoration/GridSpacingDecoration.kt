package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even gaps between the cells of a grid. With includeEdge (the default) the outer cells get the
 * same gap towards the list's edges; without it only the gaps between cells remain. The column
 * count is given, or read from the grid's layout manager.
 */
class GridSpacingDecoration @JvmOverloads constructor(
    private val spanCount: Int,
    private val spacing: Int,
    private var includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    constructor(spacing: Int) : this(0, spacing)

    fun setIncludeEdge(includeEdge: Boolean) {
        this.includeEdge = includeEdge
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val lp = view.layoutParams
        val columns: Int
        val column: Int
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                columns = if (spanCount > 0) spanCount else lm.spanCount
                column = if (lp is GridLayoutManager.LayoutParams && lp.spanIndex >= 0) lp.spanIndex else position % columns
            }
            is StaggeredGridLayoutManager -> {
                columns = if (spanCount > 0) spanCount else lm.spanCount
                column = if (lp is StaggeredGridLayoutManager.LayoutParams && lp.spanIndex >= 0) lp.spanIndex else position % columns
            }
            else -> {
                columns = if (spanCount > 0) spanCount else 1
                column = position % columns
            }
        }
        if (includeEdge) {
            outRect.left = spacing - column * spacing / columns
            outRect.right = (column + 1) * spacing / columns
            if (position < columns) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / columns
            outRect.right = spacing - (column + 1) * spacing / columns
            if (position >= columns) outRect.top = spacing
        }
    }
}
