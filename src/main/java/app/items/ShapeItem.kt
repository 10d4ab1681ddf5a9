/*
 * Shows a shape miniature model with Glide, using a shimmer placeholder and no disk caching. A
 * null model clears the view, and the identifier falls back to -1.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.BindingItem
import app.binding.RoundedImageBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.model.MiniatureModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ShapeItem(val shapeModel: MiniatureModel?) : BindingItem<RoundedImageBinding>() {

    override fun bindView(binding: RoundedImageBinding, payloads: List<Any>) {
        // With no model, any pending Glide request on the view is cleared before the image is
        // emptied. This keeps an earlier load on a recycled view from appearing afterwards.
        if (shapeModel == null) {
            Glide.with(binding.imageView).clear(binding.imageView)
            binding.imageView.setImageResource(0)
        } else {
            Glide.with(binding.imageView)
                .load(shapeModel)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(ShimmerPlaceholder.createDrawable())
                .into(binding.imageView)
        }
    }

    /**
     * Example: a model with id 7 gives 7L, and a null model gives -1L. The setter ignores its
     * value.
     */
    override var identifier: Long
        get() = shapeModel?.id?.toLong() ?: -1L
        set(value) {}

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): RoundedImageBinding {
        return RoundedImageBinding.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = ShapeItem::class.hashCode()
}
