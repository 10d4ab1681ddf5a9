/*
 * Shows a remote preview image for an ImageItem as a list item, loaded by Glide and sized to a
 * fixed portrait or landscape shape.
 */
package app.solteria

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ImageOverlayBinding
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.pixabay.ImageItem

class ImagePreviewItem(
    val imageItem: ImageItem,
    private val isPortrait: Boolean
): AbstractBindingItem<ImageOverlayBinding>() {
    override val type: Int
        get() = 0

    override fun bindView(binding: ImageOverlayBinding, payloads: List<Any>) {
        // Glide loads previewUrl straight into the view with disk caching turned off, so previews
        // are not kept on disk between loads.
        Glide.with(binding.root).load(imageItem.previewUrl)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(binding.imageView)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ImageOverlayBinding {
        val binding = ImageOverlayBinding.inflate(inflater, parent, false)
        val imageView = binding.imageView
        val layoutParams: ConstraintLayout.LayoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
        // The ratio is width:height, so portrait gives 2 wide by 3 tall; the cast above needs the
        // image view to sit in a ConstraintLayout.
        layoutParams.dimensionRatio = if (isPortrait) "2:3" else "3:2"
        imageView.layoutParams = layoutParams
        return binding
    }
}
