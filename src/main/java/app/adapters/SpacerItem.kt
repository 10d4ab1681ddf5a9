package app.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class SpacerItem(private val packId: Int, private val size: Int) : AbstractItem<SpacerItem.SpacerViewHolder>() {

    /**
     * The identifier equals packId, so the spacer for a pack keeps the same identity across list
     * rebuilds. Two spacers with one packId share it.
     */
    override var identifier: Long
        get() = packId.toLong()
        // The identifier is fixed to the pack id; assignments are ignored.
        set(value) {}

    override val type: Int = IdResources.spacerItemType

    override val layoutRes: Int = LayoutRes.spacerLayout

    override fun getViewHolder(view: View): SpacerViewHolder {
        // In landscape the spacer is full width and size tall; in portrait it is size wide and
        // full height. The params are set when the holder is created and again on each bind.
        view.layoutParams = if (AppCore.isLandscape()) {
            RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size)
        } else {
            RecyclerView.LayoutParams(size, RecyclerView.LayoutParams.MATCH_PARENT)
        }
        return SpacerViewHolder(view)
    }

    class SpacerViewHolder(view: View) : FastAdapter.ViewHolder<SpacerItem>(view) {
        override fun bindView(item: SpacerItem, payloads: List<Any>) {
            itemView.layoutParams = if (AppCore.isLandscape()) {
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, item.size)
            } else {
                RecyclerView.LayoutParams(item.size, RecyclerView.LayoutParams.MATCH_PARENT)
            }
        }

        override fun unbindView(item: SpacerItem) {}
    }
}
