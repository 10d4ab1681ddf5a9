/*
 * Binds a text label and an optional drawable into one image-and-text row. When drawableResId is
 * positive, the image replaces the text, and the item's enabled state is copied onto the image and
 * the root. Otherwise the text is shown and the root is forced enabled and clickable.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.binding.BindingItem
import app.binding.RoundedImageTextBinding2 as RoundedImageTextBinding

class IconTextItem(private val text: String, @DrawableRes private val drawableResId: Int) : BindingItem<RoundedImageTextBinding>() {
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): RoundedImageTextBinding {
        return RoundedImageTextBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: RoundedImageTextBinding, payloads: List<Any>) {
        binding.textView.text = text
        if (drawableResId > 0) {
            // The item's flag is read here because inside the run blocks below, the name isEnabled
            // refers to the view's own property, not the item's.
            val enabled = isEnabled
            binding.textView.isGone = true
            binding.imageView.run {
                isVisible = true
                setImageResource(drawableResId)
                isEnabled = enabled
            }
            binding.root.run {
                isEnabled = enabled
                isClickable = enabled
            }
        } else {
            // Each branch sets visibility and enabled state on every bind, so a recycled view left
            // by the other branch is fully reset.
            binding.root.run {
                isEnabled = true
                isClickable = true
            }
            binding.textView.isVisible = true
            binding.imageView.isGone = true
        }
    }

    override val type: Int
        get() = 0
}
