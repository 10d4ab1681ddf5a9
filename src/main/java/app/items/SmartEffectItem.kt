/*
 * Grid cell for a SmartEffectMiniature, identified by a CompositeId. The view holder loads the
 * miniature image with GlideImageLoader and shows the selection overlay from the item's selected
 * flag. Unlike MiniatureItem3, the cell keeps the layout params from inflation.
 */
package app.items

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import app.adapters.AbstractMiniatureAdapterItem
import app.glide.bitmap.GlideImageLoader
import com.mikepenz.fastadapter.FastAdapter
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.CompositeId
import com.ixlevia.telmelix.data.SmartEffectMiniature

class SmartEffectItem(miniature: SmartEffectMiniature, val compositeId: CompositeId) :
    AbstractMiniatureAdapterItem<SmartEffectItem.SmartEffectViewHolder>(miniature) {

    /**
     * The stable id comes from compositeId.uniqueId. Assigning a value has no effect.
     */
    override var identifier: Long
        get() = compositeId.uniqueId
        set(value) {}

    override val type: Int
        get() = SmartEffectItem::class.hashCode()

    override val layoutRes: Int
        get() = R.layout.item_smart_effect

    override fun getViewHolder(v: View) = SmartEffectViewHolder(v)

    class SmartEffectViewHolder(view: View) : FastAdapter.ViewHolder<SmartEffectItem>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image)

        private val selectionOverlay: View = view.findViewById(R.id.icon)

        override fun bindView(item: SmartEffectItem, payloads: List<Any>) {
            // The image loads only on full binds with empty payloads. Selection-only updates that
            // carry payloads refresh just the overlay.
            if (payloads.isEmpty()) {
                item.miniature.model?.let { GlideImageLoader.loadWithView(it, imageView) }
            }

            selectionOverlay.isVisible = item.isSelected
        }

        override fun unbindView(item: SmartEffectItem) {
        }
    }
}
