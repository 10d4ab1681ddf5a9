/*
 * Shows a Miniature's model image in a grid cell using the miniatureLayoutC layout, plus a
 * selection indicator.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.data.Miniature
import com.mikepenz.fastadapter.FastAdapter

class MiniaturePreviewItemC(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniaturePreviewItemC.MiniaturePreviewViewHolderC>(miniature) {

    override val layoutRes: Int = LayoutRes.miniatureLayoutC

    override val type: Int = MiniaturePreviewItemC::class.hashCode()

    override fun getViewHolder(view: View): MiniaturePreviewViewHolderC {
        return MiniaturePreviewViewHolderC(view)
    }

    class MiniaturePreviewViewHolderC(view: View) : FastAdapter.ViewHolder<MiniaturePreviewItemC>(view) {
        private val imageView: ImageView = view.findViewById(IdResources.miniatureImage)
        private val selectionIndicator: View = view.findViewById(IdResources.selectionIndicator)

        override fun bindView(item: MiniaturePreviewItemC, payloads: List<Any>) {
            // Only a full bind with no payloads touches the image; payload binds refresh just the
            // indicator.
            if (payloads.isEmpty()) {
                val model = item.miniature.model
                // Unlike the other miniature items, a null model clears the ImageView, so a
                // recycled view never keeps a previous miniature's image.
                if (model != null) GlideImageLoader.loadWithView(model, imageView) else imageView.setImageDrawable(null)
            }
            // Visible while selected, otherwise GONE so it takes no space.
            selectionIndicator.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniaturePreviewItemC) {}
    }
}
