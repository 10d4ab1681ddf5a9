/*
 * Shows a gallery video as a selectable thumbnail cell. A full bind loads the video's uri into the
 * image through the given RequestManager, and every bind sets the selection mark from the row's
 * selected state.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.binding.SelectionImageBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.ixlevia.telmelix.utils.gallery.GalleryVideo
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class GalleryVideoItem(
    private val requestManager: RequestManager,
    val galleryVideo: GalleryVideo
) : AbstractBindingItem<SelectionImageBinding>() {

    /**
     * Derived from the class's hash code, so all video items share one view type.
     */
    override val type: Int
        get() = GalleryVideoItem::class.hashCode()

    private val requestOptions = RequestOptions()
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .autoClone()
        .placeholder(ShimmerPlaceholder.createDrawable())

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SelectionImageBinding =
        SelectionImageBinding.inflate(inflater, parent, false)

    override fun bindView(
        binding: SelectionImageBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        if (payloads.isEmpty()) {
            // Only the modification date varies the cache key, because orientation is fixed at 0.
            // A video whose file changes is reloaded, while an unchanged uri reuses Glide's cached
            // thumbnail.
            val signature = MediaStoreSignature(
                "mime_type",
                galleryVideo.dateModified,
                0
            )
            requestManager.load(galleryVideo.uri)
                .apply(requestOptions.signature(signature))
                .into(binding.imageView)
        }
        // The mark shows only when isSelectable is true and the row is selected.
        binding.selectionView.isVisible = isSelectable && binding.root.isSelected
    }
}
