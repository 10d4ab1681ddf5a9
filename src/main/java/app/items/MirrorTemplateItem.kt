/*
 * Binds a SimpleMirrorTemplate miniature as a rounded image whose selection overlay follows the
 * item's selected state.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImagePairBinding3
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.visual.components.SimpleMirrorTemplate

class MirrorTemplateItem(
    miniature: SimpleMirrorTemplate
) : MiniatureItem<SimpleMirrorTemplate, RoundedImagePairBinding3>(miniature) {
    override val type: Int
        get() = MirrorTemplateItem::class.hashCode()

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): RoundedImagePairBinding3 {
        val binding = RoundedImagePairBinding3.inflate(inflater, parent, false)
        return binding
    }

    override fun bindView(binding: RoundedImagePairBinding3, payloads: List<Any>) {
        // Any payload marks a partial update, such as a selection change. So the image is loaded
        // only on a full bind, while the overlay is refreshed every time.
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }

        binding.selectionOverlay.isVisible = isSelected
    }
}
