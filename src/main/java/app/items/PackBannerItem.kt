/*
 * Shows a pack as a banner card with a category icon, the pack description as its title, and a
 * preview image. With no image URL, the preview comes from the API client's URL for the pack and
 * is keyed by pack id. A given URL is loaded with disk caching turned off. The card either fills
 * the row or keeps the fixed pack banner width, depending on the flag.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.IconItemBinding
import com.ixlevia.telmelix.R
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PreviewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.visual.PackStoreDialog

class PackBannerItem(
    private val packId: Int,
    private val imageUrl: String? = null,
    private val bannerMatchConstraint: Boolean = false,
) : AbstractBindingItem<IconItemBinding>() {

    fun getPackId() = packId

    override val type: Int
        get() = this::class.hashCode()

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        IconItemBinding.inflate(inflater, parent, false)

    override fun bindView(binding: IconItemBinding, payloads: List<Any>) {
        binding.root.apply {
            layoutParams = layoutParams.apply {
                width = if (bannerMatchConstraint) FrameLayout.LayoutParams.MATCH_PARENT
                else FrameLayout.LayoutParams.WRAP_CONTENT
            }
        }
        binding.iconImage.apply {
            val size = binding.iconImage.resources.getDimensionPixelSize(R.dimen.pack_banner_width)
            layoutParams = layoutParams.apply {
                // MATCH_CONSTRAINT lets the image stretch along with the stretched root; otherwise
                // it stays at pack_banner_width pixels.
                width = if (bannerMatchConstraint) ConstraintLayout.LayoutParams.MATCH_CONSTRAINT else size
            }
        }
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        val pack = packManager.getPack(packId)
        // The type and description lookups run even when getPack returns null, so the icon and
        // title are set for unknown packs too.
        val type = packManager.findTypeById(packId)
        with(binding) {
            iconView.setImageResource(PackStoreDialog.getCategoryIcon(type))
            titleView.text = packManager.getPackDescription(packId)
        }
        if (imageUrl.isNullOrEmpty()) {
            // With neither an image URL nor a known pack, no image request is started.
            if (pack != null) {
                val apiClient = AppCore.getApiClient()
                // The pack id as a string serves as the preview key; for example, pack 12 gives
                // the key 12.
                val previewModel = PreviewModel(packId.toString(), apiClient.getPackUrl(pack))
                Glide
                    .with(binding.iconImage)
                    .load(previewModel)
                    .placeholder(ShimmerPlaceholder.createDrawable())
                    .into(binding.iconImage)
            }
        } else {
            Glide
                .with(binding.iconImage)
                .load(imageUrl)
                .apply(RequestOptions().placeholder(ShimmerPlaceholder.createDrawable()).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(binding.iconImage)
        }
    }
}
