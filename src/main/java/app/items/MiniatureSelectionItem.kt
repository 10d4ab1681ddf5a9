/*
 * Miniature item that shows an image and a second image that is visible only while the item's root
 * view is selected.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImagePairBinding2
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.data.Miniature

class MiniatureSelectionItem(miniature: Miniature) : MiniatureItem<Miniature, RoundedImagePairBinding2>(miniature) {

    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImagePairBinding2.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImagePairBinding2, payloads: List<Any>) {
        // Partial binds (non-empty payloads) skip the image load and only update the selection
        // marker; a null model leaves the image untouched.
        if (payloads.isEmpty()) {
            miniature.model?.let { model ->
                GlideImageLoader.loadWithView(model, binding.firstImage)
            }
        }
        binding.secondImage.isVisible = binding.root.isSelected
    }
}
