/*
 * Shows one background preview as a rounded card in a list and renders it with Glide from the
 * source bitmap, an optional foreground mask and cookies. While no mask is present, bindView shows
 * a thumbnail, divider and progress bar. Once a mask arrives, through the constructor or a bind
 * payload, the masked preview loads with ImageLoadListener, which hides the divider and progress
 * bar when Glide finishes or fails.
 */
package app.solteria

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.binding.RoundedCardItemBinding
import app.model.SolteRiaPreviewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

abstract class BackgroundImageItem(
    private val originalBitmap: Bitmap,
    foregroundMask: Bitmap?,
    cookies: SolteRiaCookies,
    private val viewHeight: Int,
    private val fillWidth: Boolean
) : AbstractBindingItem<RoundedCardItemBinding>() {
    /**
     * Starts as the constructor value and can be replaced only by a bind payload, so it changes
     * which preview the next bind renders.
     */
    var foregroundMask: Bitmap? = foregroundMask
        private set

    var cookies: SolteRiaCookies = cookies
        private set

    /**
     * Source width over height, for example 1200x800 gives 1.5, which createBinding writes into
     * the image's dimension ratio.
     */
    protected val aspectRatio = originalBitmap.width.toFloat() / originalBitmap.height

    private fun createImageListener(binding: RoundedCardItemBinding): RequestListener<Drawable> {
        return ImageLoadListener(binding)
    }

    /**
     * Returns 0 here, so subclasses that keep this getter share one view type.
     */
    override val type: Int
        get() = 0

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedCardItemBinding {
        val binding = RoundedCardItemBinding.inflate(inflater, parent, false)

        binding.root.updateLayoutParams<RecyclerView.LayoutParams> {
            width = if (fillWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }

        binding.image.updateLayoutParams<ConstraintLayout.LayoutParams> {
            height = viewHeight
            // Fixes the image height and pins the ratio, for example "1.5:1", so the card's shape
            // follows the bitmap.
            dimensionRatio = "$aspectRatio:1"
        }

        return binding
    }

    override fun bindView(binding: RoundedCardItemBinding, payloads: List<Any>) {
        // Only the first payload is checked, and it must be a Pair of SolteRiaCookies and Bitmap.
        // A payload cannot clear the mask, because a null second value fails the Bitmap check.
        if (payloads.isNotEmpty()) {
            val payload = payloads.firstOrNull()
            if (payload is Pair<*, *>) {
                val (newCookies, newMask) = payload
                if (newCookies is SolteRiaCookies && newMask is Bitmap) {
                    cookies = newCookies
                    foregroundMask = newMask
                }
            }
        }

        // Without a mask, the unmasked thumbnail and the progress indicators are shown. The main
        // image below also loads without a listener, so the indicators stay until a later bind
        // supplies a mask.
        if (foregroundMask == null) {
            binding.apply {
                divider.isVisible = true
                progressBar.isVisible = true
                Glide.with(thumbnail)
                    .load(SolteRiaPreviewModel(originalBitmap, null, cookies))
                    .apply(RequestOptions()
                        .centerCrop().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(thumbnail)
            }
        }

        // Both loads skip the memory and disk caches, so each bind renders the preview again.
        val request = Glide.with(binding.image)
            .load(SolteRiaPreviewModel(originalBitmap, foregroundMask, cookies))
            .apply(RequestOptions()
                .centerCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE))

        // The listener hides the overlay and progress once the masked preview is done
        val finalRequest = if (foregroundMask != null) request.listener(createImageListener(binding)) else request
        finalRequest.into(binding.image)
    }

    private class ImageLoadListener(private val binding: RoundedCardItemBinding) : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                divider.isGone = true
                progressBar.isGone = true
            }
            // Returning false leaves the result for Glide to deliver to the target as usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            binding.apply {
                divider.isGone = true
                progressBar.isGone = true
            }
            return false
        }
    }
}
