package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.binding.BindingItem
import app.binding.SquareImageItemBinding
import com.ixlevia.telmelix.R

/**
 * An item representing an icon with a tint color applied.
 *
 * This item displays a square image using a drawable resource and allows
 * specifying a tint color resource. The tint color is applied to the
 * image tint list when the icon is set on the view.
 *
 * @constructor Creates a new [IconItem].
 *
 * @param id A unique identifier for this item.
 *
 * @param iconId Drawable resource ID for the icon displayed in the image view.
 */
class IconItem(
    private val id: Int,
    @param:DrawableRes private val iconId: Int,
) : BindingItem<SquareImageItemBinding>() {
    /**
     * Color resource used to tint the icon.
     *
     * The default value is `R.color.smart_effect_prefix_color`.
     */
    private var tintResId = R.color.smart_effect_prefix_color

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): SquareImageItemBinding {
        return SquareImageItemBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: SquareImageItemBinding, payloads: List<Any>) {
        val imageView = binding.image
        // The icon id stored in the tag skips reloading the same icon
        if (imageView.tag != iconId) {
            imageView.setImageResource(iconId)
            imageView.imageTintList = ContextCompat.getColorStateList(imageView.context, tintResId)
        }
        // The tag is stored after the check, so the next bind of the same icon skips both calls.
        imageView.tag = iconId
    }

    /**
     * Returns the identifier of this item.
     */
    override var identifier: Long
        get() = id.toLong()
        set(value) {}

    /**
     * View type used by the adapter.
     *
     * All [IconItem] instances share the same type value.
     */
    override val type: Int
        get() = R.layout.square_image_item

    /**
     * Sets the color resource used to tint the icon.
     *
     * @param resId Color resource to use for image tint.
     */
    fun setTintResId(@ColorRes resId: Int) {
        // This takes effect only when a later bind sets an icon id that differs from the one in
        // the view's tag.
        tintResId = resId
    }
}
