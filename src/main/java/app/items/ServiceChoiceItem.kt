/*
 * Shows a selectable service choice as a preview image, a title and a check box. The preview URL
 * comes from serviceChoice, and the title prefers its string resource over its plain name. The
 * overlay image is registered with the optional tracker while the item is attached to a window.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.CheckBoxItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.glide.bitmap.OverlayViewTarget
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.ai.changefacial.data.ServiceChoice
import ui.presets.ViewVisibilityTracker

class ServiceChoiceItem(
    val serviceChoice: ServiceChoice,
    private val viewsGroupAnimator: ViewVisibilityTracker?,
    selected: Boolean
) : AbstractBindingItem<CheckBoxItemBinding>() {
    override val type: Int
        get() = ServiceChoiceItem::class.hashCode()

    /**
     * Setting isChecked also sets FastAdapter's isSelected; the constructor value is assigned
     * directly and does not go through this setter.
     */
    var isChecked: Boolean = selected
        set(value) {
            field = value
            isSelected = value
        }
    /**
     * RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared with the
     * default ARGB_8888.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .format(DecodeFormat.PREFER_RGB_565)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        CheckBoxItemBinding.inflate(inflater, parent, false)

    override fun bindView(binding: CheckBoxItemBinding, payloads: List<Any>) {
        // The preview is requested on every bind, payload binds included.
        Glide.with(binding.root.context)
            .load(serviceChoice.buildPreviewUrl())
            .apply(requestOptions)
            .into(OverlayViewTarget(binding.overlayImage))

        // A nameResId of -1 means there is no resource, so the plain name is used; any other value
        // is resolved as a string resource.
        binding.titleView.text = serviceChoice.nameResId.takeIf { it != -1 }
            ?.let { binding.root.resources.getString(it) }
            ?: serviceChoice.name

        binding.titleView.isVisible = true

        // An unchecked item hides the check box entirely instead of showing it empty.
        binding.checkBox.isVisible = isChecked
        binding.checkBox.isChecked = isChecked
    }

    override fun attachToWindow(binding: CheckBoxItemBinding) {
        super.attachToWindow(binding)
        viewsGroupAnimator?.addView(binding.overlayImage)
    }

    override fun detachFromWindow(binding: CheckBoxItemBinding) {
        super.detachFromWindow(binding)
        viewsGroupAnimator?.removeView(binding.overlayImage)
    }
}
