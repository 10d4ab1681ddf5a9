/*
 * Shows a picture-in-picture effect miniature with a lock badge and a selection overlay. A full
 * bind, with no payloads, loads the thumbnail. Binds that carry payloads only refresh the lock
 * badge, the overlay background and the overlay visibility, so selection changes don't reload the
 * image.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RoundedImageBinding5
import app.glide.bitmap.GlideImageLoader
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Miniature

class PipEffectItem(miniature: Miniature, private val isPipEffectCustomizable: Boolean)
    : MiniatureItem<Miniature, RoundedImageBinding5>(miniature) {
    /**
     * Computed once per item; all instances hold the same class hash, so they share one view type.
     */
    private val viewType = PipEffectItem::class.hashCode()

    val isPipCustomizable: Boolean
        get() = isPipEffectCustomizable

    override fun bindView(binding: RoundedImageBinding5, payloads: List<Any>) {
        if (payloads.isEmpty())
            miniature.model?.let { GlideImageLoader.loadWithView(it, binding.imageView) }
        // The badge shows while the miniature's pack is locked, and this is checked again on every
        // bind, including partial ones.
        binding.imageViewLock.visibility = if (AppCore.getPackManager<PackItem<*>, Any>().isLocked(miniature.packId)) View.VISIBLE else View.GONE
        // Customizable effects get a settings icon on the overlay, and resource 0 removes the
        // background from the others.
        binding.selectionOverlay.setBackgroundResource(if (isPipEffectCustomizable) R.drawable.ic_settings_with_bg else 0)
        binding.selectionOverlay.visibility = if (binding.root.isSelected) View.VISIBLE else View.GONE
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageBinding5 {
        return RoundedImageBinding5.inflate(inflater, parent, false)
    }
    override val type: Int
        get() = viewType
}
