/*
 * A FastAdapter item that shows a style preview. A style gets a 2:1 container and its image loaded
 * by id from a fixed CDN address. A null style gets a 1:1 container with the no-style text.
 */
package app.text2image.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.glide.bitmap.ShimmerPlaceholder
import app.layout.binding.StyleImageItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.text2image.remoteconfig.Text2ImageStyle

class StyleImageItem(
    val style: Text2ImageStyle?
) : AbstractBindingItem<StyleImageItemBinding>() {
    /**
     * No disk caching, centre-cropped into the view, with a shimmer drawable while loading.
     */
    private val placeholderRequest = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .centerCrop()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override val type: Int
        get() = 0

    override fun bindView(
        binding: StyleImageItemBinding,
        payloads: List<Any>
    ) {
        // The cast requires the container to sit in a ConstraintLayout, where dimensionRatio takes
        // effect. The ratio and both visibilities are set in each branch so a recycled binding
        // does not keep the other branch's shape or views.
        if (style != null) {
            (binding.container.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "2:1"
            binding.itemImage.visibility = View.VISIBLE
            binding.noStyleText.visibility = View.GONE
            Glide.with(binding.itemImage)
                .load("http://cdn.example/sds/${style.id}.jpg")
                .apply(placeholderRequest)
                .into(binding.itemImage)
        } else {
            (binding.container.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
            binding.itemImage.visibility = View.GONE
            binding.noStyleText.visibility = View.VISIBLE
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): StyleImageItemBinding {
        return StyleImageItemBinding.inflate(inflater, parent, false)
    }
}
