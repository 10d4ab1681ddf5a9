/*
 * Shows a WelneVelStyle preview tile. Glide loads the style's image by id into an overlay target,
 * and while the tile is attached its overlay image is registered with an optional
 * ViewVisibilityTracker. When AppCore reports debug enabled, a label shows the style id.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.welnevel.WelneVelStyle
import app.binding.PresetItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.glide.bitmap.OverlayViewTarget
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import ui.presets.ViewVisibilityTracker

class WelneVelItem(
    private val requestManager: RequestManager,
    private val viewsGroupAnimator: ViewVisibilityTracker?,
    val style: WelneVelStyle
) : AbstractBindingItem<PresetItemBinding>() {

    /**
     * These options keep loading cheap: decoded results are disk cached, the request has low
     * priority, RGB_565 uses 2 bytes per pixel instead of 4, and the image replaces the
     * placeholder without an animation.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .format(DecodeFormat.PREFER_RGB_565)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override val type: Int
        get() = 0

    override fun attachToWindow(binding: PresetItemBinding) {
        super.attachToWindow(binding)
        // Paired with the removal in detachFromWindow, so each view added to the tracker is taken
        // out again.
        viewsGroupAnimator?.addView(binding.overlayImage)
    }

    override fun bindView(binding: PresetItemBinding, payloads: List<Any>) {
        // Only a full bind with no payloads starts a load; a partial update keeps the image
        // already shown.
        if (payloads.isEmpty()) {
            requestManager.load(buildUrl(style.id))
                .apply(requestOptions)
                .into(OverlayViewTarget(binding.overlayImage))
        }

        if (AppCore.isDebugEnabled()) {
            binding.label.isVisible = true
            binding.label.text = style.id.toString()
        }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        PresetItemBinding.inflate(inflater, parent, false)

    override fun detachFromWindow(binding: PresetItemBinding) {
        super.detachFromWindow(binding)
        viewsGroupAnimator?.removeView(binding.overlayImage)
    }

    /**
     * Holds the URL builder, which is private and is called only from bindView.
     */
    companion object WelneVelUrls {

        private fun buildUrl(id: Int): String {
            // For id 12 this gives ".../welnevel/3/12.jpg".
            return "http://cdn.example/welnevel/3/$id.jpg"
        }
    }
}
