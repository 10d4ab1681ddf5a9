/*
 * Adds horizontal gaps around RecyclerView items. The first and last items get a different gap on
 * their outer edge, and the sides are swapped in right-to-left layouts.
 */
package recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int, private val firstLastItemSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val isRtl = ViewCompat.getLayoutDirection(view.rootView) == View.LAYOUT_DIRECTION_RTL
        val adapter = parent.adapter ?: return
        val pos = parent.getChildAdapterPosition(view)

        // The first branch wins when both apply, so a single item gets the first-item offsets. For
        // example, with spacing 8, firstLastItemSpacing 16 and LTR, position 0 gets left 16 and
        // right 8.
        when (pos) {
            0 -> {
                if (isRtl) {
                    outRect.set(spacing, 0, firstLastItemSpacing, 0)
                } else {
                    outRect.set(firstLastItemSpacing, 0, spacing, 0)
                }
            }
            adapter.itemCount - 1 -> {
                if (isRtl) {
                    outRect.set(firstLastItemSpacing, 0, spacing, 0)
                } else {
                    outRect.set(spacing, 0, firstLastItemSpacing, 0)
                }
            }
            else -> outRect.set(spacing, 0, spacing, 0)
        }
    }

}
