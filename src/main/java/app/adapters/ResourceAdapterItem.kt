package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.items.AbstractItem
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources2.FastAdapter

class ResourceAdapterItem(
    private val id: Int,
    private val imageResId: Int,
    private val textResId: Int
) : AbstractItem<ResourceAdapterItem.ResourceViewHolder>() {
    private var selected = false

    override fun getLayoutRes(): Int = LayoutRes.item_resource

    override fun getViewHolder(v: View) = ResourceViewHolder(v)

    override fun getIdentifier(): Long = id.toLong()

    /**
     * The identifier stays fixed to id, and assigned values are dropped.
     */
    override fun setIdentifier(value: Long) {}

    /**
     * The view type equals id. RecyclerView reuses holders only within a view type, so items with
     * different ids never share recycled holders.
     */
    override fun getType(): Int = id

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected() = selected

    class ResourceViewHolder(view: View) : FastAdapter.ItemViewHolder<ResourceAdapterItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.image)
        private val textView: TextView = view.findViewById(IdResources.text)
        private val container: View = view.findViewById(IdResources.selection_frame)

        override fun bindView(item: ResourceAdapterItem, payloads: List<Any?>) {
            imageView.setImageResource(item.imageResId)
            textView.setText(item.textResId)
            // The frame follows isHighlighted(), not the flag stored by setSelected.
            container.isVisible = item.isHighlighted()
        }

        override fun unbindView(item: ResourceAdapterItem) {
            // no op
        }
    }
}
