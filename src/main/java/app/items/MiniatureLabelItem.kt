/*
 * Miniature item that shows an image with a label naming the blend mode for the miniature's id.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RoundedImageTextBinding
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.utils.BlendPorterDuff

class MiniatureLabelItem(miniature: Miniature) : MiniatureItem<Miniature, RoundedImageTextBinding>(miniature) {

    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImageTextBinding.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImageTextBinding, payloads: List<Any>) {
        // The label is refreshed on every bind, but the image loads only on full binds (empty
        // payloads) that have a non-null model.
        binding.label.text = BlendPorterDuff.getModeName(miniature.id)
        if (payloads.isEmpty()) {
            miniature.model?.let { model ->
                GlideImageLoader.loadWithView(model, binding.image)
            }
        }
    }
}
