/*
 * Shows a Miniature's model image in a grid cell using miniatureLayoutE, with a selection
 * indicator tied to isSelected.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

class MiniaturePreviewItemE(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniaturePreviewItemE.MiniaturePreviewViewHolderE>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayoutE

    /**
     * Uses a fixed resource id as its view type instead of a class hash like the other miniature
     * items. It must differ from the other item types the adapter holds, so that holders are not
     * mixed.
     */
    override val type: Int = IdResources.miniaturePreviewEType

    override fun getViewHolder(view: View): MiniaturePreviewViewHolderE {
        return MiniaturePreviewViewHolderE(view)
    }

    class MiniaturePreviewViewHolderE(view: View) : FastAdapter.ViewHolder<MiniaturePreviewItemE>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: MiniaturePreviewItemE, payloads: List<Any>) {
            // Only full binds reload the image; a null model loads nothing and keeps the old one.
            if (payloads.isEmpty()) {
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniaturePreviewItemE) {}
    }
}
