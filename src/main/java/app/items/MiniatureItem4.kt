/*
 * Shows a miniature in a rounded image pair layout, loading its model only on full binds and
 * showing the overlay while the row root is selected. A selection payload therefore toggles the
 * overlay without reloading the image.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImagePairBinding5
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Miniature

class MiniatureItem4(miniature: Miniature) : MiniatureItem<Miniature, RoundedImagePairBinding5>(miniature) {
    override val type: Int
        get() = R.id.miniature_item_4

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImagePairBinding5 {
        return RoundedImagePairBinding5.inflate(inflater, parent, false)
    }

    override fun bindView(binding: RoundedImagePairBinding5, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            // A miniature with no model leaves the image untouched.
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.image)
            }
        }
        binding.overlay.isVisible = binding.root.isSelected
    }
}
