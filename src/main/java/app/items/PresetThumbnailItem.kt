/*
 * Loads one preset's JPEG thumbnail into the overlay image behind a shimmer placeholder. The image
 * is addressed by the API client's size folder plus presetName. While that image view is attached
 * to a window, it is registered with the optional ViewVisibilityTracker, and it is removed again
 * on detach.
 */
package app.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.PresetItemBinding2
import app.glide.bitmap.ShimmerPlaceholder
import app.glide.bitmap.OverlayViewTarget
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import ui.presets.ViewVisibilityTracker

class PresetThumbnailItem(
    val presetName: String,
    private val viewsGroupAnimator: ViewVisibilityTracker?
) : AbstractBindingItem<PresetItemBinding2>(), View.OnAttachStateChangeListener {
    /**
     * RESOURCE caches only the decoded result on disk, and dontAnimate shows the image without a
     * transition once it has loaded.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        PresetItemBinding2.inflate(inflater, parent, false).also {
            // The listener is bound to the item that inflated the view, so a recycled view keeps
            // reporting attach and detach to that item's tracker.
            it.overlayImage.addOnAttachStateChangeListener(this)
        }

    override fun bindView(binding: PresetItemBinding2, payloads: List<Any>) {
        // Payload binds skip the reload, so partial updates keep the current image.
        if (payloads.isEmpty()) {
            Glide.with(binding.overlayImage)
                .load(AppCore.getApiClient().getSizeFolder(false) + presetName + ".jpg")
                .apply(requestOptions)
                .into(OverlayViewTarget(binding.overlayImage))
        }

        if (AppCore.isDebugEnabled()) {
            binding.debugText.visibility = View.VISIBLE
            binding.debugText.text = presetName
        }
    }

    override val type: Int
        get() = PresetThumbnailItem::class.java.hashCode()

    override fun onViewAttachedToWindow(v: View) {
        viewsGroupAnimator?.addView(v)
    }

    override fun onViewDetachedFromWindow(v: View) {
        viewsGroupAnimator?.removeView(v)
    }
}
