/*
 * Shows a generic miniature in a frame image. On a full bind the miniature's model goes to
 * GlideImageLoader.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.Miniature
import app.binding.FrameImageBinding
import app.glide.bitmap.GlideImageLoader

class ImageMiniatureItem(miniature: Miniature) : MiniatureItem<Miniature, FrameImageBinding>(miniature) {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): FrameImageBinding {
        return FrameImageBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: FrameImageBinding, payloads: List<Any>) {
        // Only a full bind, with an empty payload list, starts a load. A null model skips loading
        // and leaves the image view as it was.
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.image)
            }
        }
    }

    override val type: Int
        get() = R.id.miniature_item
}
