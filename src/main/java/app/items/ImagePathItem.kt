/*
 * Shows a single image read from a file path in an image card. Glide reloads the path on every
 * bind, and the view type comes from the class itself.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.binding.ImageCardBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class ImagePathItem(private val path: String) : AbstractBindingItem<ImageCardBinding>() {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ImageCardBinding {
        return ImageCardBinding.inflate(inflater, parent, false)
    }

    override fun bindView(binding: ImageCardBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)

        // The request runs on every bind, payload binds included. Disk caching is off, so changes
        // to the file at this path appear on the next bind. dontAnimate skips the fade-in.
        Glide.with(binding.imageView)
            .load(path)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).dontAnimate())
            .into(binding.imageView)
    }

    /**
     * Every ImagePathItem gets the same type because it is derived from the class, not from the
     * path.
     */
    override val type: Int
        get() = ImagePathItem::class.hashCode()
}
