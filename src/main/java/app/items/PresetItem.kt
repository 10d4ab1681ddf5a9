/*
 * Shows a preset's preview image and resizes its card to fit the image once it loads. The image
 * URL is the API client's size folder plus "<presetName>.jpg". Each binding gets one request
 * listener, kept in a map so rebinds reuse it, and on success it sets the card's aspect ratio from
 * the image. Every inflated view also reports attach and detach events to an optional visibility
 * tracker, which is told to add or remove the view.
 */
package app.items

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import app.binding.OverlayItemBinding2
import app.glide.bitmap.OverlayViewTarget
import app.glide.bitmap.ShimmerPlaceholder
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.telmelix.core.AppCore
import ui.presets.ViewVisibilityTracker

class PresetItem(
    val presetName: String,
    private val viewsGroupAnimator: ViewVisibilityTracker?
) : AbstractBindingItem<OverlayItemBinding2>(), View.OnAttachStateChangeListener {

    /**
     * Owned by the item and keyed by binding; getOrPut makes one listener for each binding and
     * hands the same listener back on each later bind.
     */
    private val targets = mutableMapOf<OverlayItemBinding2, PresetRequestListener>()
    /**
     * Caches decoded resources on disk, loads at low priority and shows a shimmer in place of the
     * image until it arrives.
     */
    private val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override val type: Int
        get() = 0

    override fun bindView(binding: OverlayItemBinding2, payloads: List<Any>) = with(binding) {
        val url = AppCore.getApiClient().getSizeFolder(false) + "$presetName.jpg"
        Glide.with(overlayImage)
            .load(url)
            .apply(requestOptions)
            .listener(targets.getOrPut(this) { PresetRequestListener(this) })
            .into(OverlayViewTarget(overlayImage))

        // The preset name is shown only in debug builds; otherwise the text view's visibility is
        // not changed here.
        if (AppCore.isDebugEnabled()) {
            textView.visibility = View.VISIBLE
            textView.text = presetName
        }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): OverlayItemBinding2 {
        return OverlayItemBinding2.inflate(inflater, parent, false).apply {
            // The item itself is the attach listener, so the tracker learns of each view when it
            // enters or leaves the window.
            overlayImage.addOnAttachStateChangeListener(this@PresetItem)
        }
    }

    private class PresetRequestListener(private val binding: OverlayItemBinding2) : RequestListener<Drawable> {
        private val constraintSet = ConstraintSet()

        /**
         * Sets the card's ratio to half the image width against its full height. An 800x600 image
         * gives "400.0:600", so the card is about two thirds as wide as it is tall. Returning
         * false lets Glide still put the drawable into the target.
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            val aspectRatio = "${resource.intrinsicWidth / 2.0f}:${resource.intrinsicHeight}"
            constraintSet.run {
                clone(binding.container)
                setDimensionRatio(binding.cardView.id, aspectRatio)
                applyTo(binding.container)
            }
            return false
        }

        /**
         * Returning false leaves failure handling to Glide's default path, and the card ratio is
         * left unchanged.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        viewsGroupAnimator?.addView(v)
    }

    override fun onViewDetachedFromWindow(v: View) {
        viewsGroupAnimator?.removeView(v)
    }
}
