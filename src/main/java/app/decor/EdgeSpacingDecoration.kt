/*
 * Sets each list item's offsets by its adapter position. The first and last items get
 * firstLastSpacingStartEnd on their outer edge, and all other items get defaultSpacingStartEnd on
 * both sides. Items get defaultSpacingTop above and nothing below. Left and right are mirrored
 * when the root view is RTL.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class EdgeSpacingDecoration(
    private val defaultSpacingStartEnd: Int = 0,
    private val firstLastSpacingStartEnd: Int = 0,
    private val defaultSpacingTop: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Rect sides are physical left and right, so the layout direction decides which side is
        // the outer edge.
        val isRtl = ViewCompat.getLayoutDirection(view.rootView) == View.LAYOUT_DIRECTION_RTL
        // Without an adapter the item count is unknown, so outRect is left as passed in.
        val adapter = parent.adapter ?: return
        val count = adapter.itemCount
        val position = parent.getChildAdapterPosition(view)

        when (position) {
            0 -> {
                // The when checks position 0 first, so a lone item lands here and needs
                // firstLastSpacingStartEnd on both sides. For example, count 1 in LTR sets both
                // left and right to firstLastSpacingStartEnd.
                val start = if (count == 1 ) firstLastSpacingStartEnd else defaultSpacingStartEnd
                val end = if (isRtl) firstLastSpacingStartEnd else start
                val startPadding = if (isRtl) start else firstLastSpacingStartEnd
                outRect.set(startPadding, defaultSpacingTop, end, 0)
            }

            count - 1 -> {
                val end = if (isRtl) defaultSpacingStartEnd else firstLastSpacingStartEnd
                val start = if (isRtl) firstLastSpacingStartEnd else defaultSpacingStartEnd
                outRect.set(start, defaultSpacingTop, end, 0)
            }

            else -> {
                outRect.set(defaultSpacingStartEnd, defaultSpacingTop, defaultSpacingStartEnd, 0)
            }
        }
    }
}
