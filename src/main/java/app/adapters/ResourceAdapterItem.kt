/*
 * Selectable FastAdapter row built from an id, an image resource and a text resource. The same id
 * serves as both identifier and view type. The selection flag lives in the item, and the view
 * holder shows the selection frame whenever a bind finds it set.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.items.AbstractItem
import app.resources.IdResources
import app.resources.LayoutRes
import com.mikepenz.fastadapter.FastAdapter

class ResourceAdapterItem(
    private val id: Int,
    private val imageResId: Int,
    private val textResId: Int
) : AbstractItem<ResourceAdapterItem.ResourceViewHolder>() {
    private var selected = false

    override val layoutRes: Int get() = LayoutRes.item_resource

    override fun getViewHolder(v: View) = ResourceViewHolder(v)

    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    /**
     * Because the id is also the view type, rows with different ids never share recycled holders,
     * even though they use the same layout.
     */
    override val type: Int get() = id

    override var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    class ResourceViewHolder(view: View) : FastAdapter.ViewHolder<ResourceAdapterItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.image)
        private val textView: TextView = view.findViewById(IdResources.text)
        private val container: View = view.findViewById(IdResources.selection_frame)

        /**
         * Each bind resets the image, the text and the frame, so a recycled holder keeps nothing
         * from its previous row.
         */
        override fun bindView(item: ResourceAdapterItem, payloads: List<Any>) {
            imageView.setImageResource(item.imageResId)
            textView.setText(item.textResId)
            container.isVisible = item.isSelected
        }

        override fun unbindView(item: ResourceAdapterItem) {
            // no op
        }
    }
}
