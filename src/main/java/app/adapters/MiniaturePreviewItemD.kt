/*
 * Shows a Miniature's model image through GlideImageLoader in a grid cell using miniatureLayoutD,
 * with a selection indicator.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

class MiniaturePreviewItemD(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniaturePreviewItemD.MiniaturePreviewViewHolderD>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayoutD

    override val type: Int = MiniaturePreviewItemD::class.hashCode()

    override fun getViewHolder(view: View): MiniaturePreviewViewHolderD {
        // Set once when a holder's view is created, not on each bind, so every recycled view of
        // this type already carries the itemBackground drawable.
        view.setBackgroundResource(ResourceIds.itemBackground)
        return MiniaturePreviewViewHolderD(view)
    }

    class MiniaturePreviewViewHolderD(view: View) : FastAdapter.ViewHolder<MiniaturePreviewItemD>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: MiniaturePreviewItemD, payloads: List<Any>) {
            // Payload binds skip the image load and only update the indicator.
            if (payloads.isEmpty()) {
                // A null model leaves the previous image in place.
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniaturePreviewItemD) {}
    }
}
