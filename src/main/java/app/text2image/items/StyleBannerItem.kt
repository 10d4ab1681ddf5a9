/*
 * A FastAdapter item that renders a style banner. With a style it shows the title and loads the
 * banner image through Glide; without one it shows only the no-style text. The selection state is
 * copied onto the root view on each bind.
 */
package app.text2image.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.glide.bitmap.ShimmerPlaceholder
import app.layout.binding.RoundedImageItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.text2image.data.remote.Text2ImageStylesRepository
import com.ixlevia.text2image.remoteconfig.Text2ImageStyle

class StyleBannerItem(
    val style: Text2ImageStyle?
) :
    AbstractBindingItem<RoundedImageItemBinding>() {
    /**
     * Each item builds its own options: results are not cached on disk, and a shimmer drawable
     * shows until the image arrives.
     */
    private val placeholderRequest = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .k()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override val type: Int
        get() = 0

    override fun bindView(
        binding: RoundedImageItemBinding,
        payloads: List<Any>
    ) {
        // The root's selected state mirrors isSelected on every bind.
        binding.root.isSelected = isSelected
        // Both branches set all three views' visibility because a recycled binding keeps whatever
        // state the previous item left.
        if (style != null) {
            binding.bannerView.isVisible = true
            binding.noStyleText.isVisible = false
            binding.titleView.isVisible = true
            binding.titleView.text = style.name
            // Glide.with on the view ties the request to that view's lifecycle, and into() on the
            // same view replaces any earlier request for it.
            Glide.with(binding.bannerView)
                .load(Text2ImageStylesRepository.buildUrl(style))
                .apply(placeholderRequest)
                .into(binding.bannerView)
        } else {
            binding.bannerView.isVisible = false
            binding.noStyleText.isVisible = true
            binding.titleView.isVisible = false
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): RoundedImageItemBinding {
        return RoundedImageItemBinding.inflate(inflater, parent, false)
    }
}
