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
 * One gradient group of a gradient list, in a square cell of [itemSize] pixels; its miniature id
 * is the group whose gradients a click opens.
 */
class GradientPackItem(miniature: Miniature, private val itemSize: Int) :
    AbstractMiniatureAdapterItem<GradientPackItem.ViewHolder>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayout

    override val type: Int
        get() = GradientPackItem::class.hashCode()

    override fun getViewHolder(v: View): ViewHolder {
        v.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<GradientPackItem>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: GradientPackItem, payloads: List<Any>) {
            if (payloads.isEmpty()) {
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: GradientPackItem) {
            imageView.setImageDrawable(null)
        }
    }
}
