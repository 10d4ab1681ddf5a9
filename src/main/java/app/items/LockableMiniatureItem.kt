/*
 * Shows a miniature with a lock icon and a selection overlay. The image is loaded only on full
 * binds, while the lock state is asked of the pack manager on every bind. A partial update after a
 * pack unlocks therefore hides the icon without reloading the image.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.RoundedImageBinding5
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Miniature

class LockableMiniatureItem(miniature: Miniature) : MiniatureItem<Miniature, RoundedImageBinding5>(miniature) {

    override val type: Int
        get() = LockableMiniatureItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageBinding5 {
        return RoundedImageBinding5.inflate(inflater, parent, false)
    }

    override fun bindView(binding: RoundedImageBinding5, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            miniature.model?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }
        binding.imageViewLock.isVisible = AppCore.getPackManager<PackItem<*>, Any>().isLocked(miniature.packId)
        // The overlay follows the image view's selected state, not the row root's.
        binding.selectionOverlay.isVisible = binding.imageView.isSelected
    }
}
