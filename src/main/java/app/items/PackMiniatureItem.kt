/*
 * Shows a pack miniature in three images: the first holds the miniature, the second marks a locked
 * pack and the third marks selection. The image loads only on full binds. The lock check against
 * the pack manager and the selection state run on every bind, so partial updates keep both marks
 * current.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImagesBinding
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Miniature

class PackMiniatureItem(miniature: Miniature) :
    MiniatureItem<Miniature, RoundedImagesBinding>(miniature) {

    override val type: Int
        get() = R.id.pack_miniature_item

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImagesBinding =
        RoundedImagesBinding.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImagesBinding, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.imageFirst)
            }
        }
        binding.imageSecond.isVisible = AppCore.getPackManager<PackItem<*>, Any>().isLocked(miniature.packId)
        binding.imageThird.isVisible = binding.root.isSelected
    }
}
