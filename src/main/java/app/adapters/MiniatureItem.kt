/*
 * Shows a miniature in a list cell with a single overlay view that serves as either a selection or
 * a settings highlight. On a full bind the image is loaded through GlideImageLoader into the image
 * view. Payload binds only refresh the overlay. drawSettingsOverlay picks the overlay's
 * background, and the overlay is visible only while the item is selected.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.ImageView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds
import com.ixlevia.telmelix.data.Miniature

/**
 * List item showing a miniature with a selection overlay.
 */
class MiniatureItem(
    miniature: Miniature,
    private val drawSettingsOverlay: Boolean = false,
) : AbstractMiniatureAdapterItem<MiniatureItem.MiniatureHolder>(miniature) {
    /**
     * All MiniatureItem views share one view type taken from the class hash.
     */
    override val type: Int
        get() = MiniatureItem::class.hashCode()

    override fun getViewHolder(view: View) = MiniatureHolder(view)

    override val layoutRes: Int get() = LayoutRes.miniatureItem

    class MiniatureHolder(view: View) : FastAdapter.ViewHolder<MiniatureItem>(view) {
        private val imageView: ImageView = view.findViewById<ImageView>(IdResources.miniatureImage)
        private val overlayView: View = view.findViewById<View>(IdResources.selectionOverlay)

        override fun bindView(item: MiniatureItem, payloads: List<Any>) {
            if (payloads.isEmpty()) {
                val model = item.miniature.model
                if (model != null) {
                    GlideImageLoader.loadWithView(model, imageView)
                }
            }

            val bgRes = if (item.drawSettingsOverlay) {
                ResourceIds.settingsOverlayBackground
            } else {
                ResourceIds.selectionOverlayBackground
            }
            // The background is set on every bind, because a recycled holder may last have shown
            // an item with the other overlay style.
            overlayView.setBackgroundResource(bgRes)
            overlayView.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: MiniatureItem) { }
    }
}
