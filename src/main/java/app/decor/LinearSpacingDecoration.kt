/*
 * Sets vertical gaps for list items by adapter position. The first item gets firstTopSpacing
 * above, an item following one of view type 1 gets none, and other items get spacingTopBottom. The
 * last item also gets lastBottomSpacing below, and each side gets spacingStartEnd.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LinearSpacingDecoration(
    private val spacingStartEnd: Int,
    private val spacingTopBottom: Int,
    private val firstTopSpacing: Int,
    private val lastBottomSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Both the previous item's view type and the item count need the adapter, so without one
        // outRect is left as passed in.
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)

        // No top gap below an item of view type 1
        val topSpacing =
            when {
                position == 0 -> {
                    firstTopSpacing
                }

                // The position > 0 check keeps a NO_POSITION (-1) view from asking for the view
                // type at -2.
                position > 0 && adapter.getItemViewType(position - 1) == 1 -> {
                    0
                }

                else -> {
                    spacingTopBottom
                }
            }

        when (position) {
            0 -> {
                outRect.set(spacingStartEnd, topSpacing, spacingStartEnd, 0)
            }

            adapter.itemCount - 1 -> {
                // Last item also gets the bottom spacing
                outRect.set(spacingStartEnd, topSpacing, spacingStartEnd, lastBottomSpacing)
            }

            else -> {
                outRect.set(spacingStartEnd, topSpacing, spacingStartEnd, 0)
            }
        }
    }
}
