/*
 * Shows a miniature thumbnail with an overlay that is visible only while the root view is
 * selected. Only a full bind, with no payloads, loads the image, so a selection change that
 * carries a payload just toggles the overlay.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RoundedImageOverlayBinding
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.data.Miniature

class SelectableMiniatureItem(miniature: Miniature) : MiniatureItem<Miniature, RoundedImageOverlayBinding>(miniature) {
    /**
     * Computed once per instance, and the same for every instance, so all these items share one
     * view type.
     */
    private val viewType = SelectableMiniatureItem::class.hashCode()

    override fun bindView(binding: RoundedImageOverlayBinding, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            miniature.model?.let { GlideImageLoader.loadWithView(it, binding.image) }
        }
        binding.overlay.visibility = if (binding.root.isSelected) View.VISIBLE else View.GONE
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageOverlayBinding {
        return RoundedImageOverlayBinding.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = viewType
}
