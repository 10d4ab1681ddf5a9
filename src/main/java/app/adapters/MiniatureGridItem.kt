/*
 * Renders a miniature in a square grid cell whose side comes from CookieProvider's canvasSize. A
 * full bind, with no payloads, hides the multi-selection overlay and starts an image load of the
 * miniature's model. Every bind, partial ones included, sets the selection overlay from
 * isSelected. It also shows the lock icon when the pack manager reports the miniature's pack as
 * locked. Multi-selection payloads are applied last, as toggles.
 */
package app.adapters

import com.mikepenz.fastadapter.FastAdapter
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.glide.bitmap.GlideImageLoader
import app.resources.IdResources
import app.resources.LayoutRes
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.glide.provider.CookieProvider

class MiniatureGridItem(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniatureGridItem.MiniatureGridHolder>(miniature) {
    override val type: Int
        get() = MiniatureGridItem::class.hashCode()

    override fun getViewHolder(view: View): MiniatureGridHolder {
        val width = CookieProvider.getInstance().canvasSize
        // Each new holder's view gets square params; for example, a canvasSize of 300 gives a 300
        // x 300 px cell.
        view.layoutParams = RecyclerView.LayoutParams(width, width)
        return MiniatureGridHolder(view)
    }

    override val layoutRes: Int get() = LayoutRes.miniatureGridItem

    class MiniatureGridHolder(view: View) : FastAdapter.ViewHolder<MiniatureGridItem>(view) {
        private val imageView: ImageView = view.findViewById<ImageView>(IdResources.miniatureImage)
        private val selectionView: View = view.findViewById<View>(IdResources.selectionOverlay)
        private val multiSelectionView: View = view.findViewById<View>(IdResources.multiSelectionOverlay)
        private val lockView: View = view.findViewById<View>(IdResources.lockIcon)

        override fun bindView(item: MiniatureGridItem, payloads: List<Any>) {
            // Payload binds are partial updates, so the image is not reloaded and the
            // multi-selection overlay is not reset.
            if (payloads.isEmpty()) {
                multiSelectionView.visibility = View.GONE
                val model = item.miniature.model
                if (model != null) {
                    // Passes the application context rather than the image view's own context.
                    GlideImageLoader.loadWithContext(model, imageView.context.applicationContext, imageView)
                }
            }

            selectionView.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            val pm = AppCore.getPackManager<PackItem<Any>, Any>()
            // The lock state is checked again on every bind, so a change shows after any rebind.
            lockView.visibility = if (pm.isLocked(item.miniature.packId)) View.VISIBLE else View.GONE

            // Each matching payload toggles the overlay instead of setting it. Two copies cancel
            // out, and a full bind hides the overlay.
            for (obj in payloads) {
                if (obj == "MULTI_SELECTION_PAYLOAD") {
                    multiSelectionView.visibility = if (multiSelectionView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
        }

        override fun unbindView(item: MiniatureGridItem) { }
    }
}
