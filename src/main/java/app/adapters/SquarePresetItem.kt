/*
 * Shows a preset as a square image card, with a title unless the app config hides preset names.
 * The image URL is the presets folder, then the square_ prefix, then the preset name and .jpg.
 * Glide loads it with no disk cache, low priority and a shimmer placeholder, straight into the
 * card's image view.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.glide.bitmap.ShimmerPlaceholder
import app.ui.binding.CardItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class SquarePresetItem(
    val presetName: String
) : AbstractBindingItem<CardItemBinding>() {
    companion object {
        /**
         * Read once, when the companion object is first used, so later changes to what the API
         * client returns do not reach these items.
         */
        private val presetsDirectory: String = AppCore.getApiClient().getSizeFolder(false)
        private val imageOptions: RequestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .priority(Priority.LOW)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .dontAnimate()
    }

    override val type: Int
        get() = SquarePresetItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CardItemBinding {
        return CardItemBinding.inflate(inflater, parent!!, false)
    }

    override fun bindView(binding: CardItemBinding, payloads: List<Any>) {
        if (!AppCore.getAppConfig().hidePresetNames) {
            binding.titleText.text = presetName
        }
        // For example, the folder "thumbs/" and the preset "sunset" give
        // "thumbs/square_sunset.jpg".
        Glide.with(binding.imageView)
            .load("${presetsDirectory}square_$presetName.jpg")
            .apply(imageOptions)
            .into(binding.imageView)
    }
}
