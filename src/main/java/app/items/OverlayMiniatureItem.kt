/*
 * Shows a miniature in a rounded image pair, with a second overlay view on top. The image loads
 * through GlideImageLoader only on a full bind. The overlay's visibility comes from
 * isOverlayVisible on every bind.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Miniature
import app.binding.RoundedImagePairBinding
import app.glide.bitmap.GlideImageLoader

class OverlayMiniatureItem(miniature: Miniature) : MiniatureItem<Miniature, RoundedImagePairBinding>(miniature) {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImagePairBinding {
        return RoundedImagePairBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: RoundedImagePairBinding, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }

        // This runs on payload binds too, so a payload-only update can switch the overlay without
        // reloading the image.
        binding.overlayView.visibility = if (isOverlayVisible()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override val type: Int
        get() = R.id.miniature_overlay_item
}
