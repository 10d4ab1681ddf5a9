/*
 * Shows a miniature as a square cell whose image comes from
 * `GradientManager.getGradientTypeTitle`, looked up by the miniature's id, with a check indicator
 * when the item is selected. `getViewHolder` sizes the cell to `itemSize` on both sides. The image
 * is set only on a full bind. A bind with payloads only refreshes the check indicator, so
 * selection changes leave the image alone.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.GradientManager

class ResourceImageItem(
    miniature: Miniature,
    private val itemSize: Int,
) : AbstractMiniatureAdapterItem<ResourceImageItem.ResourceImageViewHolder>(miniature) {

    override val type: Int get() = ResourceImageItem::class.hashCode()
    override val layoutRes: Int get() = R.layout.item_resource_image

    override fun getViewHolder(v: View): ResourceImageViewHolder {
        // Overrides the inflated params with a square of `itemSize` pixels per side.
        v.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return ResourceImageViewHolder(v)
    }

    class ResourceImageViewHolder(view: View) : FastAdapter.ViewHolder<ResourceImageItem>(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val checkIndicator: View = view.findViewById(R.id.check_marker)

        override fun bindView(item: ResourceImageItem, payloads: List<Any>) {
            // Skipped when payloads are present, because the image depends only on the miniature
            // id, which a selection change does not alter.
            if (payloads.isEmpty()) {
                imageView.setImageResource(GradientManager.getGradientTypeTitle(item.miniature.id))
            }
            // Updated on every bind, including payload-only ones.
            checkIndicator.isVisible = item.isSelected
        }

        override fun unbindView(item: ResourceImageItem) {
        }
    }
}
