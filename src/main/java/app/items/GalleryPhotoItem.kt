/*
 * Shows one gallery photo as a selectable cell, loaded through the RequestManager passed in. A
 * full bind starts the Glide load with a MediaStore signature, and a partial bind only refreshes
 * the selection mark. Unbinding clears the request so a recycled cell does not later receive this
 * photo.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.SelectionItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.ixlevia.telmelix.utils.gallery.GalleryPhoto
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class GalleryPhotoItem(
    private val requestManager: RequestManager,
    val galleryPhoto: GalleryPhoto
) : AbstractBindingItem<SelectionItemBinding>() {

    /**
     * Starts as the photo's id. The identifier setter replaces it, and the getter returns the latest value.
     */
    private var photoId = galleryPhoto.id

    /**
     * The class's hash code serves as the view type, so every instance of this class shares one
     * type.
     */
    override val type: Int
        get() = GalleryPhotoItem::class.hashCode()

    override var identifier: Long
        get() = photoId
        set(value) {
            photoId = value
        }

    /**
     * Loads skip the disk cache, run at low priority and scale to fit. autoClone makes the
     * signature call in bindView return a copy, leaving these shared options unchanged.
     */
    private val imageRequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .placeholder(ShimmerPlaceholder.createDrawable())
        .priority(Priority.LOW)
        .fitCenter()
        .autoClone()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SelectionItemBinding =
        SelectionItemBinding.inflate(inflater, parent, false)

    override fun bindView(
        binding: SelectionItemBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        if (payloads.isEmpty()) {
            // Glide keys the request on the photo's modification date and orientation, so an
            // edited or rotated photo is loaded again instead of reusing a cached image for the
            // same uri.
            val signature =
                MediaStoreSignature(
                    "mime_type",
                    galleryPhoto.dateModified,
                    galleryPhoto.orientation
                )
            requestManager.load(galleryPhoto.uri)
                .apply(imageRequestOptions.signature(signature))
                .into(binding.imageView)
        }
        // The mark shows only when isSelectable is true and the row is selected.
        binding.selectionImage.isVisible = isSelectable && binding.root.isSelected
    }

    override fun unbindView(binding: SelectionItemBinding) {
        super.unbindView(binding)
        requestManager.clear(binding.imageView)
    }
}
