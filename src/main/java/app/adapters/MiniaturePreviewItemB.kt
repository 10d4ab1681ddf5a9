/*
 * Shows a Miniature's model image in a grid cell via GlideImageLoader, plus a selection indicator
 * that is shown only while the item is selected.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

class MiniaturePreviewItemB(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniaturePreviewItemB.MiniaturePreviewViewHolderB>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayout

    /**
     * Shares miniatureLayout with MiniaturePreviewItemA but has its own view type, so their
     * holders are never swapped.
     */
    override val type: Int = MiniaturePreviewItemB::class.hashCode()

    override fun getViewHolder(view: View): MiniaturePreviewViewHolderB {
        return MiniaturePreviewViewHolderB(view)
    }

    class MiniaturePreviewViewHolderB(view: View) : FastAdapter.ViewHolder<MiniaturePreviewItemB>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: MiniaturePreviewItemB, payloads: List<Any>) {
            // The image is loaded only on a full bind with no payloads. Payload binds just update
            // the indicator, which avoids a reload.
            if (payloads.isEmpty()) {
                // With a null model nothing is loaded, and the view keeps its previous image.
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniaturePreviewItemB) {}
    }
}
