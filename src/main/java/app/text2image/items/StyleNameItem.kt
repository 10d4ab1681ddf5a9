/*
 * A FastAdapter item that shows a style's name and banner image. It is marked selected from
 * isSelected and given a narrower image width in landscape.
 */
package app.text2image.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.layout.binding.StyleNameItemBinding
import com.ixlevia.telmelix.R
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.core.AppCore
import imageload.ImageRequestOptions

class StyleNameItem(val model: StyleModel) : AbstractBindingItem<StyleNameItemBinding>() {

    companion object {
        /**
         * Returns three quarters of style_preview_size in pixels, truncated, so 200 px gives 150.
         * It reads resources from the application context, so no view is needed.
         */
        fun getPreviewWidth(): Int {
            val context = AppCore.getAppContext()
            return (context.resources.getDimensionPixelSize(R.dimen.style_preview_size) * 0.75f).toInt()
        }
    }

    override val type: Int
        get() = 0

    override fun bindView(binding: StyleNameItemBinding, payloads: List<Any>) {
        binding.root.isSelected = isSelected
        binding.title.text = model.name
        if (AppCore.isLandscape()) {
            // Only landscape writes a width; portrait keeps the width from the inflated layout.
            binding.image.layoutParams.width = getPreviewWidth()
        }
        // ImageRequestOptions.create() supplies the Glide options, and the request is bound to the
        // image view's lifecycle.
        Glide.with(binding.image)
            .load(model.bannerUrl)
            .apply(ImageRequestOptions.create())
            .into(binding.image)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        StyleNameItemBinding.inflate(inflater, parent, false)
}
