/*
 * A FastAdapter item for one upscale result. It first sizes the image view to the result's
 * width:height ratio. It then either shows a looping loading animation while no image path exists,
 * or loads the image with Glide. Selection is turned off during loading and on once a path is
 * present, and the selector view appears only after Glide delivers a drawable. The result is a
 * var, so the item can be given a new result and rebound.
 */
package app.text2image.items

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.glide.bitmap.ShimmerPlaceholder
import app.layout.binding.UpscaleResultItemBinding
import com.ixlevia.telmelix.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.text2image.visual.viewmodels.Text2ImageUpscaleResult
import com.bumptech.glide.request.target.Target
import kotlin.math.max

class UpscaleResultItem(var result: Text2ImageUpscaleResult) :
    AbstractBindingItem<UpscaleResultItemBinding>() {
    /**
     * Images are not cached on disk, are centre-cropped, and show a shimmer until ready.
     */
    private val placeholderRequest = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .centerCrop()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override val type: Int
        get() = 0

    override fun bindView(
        binding: UpscaleResultItemBinding,
        payloads: List<Any>
    ) {
        // In landscape the root fills its parent's height; portrait keeps the height from the
        // layout.
        if (AppCore.isLandscape()) {
            binding.root.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Clamping to 1 keeps both ratio terms positive, so width 0 and height 768 gives "1:768".
        val w = max(1, result.width)
        val h = max(1, result.height)
        val lp = binding.resultImage.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "$w:$h"
        // This is the loading state, where neither the original path nor the upscaled path is set
        // yet.
        if (result.imagePath == null && result.upScaledPath == null) {
            binding.selectorView.isVisible = false
            // Clearing cancels any earlier Glide request on this recycled view, so an old image
            // cannot replace the loading shimmer.
            Glide.with(binding.resultImage).clear(binding.resultImage)
            binding.resultImage.setImageDrawable(ShimmerPlaceholder.createDrawable())
            binding.placeholder.isVisible = true
            // The cast requires loading_animation to inflate as an AnimationDrawable. start() is
            // needed because the animation does not run by itself.
            val drawable = ResourcesCompat.getDrawable(
                binding.resultImage.context.resources,
                R.drawable.loading_animation,
                null
            ) as AnimationDrawable
            binding.placeholder.setImageDrawable(drawable)
            drawable.start()
            // FastAdapter's isSelectable keeps the item from being selected while it has no image.
            isSelectable = false
        } else {
            // The image view is made visible and its background removed before loading.
            binding.resultImage.isVisible = true
            binding.resultImage.background = null
            binding.resultImage.setImageDrawable(ShimmerPlaceholder.createDrawable())
            binding.placeholder.isVisible = false
            // imagePath is used ahead of upScaledPath when both are set.
            Glide.with(binding.resultImage)
                .load(result.imagePath ?: result.upScaledPath)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The selector is shown only once a drawable is ready, so a failed load
                        // leaves it as it was.
                        binding.selectorView.isVisible = true
                        // Returning false lets Glide put the resource into the target itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide continue its normal failure handling.
                        return false
                    }
                })
                .apply(placeholderRequest)
                .into(binding.resultImage)
            isSelectable = true
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): UpscaleResultItemBinding {
        return UpscaleResultItemBinding.inflate(inflater, parent, false)
    }
}
