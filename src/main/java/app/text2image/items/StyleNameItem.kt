package app.text2image.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.adapter.BindingItem
import app.layout.binding.StyleNameItemBinding
import app.text2image.R
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.core.AppCore

class StyleNameItem(val model: StyleModel) : BindingItem<StyleNameItemBinding>() {

    companion object {
        /**
         * Preview width is 75% of style_preview_size, truncated toward zero; e.g. 201 px gives 150
         * px.
         */
        fun getPreviewWidth(): Int {
            val context = AppCore.getAppContext()
            return (context.resources.getDimensionPixelSize(R.dimen.style_preview_size) * 0.75f).toInt()
        }
    }

    override fun getType() = 0

    override fun bind(binding: StyleNameItemBinding, payloads: List<Any?>) {
        binding.root.isSelected = isSelected()
        binding.title.text = model.name
        // Only landscape overrides the width; portrait keeps the width from the layout.
        if (AppCore.isLandscape()) {
            binding.image.layoutParams.width = getPreviewWidth()
        }
        Glide.with(binding.image)
            .load(model.bannerUrl)
            .apply(ItemRequestOptions.create())
            .into(binding.image)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        StyleNameItemBinding.inflate(inflater, parent, false)
}
