/*
 * Shows a miniature's model image as a square thumbnail, loaded through `GlideImageLoader`, with
 * an overlay drawn over it when the item is selected. `getViewHolder` fixes both sides of the cell
 * to `itemSize`. `bindView` starts an image load only on a full bind. A bind that carries payloads
 * only refreshes the selection overlay, so a change of selection does not reload the image.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.glide.bitmap.GlideImageLoader
import app.resources.R
import com.ixlevia.telmelix.data.Miniature

class ModelImageItem(
    miniature: Miniature,
    private val itemSize: Int,
) : AbstractMiniatureAdapterItem<ModelImageItem.ModelImageViewHolder>(miniature) {

    override val type: Int get() = ModelImageItem::class.hashCode()
    override val layoutRes: Int get() = R.layout.item_model_image

    override fun getViewHolder(v: View): ModelImageViewHolder {
        // Replaces the inflated layout params with a square of `itemSize` × `itemSize` pixels, for
        // example 96 × 96.
        v.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return ModelImageViewHolder(v)
    }

    class ModelImageViewHolder(view: View) : FastAdapter.ViewHolder<ModelImageItem>(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val checkIndicator: View = view.findViewById(R.id.check_marker)
        val overlay: View = view.findViewById(R.id.selected_view)

        override fun bindView(item: ModelImageItem, payloads: List<Any>) {
            // An empty payload list means a full bind. When the model is null, no load is started.
            if (payloads.isEmpty()) {
                item.miniature.model?.let {
                    GlideImageLoader.loadWithView(it, imageView)
                }
            }
            // Runs on both full and payload binds, so a payload-only notify is enough to update
            // the selection look.
            overlay.isVisible = item.isSelected
        }

        override fun unbindView(item: ModelImageItem) {
        }
    }
}
