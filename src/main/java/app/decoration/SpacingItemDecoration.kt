package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps along a linear list. Each item gets [start] before it and [end] after it on the list's
 * axis (left/right for a horizontal list, top/bottom for a vertical one; any orientation other
 * than VERTICAL counts as horizontal). Without includeEdges the first item gets nothing before it
 * and the last nothing after it. [reverse] swaps the two sides, as a reversed layout does.
 */
class SpacingItemDecoration(
    private val start: Int,
    private val end: Int,
    private val orientation: Int,
    private val includeEdges: Boolean,
    private val reverse: Boolean = false
) : RecyclerView.ItemDecoration() {

    /** The same gap between neighbours; with includeEdges also before the first and after the last item. */
    @JvmOverloads
    constructor(spacing: Int, orientation: Int, includeEdges: Boolean = false) :
        this(spacing, 0, orientation, includeEdges)

    /** [top] and [left] as the gaps of a vertical and a horizontal list, the one that is not 0 taking effect. */
    constructor(top: Int, left: Int, reverse: Boolean, includeEdges: Boolean) :
        this(if (top != 0) top else left, 0, if (top != 0) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, includeEdges, reverse)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        val isFirst = position == 0
        val isLast = position == count - 1
        var before = if (isFirst && !includeEdges) 0 else start
        var after = if (isLast && !includeEdges) 0 else end
        // In the same-gap form (end 0) the last item closes the list with the gap when edges count.
        if (end == 0 && isLast && includeEdges) after = start
        if (reverse) before = after.also { after = before }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after)
        } else {
            outRect.set(before, 0, after, 0)
        }
    }
}
