package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImageOverlayBinding2
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Miniature

/**
 * Represents an item in a list, grid, or other UI component that displays a miniature, optimized for selection.
 *
 * This item binds a miniature and shows a selection overlay while its view is selected.
 *
 * @param miniature The miniature data to be displayed by this item.
 */
class MiniatureSelectionItem2(miniature: Miniature) :
    MiniatureItem<Miniature, RoundedImageOverlayBinding2>(miniature) {

    override fun bindView(binding: RoundedImageOverlayBinding2, payloads: List<Any>) {
        // Payload binds skip the image reload and only refresh the overlay.
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.image)
            }
        }

        // The overlay follows the root view's selected state, not the item's isSelected flag.
        binding.overlay.isVisible = binding.root.isSelected
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageOverlayBinding2 {
        return RoundedImageOverlayBinding2.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = R.id.mini_selection_item
}
