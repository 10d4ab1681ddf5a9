/*
 * Shows one cartoon style as a preset card. On a full bind it loads a preview from a URL built
 * from the style id and gender, drawn into the overlay image through OverlayViewTarget. The same
 * overlay view is registered with the optional ViewVisibilityTracker while the card is attached. A
 * mark icon shows whether the style is marked. In debug mode the card's title shows the raw style
 * id.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.viewmodel.CartoonStyleWithMark
import com.ixlevia.telmelix.visual.viewmodel.Gender
import app.binding.PresetCardBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.glide.bitmap.OverlayViewTarget
import app.glide.bitmap.ShimmerPlaceholder
import ui.presets.ViewVisibilityTracker

class CartoonStyleItem(
    private val requestManager: RequestManager,
    private val viewsGroupAnimator: ViewVisibilityTracker?,
    val styleWithMark: CartoonStyleWithMark,
    private val gender: Gender
) : AbstractBindingItem<PresetCardBinding>() {

    /**
     * RESOURCE caches the decoded, transformed image on disk. PREFER_RGB_565 uses 2 bytes per
     * pixel instead of 4 where the image allows it. dontAnimate shows the result without a
     * crossfade from the shimmer placeholder.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .format(DecodeFormat.PREFER_RGB_565)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    /**
     * The image view is added to the tracker here and removed in detachFromWindow, so each add has
     * a matching remove.
     */
    override fun attachToWindow(binding: PresetCardBinding) {
        super.attachToWindow(binding)
        viewsGroupAnimator?.addView(binding.overlayImage)
    }

    override fun bindView(binding: PresetCardBinding, payloads: List<Any>) {
        val styleId = styleWithMark.style.id

        // The network image is requested only on a full bind. Payload binds just refresh the mark
        // icon and the debug title.
        if (payloads.isEmpty()) {
            requestManager
                .load(buildUrl(styleId, gender))
                .apply(requestOptions)
                .into(OverlayViewTarget(binding.overlayImage))
        }

        binding.iconImage.visibility = if (styleWithMark.isMarked) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Debug mode
        if (AppCore.isDebugEnabled()) {
            binding.titleView.apply {
                visibility = View.VISIBLE
                text = styleId.toString()
            }
        }
    }

    override fun detachFromWindow(binding: PresetCardBinding) {
        super.detachFromWindow(binding)
        // This matches the addView in attachToWindow. When no tracker is given, both calls are
        // skipped.
        viewsGroupAnimator?.removeView(binding.overlayImage)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): PresetCardBinding {
        return PresetCardBinding.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = 0

    companion object CartoonUrlFactory {
        /**
         * The URL is the fixed CDN base, then the gender's value as a path segment, then the style
         * id with ".jpg". For example, style 12 ends in "/12.jpg".
         */
        private fun buildUrl(styleId: Int, gender: Gender): String {
            return "${"http://cdn.photoapp.example/cartoon/2/"}${gender.value}/$styleId.jpg"
        }
    }
}
