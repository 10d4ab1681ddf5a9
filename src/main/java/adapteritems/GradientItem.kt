package adapteritems

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AbstractMiniatureAdapterItem
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

/**
 * One gradient of a gradient list: its thumbnail in a square cell of [itemSize] pixels, with the
 * selection mark over it when selected.
 */
class GradientItem(miniature: Miniature, private val itemSize: Int) :
    AbstractMiniatureAdapterItem<GradientItem.ViewHolder>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayout

    override val type: Int
        get() = GradientItem::class.hashCode()

    override fun getViewHolder(v: View): ViewHolder {
        v.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<GradientItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: GradientItem, payloads: List<Any>) {
            // A payload bind is a selection change, so the thumbnail is not reloaded.
            if (payloads.isEmpty()) {
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: GradientItem) {
            imageView.setImageDrawable(null)
        }
    }
}
