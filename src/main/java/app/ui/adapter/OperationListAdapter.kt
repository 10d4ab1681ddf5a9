/*
 * Serves GallaTecItem banners to a RecyclerView as an endless carousel: while it holds any items
 * it reports Int.MAX_VALUE positions and maps each position to an item by modulo. submitList diffs
 * the new list against the held one, swaps the contents, then notifies the view. Binding sets the
 * holder's padding flag before the item, and recycling calls the holder's own recycle hook.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.CookieDiffCallback
import gallatec.GallaTecItem
import ui.banner.GallaTecHolder
import ui.banner.GallaTecTextHolder
import ui.banner.OperationItemHolder
import ui.banner.VideoPlayerHolder

class OperationListAdapter() : RecyclerView.Adapter<OperationItemHolder>() {

    /**
     * Owned copy of the submitted list; submitList replaces its contents, never the reference.
     */
    private val items = mutableListOf<GallaTecItem>()
    private var highlighted = false

    fun getItem(position: Int): GallaTecItem {
        return items[position]
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): OperationItemHolder = when (viewType) {
        0 -> {
            // Inflated with no parent, so the XML root's layout params are dropped; MATCH_PARENT
            // params are set by hand instead.
            val binding =
                View.inflate(parent.context, R.layout.long_banner_card_content, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            GallaTecTextHolder(binding)
        }

        1 -> {
            val binding =
                View.inflate(parent.context, R.layout.long_banner_card_content, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            GallaTecHolder(binding)
        }
        2 -> {
            val binding =
                View.inflate(parent.context, R.layout.long_banner_card_content_video, null).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            VideoPlayerHolder(binding)
        }
        else -> error("Unknown viewType $viewType")
    }

    override fun onBindViewHolder(
        holder: OperationItemHolder,
        position: Int,
    ) {
        holder.setSelectedPadding(highlighted)
        // Wraps the endless position onto the list: with 3 items, position 7 binds item 7 % 3 = 1.
        holder.bind(getItem(position % items.size))
    }

    override fun onViewRecycled(holder: OperationItemHolder) {
        super.onViewRecycled(holder)
        // Runs after the base class handling, each time RecyclerView recycles this holder.
        holder.recycle()
    }

    override fun getItemViewType(position: Int): Int {
        getItem(position % items.size)
        return 0
    }

    fun submitList(newItems: List<GallaTecItem>) {
        // Must run before the clear below, because the callback reads this same items list as its
        // old side.
        val diff = DiffUtil.calculateDiff(OperationDiffCallback(items, newItems))
        // Captured before the swap; for example, 3 old items and 4 new ones give true and a full
        // rebind.
        val sizeChanged = items.size != newItems.size

        items.clear()
        items.addAll(newItems)

        // Dispatched after the swap so that rebinds read the new items. The diff's inserts and
        // removals count the items, not the wrapped positions: with a new size every position
        // shows another item, so then the whole list is rebound.
        if (sizeChanged) notifyDataSetChanged() else diff.dispatchUpdatesTo(this)
    }

    // Endless list: positions wrap around the items.
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else Int.MAX_VALUE

    companion object {

        private class OperationDiffCallback(
            oldList: List<GallaTecItem>,
            newList: List<GallaTecItem>,
        ) : CookieDiffCallback<GallaTecItem>(oldList, newList) {

            /**
             * Returns true for every pair of positions, whatever the items are.
             */
            override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean = true

            /**
             * True only when the two items' banner values are equal.
             */
            override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].banner == newList[newItemPosition].banner
        }
    }
}
