/*
 * Shows one banner as an icon and title row, with the icon a thumbnail fetched from YouTube's
 * image host for the banner's id. The thumbnail is loaded with no disk cache and a shimmer
 * placeholder, and the title comes from the banner resolved against the row's context. watchUrl
 * builds the matching watch page link for callers that open the video.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.IconTitleItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.binding.BindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.utils.config.Banner

class BannerItem2(private val banner: Banner) : BindingItem<IconTitleItemBinding>() {
    private val thumbnailUrl
        get() = String.format("http://img.youtube.com/vi/%s/0.jpg", banner.id)
    val watchUrl
        get() = String.format("https://www.youtube.com/watch?v=%s", banner.id)

    override fun bindView(binding: IconTitleItemBinding, payloads: List<Any>) {
        binding.avatarImage.let {
            Glide.with(it).load(thumbnailUrl)
                .apply(RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(ShimmerPlaceholder.createDrawable())
                ).into(it)
        }
        binding.titleView.text = banner.getTitle(binding.root.context)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): IconTitleItemBinding {
        return IconTitleItemBinding.inflate(inflater, parent, false)
    }

    /**
     * Every BannerItem2 reports the same view type, its class hash, so the adapter can recycle
     * bindings between any two banners.
     */
    override val type: Int
        get() = BannerItem2::class.hashCode()
}
