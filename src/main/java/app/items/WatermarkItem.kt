/*
 * Shows a watermark preview loaded from the app's bundled assets, with a footer that is visible
 * only while the root view is selected. Each bind loads the asset image fitted to center, with a
 * shimmer placeholder. Unbinding cancels and clears the Glide request unless the view's context
 * has been destroyed.
 */
package app.items

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RoundedImageFooterBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

class WatermarkItem(val watermarkId: Int) : AbstractBindingItem<RoundedImageFooterBinding>() {
    override val type: Int
        get() = R.id.watermark_item

    override fun bindView(binding: RoundedImageFooterBinding, payloads: List<Any>) {
        Glide.with(binding.image)
            .load(toAssetUri(watermarkId))
            .apply(
                RequestOptions()
                    .dontAnimate().fitCenter()
                    .placeholder(ShimmerPlaceholder.createDrawable()))
            .into(binding.image)

        binding.footer.visibility = if (binding.root.isSelected) View.VISIBLE else View.GONE
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): RoundedImageFooterBinding {
        return RoundedImageFooterBinding.inflate(inflater, parent, false)
    }
    /**
     * The watermark id doubles as the adapter identifier, so items with the same watermark count
     * as the same entry. The setter is ignored, so the identifier always stays the watermark id.
     */
    override var identifier: Long
        get() = watermarkId.toLong()
        set(value) {}

    override fun unbindView(binding: RoundedImageFooterBinding) {
        // Glide.with rejects a destroyed activity, so the request is cleared only while the
        // context is alive.
        if(!AppCore.isContextDestroyed(binding.image.context)) Glide.with(binding.image).clear(binding.image)
    }

    companion object {
        fun toAssetUri(watermarkId: Int): Uri {
            return Uri.parse("file:///android_asset/watermarks/watermark_$watermarkId.jpg")
        }
    }
}
