package app.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * With the default MATCH_PARENT the spacer spans the parent's full width.
 */
class SizedSpacerItem(private val packId: Int, private val size: Int = RecyclerView.LayoutParams.MATCH_PARENT) : AbstractItem<SizedSpacerItem.SizedSpacerViewHolder>() {

    /**
     * The identifier is the packId, so a pack's spacer keeps its identity when the list is
     * rebuilt.
     */
    override var identifier: Long
        get() = packId.toLong()
        // The identifier is fixed to the pack id; assignments are ignored.
        set(value) {}

    override val type: Int = SizedSpacerItem::class.hashCode()

    override val layoutRes: Int = LayoutRes.sizedSpacerLayout

    override fun getViewHolder(view: View): SizedSpacerViewHolder {
        // Width is size and height wraps content. The width is applied again on each bind.
        view.layoutParams = RecyclerView.LayoutParams(
            size,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return SizedSpacerViewHolder(view)
    }

    class SizedSpacerViewHolder(view: View) : FastAdapter.ViewHolder<SizedSpacerItem>(view) {
        override fun bindView(item: SizedSpacerItem, payloads: List<Any>) {
            itemView.layoutParams?.let {
                it.width = item.size
                itemView.layoutParams = it
            }
        }

        override fun unbindView(item: SizedSpacerItem) {}
    }
}
