/*
 * Shows a brush miniature in an overlay-style card. On a full bind the brush's model goes to
 * GlideImageLoader for the image view.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.MCBrush
import app.binding.OverlayItemBinding
import app.glide.bitmap.GlideImageLoader

class BrushMiniatureAltItem(miniature: MCBrush) : MiniatureItem<MCBrush, OverlayItemBinding>(miniature) {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): OverlayItemBinding {
        return OverlayItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: OverlayItemBinding, payloads: List<Any>) {
        // An empty payload list means a full bind, so the image loads only then. Partial updates
        // keep the current picture, and a null model leaves the view untouched.
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }
    }

    override val type: Int
        get() = R.id.miniature_brush_alt_item
}
