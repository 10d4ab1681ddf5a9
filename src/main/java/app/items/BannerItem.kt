/*
 * Binds a Banner into an icon card. It sizes the card from bannerMatchConstraint, fills the
 * category icon and title from the pack manager, then picks an image source. A non-empty banner
 * image URL comes first; without one, the pack's preview is loaded; with neither, the image view
 * is cleared.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.Banner
import com.ixlevia.telmelix.visual.PackStoreDialog
import app.binding.IconItemBinding
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PreviewModel
import com.mikepenz.fastadapter.binding.AbstractBindingItem

class BannerItem @JvmOverloads constructor(
    val banner: Banner,
    private val bannerMatchConstraint: Boolean = false
) : AbstractBindingItem<IconItemBinding>() {

    override val type: Int
        get() = BannerItem::class.hashCode()

    override fun bindView(binding: IconItemBinding, payloads: List<Any>) {
        binding.root.layoutParams = binding.root.layoutParams.apply {
            width = if (bannerMatchConstraint) ViewGroup.LayoutParams.MATCH_PARENT
            else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // a width of 0 lets the banner stretch between its constraints
        binding.iconImage.layoutParams = binding.iconImage.layoutParams.apply {
            width = if (bannerMatchConstraint) 0
            else binding.iconImage.resources.getDimensionPixelSize(R.dimen.filter_preset_size)
        }

        // The pack manager is queried on every bind; pack may be null and is used only by the
        // preview branch below.
        val packId = banner.packId
        val packManager = AppCore.getPackManager<PackItem<Any>, Any>()
        val pack = packManager.getPack(packId)
        val type = packManager.findTypeById(packId)

        val iconId = PackStoreDialog.getCategoryIcon(type)
        binding.iconView.setImageResource(iconId)
        binding.titleView.text = packManager.getPackDescription(packId)


        val imageUrl = banner.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            // The banner image is not written to Glide's disk cache, so it is fetched again once
            // it leaves memory.
            val glideOptions = RequestOptions()
                .placeholder(ShimmerPlaceholder.createDrawable())
                .diskCacheStrategy(DiskCacheStrategy.NONE)

            Glide.with(binding.iconImage)
                .load(imageUrl)
                .apply(glideOptions)
                .into(binding.iconImage)
        } else if (pack != null) {
            Glide.with(binding.iconImage)
                .load(PreviewModel(packId.toString(), AppCore.getApiClient().resolvePackUrl(pack)))
                .placeholder(ShimmerPlaceholder.createDrawable())
                .into(binding.iconImage)
        } else {
            // A recycled view may still hold the previous banner's request or bitmap, so the
            // request is cleared and a null drawable is set to leave the view empty.
            Glide.with(binding.iconImage).clear(binding.iconImage)
            binding.iconImage.setImageDrawable(null)
        }
    }


    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): IconItemBinding {
        return IconItemBinding.inflate(inflater, parent, false)
    }

}
