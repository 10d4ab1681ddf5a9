/*
 * Shows a miniature model's image with a selection overlay, treating a model id of 0 as an empty
 * tile.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import app.binding.RoundedImageBinding3
import app.glide.bitmap.GlideImageLoader
import app.model.MiniatureModel
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class ZeroIdModelItem(
    private val model: MiniatureModel?
) : AbstractBindingItem<RoundedImageBinding3>() {
    override val type: Int
        get() = ZeroIdModelItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        RoundedImageBinding3.inflate(inflater, parent, false)

    override fun bindView(binding: RoundedImageBinding3, payloads: List<Any>) {
        when {
            // An id of 0 clears the image on every bind; any other id loads the image only on a
            // full bind, when no payload is given.
            model?.id == 0 -> binding.imageView.setImageResource(0)

            payloads.isEmpty() -> model?.let {
                GlideImageLoader.loadWithView(it, binding.imageView)
            }
        }
        // The overlay follows isSelected on every bind.
        binding.selectionOverlay.isGone = !isSelected
    }

    // The identifier always follows the model, assignments are ignored
    override var identifier: Long
        get() = model?.id?.toLong() ?: 0L
        set(value) {}
}
