/*
 * Renders a Filter as a FastAdapter card showing its name, image, a settings overlay and a lock
 * icon. Equality depends on the wrapped Filter alone.
 */
package viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.lib.data.Filter
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import bindings.CardItemBinding

class FilterAdapterItem(val miniature: Filter, val allowOpenSettings: Boolean) : AbstractBindingItem<CardItemBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CardItemBinding {
        return CardItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: CardItemBinding, payloads: List<Any>) {
        binding.titleText.setText(miniature.getName())
        // The image is loaded only on a full bind, and partial rebinds that carry payloads keep
        // the current image.
        if (payloads.isEmpty()) {
            miniature.getModel()?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }
        // The overlay shows only when the item is selected and allowOpenSettings is true. It uses
        // the item's own isSelected, not the view's.
        binding.overlayView.visibility = if (isSelected && allowOpenSettings) View.VISIBLE else View.GONE
        // The lock icon follows the pack manager's locked state for the filter's packId on every
        // bind.
        binding.imageViewLock.visibility = if (AppCore.getPackManager().isLocked(miniature.packId)) View.VISIBLE else View.GONE
    }

    override var identifier: Long
        get() = miniature.id.toLong()
        set(value) {}

    override val type: Int
        get() = FilterAdapterItem::class.hashCode()

    /**
     * Mixes in miniature's hash as 31 * super hash + miniature hash.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + miniature.hashCode()
        return result
    }

    /**
     * Compares only miniature, so two items differing just in allowOpenSettings are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilterAdapterItem

        if (miniature != other.miniature) return false

        return true
    }
}
