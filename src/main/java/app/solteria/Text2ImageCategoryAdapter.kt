/*
 * Shows a category as a title above a banner image, and both views call the same caller-supplied
 * callback on click. createBinding wires the clicks once per inflated binding, and bindView fills
 * in the title and banner for this category.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.TitledImageBinding2
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory

class Text2ImageCategoryAdapter(
    private val obveLioCategory: ObveLioLocalCategory.Text2Image,
    private val onClick: () -> Unit
) :  AbstractBindingItem<TitledImageBinding2>() {

    /**
     * Fixed at 0, so every instance shares one view type.
     */
    override val type: Int
        get() = 0

    private fun onTitleClick(v: View?){
        onClick.invoke()
    }

    private fun onBannerClick(v: View?){
        onClick.invoke()
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): TitledImageBinding2 {
        val binding = TitledImageBinding2.inflate(inflater, parent, false)
        binding.title.setOnClickListener(::onTitleClick)
        binding.image.setOnClickListener(::onBannerClick)

        return binding
    }

    override fun bindView(binding: TitledImageBinding2, payloads: List<Any>) {
        binding.title.text = obveLioCategory.title.getText(binding.root.context)

        // Glide ties the request to the image view. With DiskCacheStrategy.NONE nothing is read
        // from or written to the disk cache, so each bind loads the banner again, from memory or
        // from bannerUrl.
        Glide.with(binding.image)
            .load(obveLioCategory.bannerUrl)
            .apply(
                RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
            )
            .into(binding.image)
    }

}
