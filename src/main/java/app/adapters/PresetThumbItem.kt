/*
 * Displays a preset thumbnail loaded by URL from the API client's size folder, in a card whose
 * ratio uses half the image's width. The item registers itself on each created overlay image view,
 * so the optional ViewVisibilityTracker can follow which views are attached. Each bind starts a
 * Glide load sized by imageWidth into an OverlayViewTarget. One ThumbLoadListener per binding,
 * created on first bind and reused after that, adjusts the card's constraints when the image
 * arrives.
 */
package app.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import app.binding.PresetItemBinding2
import app.glide.bitmap.ShimmerPlaceholder
import app.glide.bitmap.OverlayViewTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import ui.presets.ViewVisibilityTracker

class PresetThumbItem(
    val presetName: String,
    private val imageWidth: Int,
    private val viewsGroupAnimator: ViewVisibilityTracker?,
) : AbstractBindingItem<PresetItemBinding2>(), OnAttachStateChangeListener {
    override val type: Int
        get() = 0

    private val listeners = mutableMapOf<PresetItemBinding2, ThumbLoadListener>()

    /**
     * RESOURCE stores the decoded, resized image on disk, so a later load at the same size can
     * skip the download and decode.
     */
    private val glideOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .priority(Priority.LOW)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): PresetItemBinding2 {
        val binding = PresetItemBinding2.inflate(inflater, parent, false)
        binding.overlayImage.addOnAttachStateChangeListener(this)

        return binding
    }

    override fun bindView(binding: PresetItemBinding2, payloads: List<Any>) {
        // The name is appended straight after the folder string, so that string must supply any
        // trailing separator.
        val presetUrl = "${AppCore.getApiClient().getSizeFolder(false)}$presetName.jpg"

        // A single-argument override asks for a square target of imageWidth by imageWidth pixels.
        Glide.with(binding.overlayImage)
            .load(presetUrl)
            .override(imageWidth)
            .apply(glideOptions)
            .listener(listeners.getOrPut(binding) { ThumbLoadListener(binding) })
            .into(
                OverlayViewTarget(binding.overlayImage)
            )
        if (AppCore.isDebugEnabled()) {
            binding.debugText.isVisible = true
            binding.debugText.text = presetName
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        viewsGroupAnimator?.addView(v)
    }

    override fun onViewDetachedFromWindow(v: View) {
        viewsGroupAnimator?.removeView(v)
    }

    private class ThumbLoadListener(
        private val binding: PresetItemBinding2
    ): RequestListener<Drawable> {
        private val constraintSet = ConstraintSet()

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {

            // Only half the intrinsic width goes into the ratio; a 1200 x 900 image gives
            // "600.0:900", a 2:3 card.
            val ar = "${resource.intrinsicWidth / 2f}:${resource.intrinsicHeight}"

            constraintSet.clone(binding.content)
            constraintSet.setDimensionRatio(binding.card.id, ar)
            constraintSet.applyTo(binding.content)

            // Returning false lets Glide still deliver the drawable to the OverlayViewTarget.
            return false
        }

        /**
         * On failure the card keeps its previous ratio, and returning false passes the failure on
         * to the target.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
            return false
        }
    }
}
