package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.BindingItem
import app.binding.RoundedImageBinding4
import app.glide.bitmap.ShimmerPlaceholder
import app.model.MiniatureModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R

/**
 * Represents an item in an adapter that displays an image using the Glide library.
 *
 * @constructor Creates a new [ImageModelItem].
 * @param model The [MiniatureModel] containing data about the image to be displayed.
 */
class ImageModelItem(private val model: MiniatureModel) : BindingItem<RoundedImageBinding4>() {
    /**
     * These options are built once per item and reused on every bind.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(ShimmerPlaceholder.createDrawable())
        .centerCrop()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)

    override fun bindView(binding: RoundedImageBinding4, payloads: List<Any>) {
        val imageView = binding.image
        // The model id stored in the tag skips reloading the same image
        if (imageView.tag != model.id) {
            // An id of -1 clears the image instead of starting a load.
            if (model.id == -1) {
                imageView.setImageResource(0)
            } else {
                Glide.with(imageView)
                    .load(model)
                    .apply(requestOptions)
                    .into(imageView)
            }
        }
        // The tag is stored even for -1, so a repeat bind of an empty item also skips work.
        imageView.tag = model.id
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup): RoundedImageBinding4 {
        return RoundedImageBinding4.inflate(inflater, parent, false)
    }

    override val type: Int
        get() = R.layout.rounded_image4
}
