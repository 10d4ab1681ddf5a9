/*
 * Shows one gallery photo in a plain image cell with no selection state, loading it through a
 * Glide manager taken from the image view itself.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ImageItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class GalleryPhotoSimpleItem(
    private val galleryPhoto: GalleryPhoto
) : AbstractBindingItem<ImageItemBinding>() {

    /**
     * Loads at immediate priority, unlike the selectable gallery items, and skips the disk cache.
     */
    private val requestOptions = RequestOptions()
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .priority(Priority.IMMEDIATE)
        .autoClone()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override val type: Int
        get() = GalleryPhotoSimpleItem::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ImageItemBinding =
        ImageItemBinding.inflate(inflater, parent, false)

    override fun bindView(
        binding: ImageItemBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        // Only a full bind starts a load; partial updates leave the image in place. The signature
        // ties the cached result to the photo's modification date and orientation, so a changed
        // photo under the same uri is fetched again.
        if (payloads.isEmpty()) {
            val signature = MediaStoreSignature(
                "mime_type",
                galleryPhoto.dateModified,
                galleryPhoto.orientation
            )
            Glide.with(binding.firstImage)
                .load(galleryPhoto.uri)
                .apply(requestOptions.signature(signature))
                .into(binding.firstImage)
        }
    }
}
