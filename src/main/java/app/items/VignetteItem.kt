/*
 * Shows a vignette thumbnail captioned with the name of its blend mode. The caption and the
 * divider are set on every bind, but the image loads only when there are no payloads. The divider
 * appears only for a custom vignette whose root view is selected.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ImageCaptionBinding
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.algorithm.BlendLayerAlgorithm
import com.ixlevia.telmelix.data.Vignette

class VignetteItem(miniature: Vignette, private val isCustom: Boolean) : MiniatureItem<Vignette, ImageCaptionBinding>(miniature) {
    override fun bindView(binding: ImageCaptionBinding, payloads: List<Any>) {
        binding.textView.text = BlendLayerAlgorithm.blendModeName(miniature.blendAlgorithmMode)
        if (payloads.isEmpty()) {
            miniature.model?.let { GlideImageLoader.loadWithView(it, binding.imageView) }
        }
        binding.dividerView.visibility = if (isCustom && binding.root.isSelected) View.VISIBLE else View.GONE
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ImageCaptionBinding {
        return ImageCaptionBinding.inflate(inflater, parent, false)
    }

    /**
     * The view type is MiniatureLabelItem's class hash, so the adapter may pair this item's
     * bindings with those of any item reporting that same value.
     */
    override val type: Int
        get() = MiniatureLabelItem::class.hashCode()
}
