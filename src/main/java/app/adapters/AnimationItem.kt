/*
 * Builds FastAdapter list cells that each show one animation type as a tinted icon with a caption.
 * createBinding inflates the cell once and sizes it by orientation. In a horizontal list the width
 * follows the screen; otherwise both sides come from dimension resources. bindView fills the
 * caption from the type's display name and takes the icon and its tint from
 * AnimationResourceMapper. It also copies the item's selection state onto the root view. Equality
 * and the identifier both derive from animationType, so items for the same type match each other.
 */
package app.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView.HORIZONTAL
import app.resources.DimenRes
import app.resources.ResourceIds
import app.ui.binding.ImageItemBinding
import com.ixlevia.telmelix.utils.AnimationResourceMapper
import com.ixlevia.posters.ui.animation.AnimationType
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class AnimationItem(
    val animationType: AnimationType,
    private val orientation: Int
) : AbstractBindingItem<ImageItemBinding>() {
    /**
     * The view type is the class's hash code, so all AnimationItem views share one type and can be
     * recycled among each other.
     */
    override val type: Int
        get() = AnimationItem::class.hashCode()

    /**
     * An assigned value is ignored, so the identifier always follows animationType.
     */
    override var identifier: Long
        get() = animationType.ordinal.toLong()
        set(value) {}

    /** An item that applies an animation; NONE removes it and has nothing to delete. */
    fun isDeletable(): Boolean = animationType != AnimationType.NONE

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ImageItemBinding {
        val binding = ImageItemBinding.inflate(inflater, parent!!, false)

        // Screen width in pixels, or 0 when any link in the chain is missing, which selects the
        // dimension resource below.
        val width = parent?.rootView?.resources?.displayMetrics?.widthPixels ?: 0
        val params = binding.root.layoutParams
        if (orientation == HORIZONTAL) {
            // The width is the screen width divided by 3.5 and truncated; for a 1080 px screen
            // that is 308.57, so 308 px.
            params.width = if (width == 0) binding.root.resources.getDimensionPixelSize(DimenRes.itemWidth) else (width / 3.5f).toInt()
            params.height = binding.root.resources.getDimensionPixelSize(DimenRes.itemHeight)
        } else {
            params.width = binding.root.resources.getDimensionPixelSize(DimenRes.itemWidth)
            params.height = binding.root.resources.getDimensionPixelSize(DimenRes.itemHeight)
        }
        binding.root.layoutParams = params

        // Set background
        binding.root.background = ResourcesCompat.getDrawable(binding.root.resources, ResourceIds.itemBackground, null)

        // Configure caption
        binding.captionView.apply {
            setMaxLines(2)
            // Turns the pixel size back into sp by dividing by scaledDensity. setTextSize
            // multiplies it again, so the final size equals the resource's pixels; for example, 42
            // px at 3.0 gives 14 sp.
            val sp = resources.getDimensionPixelSize(DimenRes.itemTextSize) /
                    resources.displayMetrics.scaledDensity
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
        }

        return binding
    }

    override fun bindView(binding: ImageItemBinding, payloads: List<Any>) {
        binding.captionView.textView.text = animationType.getDisplayName(binding.captionView.context)

        binding.captionView.imageView.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    AnimationResourceMapper.getAnimationLabelRes(animationType)
                )
            )
            // The tint colour comes from a separate lookup for the same type, not from the
            // drawable.
            setColorFilter(context.getColor(AnimationResourceMapper.getAnimationIconRes(animationType)))
        }

        binding.root.isSelected = isSelected
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of a subclass is never equal to an
        // AnimationItem.
        if (AnimationItem::class.java != other?.javaClass) return false

        other as AnimationItem
        return animationType == other.animationType
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + animationType.hashCode()
    }
}
