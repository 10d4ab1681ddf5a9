/*
 * Shows a Miniature's model image through GlideImageLoader in a grid cell, with a selection
 * indicator.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

class MiniaturePreviewItemA(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniaturePreviewItemA.MiniaturePreviewViewHolderA>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayout

    /**
     * Its own view type keeps these holders apart from MiniaturePreviewItemB's, although both use
     * miniatureLayout.
     */
    override val type: Int = MiniaturePreviewItemA::class.hashCode()

    override fun getViewHolder(view: View): MiniaturePreviewViewHolderA {
        return MiniaturePreviewViewHolderA(view)
    }

    class MiniaturePreviewViewHolderA(view: View) : FastAdapter.ViewHolder<MiniaturePreviewItemA>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: MiniaturePreviewItemA, payloads: List<Any>) {
            // A non-empty payload list means a partial rebind, such as a selection change. In that
            // case the image is kept and only the indicator is refreshed.
            if (payloads.isEmpty()) {
                // A null model loads nothing and leaves whatever image the recycled view already
                // shows.
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniaturePreviewItemA) {}
    }
}
