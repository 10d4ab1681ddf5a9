/*
 * Grid cell for a Miniature, built on AbstractMiniatureAdapterItem's view-holder pattern.
 * getViewHolder makes each inflated view a square of the cell size given by
 * SmartEffectBitmapProvider. The holder loads the image through GlideImageLoader, shows the pack
 * badge based on the pack manager, and shows the selection overlay from the item's selected flag.
 */
package app.items

import android.view.View
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapters.AbstractMiniatureAdapterItem
import app.glide.bitmap.GlideImageLoader
import app.resources2.ItemListAdapter.ItemViewHolder
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.glide.provider.SmartEffectBitmapProvider

class MiniatureItem3(miniature: Miniature) : AbstractMiniatureAdapterItem<MiniatureItem3.MiniatureViewHolder>(miniature) {

    override val type: Int
        get() = MiniatureItem3::class.hashCode()

    override val layoutRes: Int
        get() = R.layout.item_favorites

    override fun getViewHolder(v: View): MiniatureViewHolder {
        // Width and height both use the same cell size, making the cell square and replacing the
        // layout params set at inflation.
        val itemSize = SmartEffectBitmapProvider.getInstance().getCellSize()
        v.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return MiniatureViewHolder(v)
    }

    class MiniatureViewHolder(view: View) : ItemViewHolder<MiniatureItem3>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image)

        private val selectionOverlay: View = view.findViewById(R.id.icon)
        private val packBadge: View = view.findViewById(R.id.pack_badge_container)

        override fun bindView(item: MiniatureItem3, payloads: List<Any>) {
            // The image is loaded only on a full bind, when payloads is empty. Payload binds
            // refresh just the badge and overlay. A null model skips the load and leaves the
            // earlier image in place.
            if (payloads.isEmpty()) {
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }

            // The badge is hidden whenever the pack manager reports no badge for this miniature's
            // packId.
            packBadge.isGone = !AppCore.getPackManager().hasBadge(item.miniature.packId)
            selectionOverlay.isVisible = item.isSelected
        }

        override fun unbindView(item: MiniatureItem3) {
        }
    }
}
