/*
 * Displays one preset, named by presetName, as an image in a card whose aspect ratio follows the
 * loaded image. createBinding sizes the cell from the fixed width and height. It also registers
 * the item as the attach listener of the image view, so the optional ViewVisibilityTracker learns
 * when image views join or leave the window. bindView shows a progress bar and starts a Glide
 * request for a PresetUriModel. The result goes into an OverlayImageTarget built with
 * originalBitmap. A per-binding OverlayLoadListener sets the card's ratio on success and hides the
 * progress bar on success or failure.
 */
package app.adapters

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.PresetItemBinding4
import app.glide.bitmap.OverlayImageTarget
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PresetUriModel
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

class PresetOverlayItem(
    val presetName: String,
    private val originalBitmap: Bitmap?,
    fixedWidth: Int = MATCH_PARENT,
    fixedHeight: Int = WRAP_CONTENT,
    private val viewsGroupAnimator: ViewVisibilityTracker? = null
) : AbstractBindingItem<PresetItemBinding4>(), OnAttachStateChangeListener {
    private val itemWidth = fixedWidth
    private val itemHeight = fixedHeight

    /**
     * Both disk and memory caching are off, so every bind loads the preset again. Low priority and
     * the shimmer placeholder apply to each request.
     */
    private val glideOptions: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .priority(Priority.LOW)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .dontAnimate()

    override val type: Int
        get() = 0

    /**
     * Holds one listener per binding, so later binds of the same recycled view reuse it instead of
     * creating another.
     */
    private val listeners = mutableMapOf<PresetItemBinding4, OverlayLoadListener>()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): PresetItemBinding4 {
        val binding = PresetItemBinding4.inflate(inflater, parent, false)
        // The cast needs the parent to supply RecyclerView.LayoutParams, as a RecyclerView does
        // for its children.
        val margins = binding.root.layoutParams as RecyclerView.LayoutParams
        margins.width = itemWidth
        margins.height = itemHeight
        binding.root.layoutParams = margins

        // Registered once per created binding, not per bind, so the tracker is not given duplicate
        // listeners.
        binding.imageView.addOnAttachStateChangeListener(this)

        return binding
    }

    override fun bindView(binding: PresetItemBinding4, payloads: List<Any>) {
        // The progress bar is shown on every bind, and the load listener hides it when the load ends.
        binding.progressBar.visibility = View.VISIBLE

        Glide.with(binding.imageView)
            .load(PresetUriModel(presetName))
            .apply(glideOptions)
            .listener(listeners.getOrPut(binding) { OverlayLoadListener(binding) })
            .into(
                OverlayImageTarget(
                    binding.imageView,
                    originalBitmap
                )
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

    private class OverlayLoadListener(
        private val binding: PresetItemBinding4
    ): RequestListener<Drawable> {
        /**
         * One ConstraintSet per listener, reused by cloning the current layout on each load.
         */
        private val constraintSet = ConstraintSet()

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // Width:height from the drawable's intrinsic size; a 600 x 900 image gives "600:900",
            // so the card keeps a 2:3 shape.
            val ar = "${resource.intrinsicWidth}:${resource.intrinsicHeight}"
            constraintSet.clone(binding.contentLayout)
            constraintSet.setDimensionRatio(binding.cardView.id, ar)
            constraintSet.applyTo(binding.contentLayout)

            binding.progressBar.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            // Failure also hides the progress bar. Returning false lets Glide pass the failure on
            // to the target.
            binding.progressBar.visibility = View.GONE
            return false
        }
    }
}
