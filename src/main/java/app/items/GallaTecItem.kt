/*
 * Shows one banner as an image with a title inside a horizontal list. The flag passed in decides
 * whether the card fills the row or keeps a fixed width. bindView sizes the views, loads the image
 * with Glide behind a shimmer placeholder, and sets the title that getTitle picks.
 */
package app.items

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.TitledImageBinding
import app.glide.bitmap.ShimmerPlaceholder
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.config.GallaTec
import com.mikepenz.fastadapter.binding.AbstractBindingItem

/**
 * A banner item with a visible title
 */
class GallaTecItem(private val banner: GallaTec, private val bannerMatchConstraint: Boolean) :
        AbstractBindingItem<TitledImageBinding>() {

    fun getBanner() = banner

    /**
     * Every GallaTecItem shares one view type, derived from the class.
     */
    override val type: Int get() = this::class.hashCode()

    /**
     * parent is asserted non-null, so inflating without a parent throws here.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        TitledImageBinding.inflate(inflater, parent!!, false)

    override fun bindView(binding: TitledImageBinding, payloads: List<Any>) {
        binding.root.apply {
            layoutParams = layoutParams.apply {
                // The root and the image widths switch together, so a stretched card also
                // stretches its image to its constraints.
                width = if (bannerMatchConstraint) FrameLayout.LayoutParams.MATCH_PARENT
                else FrameLayout.LayoutParams.WRAP_CONTENT
            }
        }
        binding.imageView.apply {
            val width = binding.imageView.resources.getDimensionPixelSize(R.dimen.gallatec_item_width)
            layoutParams = layoutParams.apply {
                this.width = if (bannerMatchConstraint) ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                else width
            }
        }
        Glide.with(binding.imageView)
            .load(resolveImageUrl())
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(binding.imageView)

        binding.titleText.text = getTitle(binding.root.resources)
    }

    private fun getTitle(res: Resources): String? {
        // Sources are tried in this order: the pack description (only when the banner asks for it
        // and packId is nonzero), a string resource named by cornerTextId, plain cornerText, then
        // collectionName. If cornerTextId is set but names no string resource, the result is null
        // and the later sources are not tried.
        val title = when {
            banner.usePackTitle() && banner.packId != 0 ->
                AppCore.getPackManager<PackItem<Any>, Any>().getPackDescription(banner.packId)
            !banner.cornerTextId.isNullOrEmpty() ->
                ResourceUtils.getResourceId(banner.cornerTextId, "string").takeIf { it != 0 }
                    ?.let(res::getString)
            !banner.cornerText.isNullOrEmpty() -> banner.cornerText
            !banner.collectionName.isNullOrEmpty() -> banner.collectionName
            else -> null
        }
        return title
    }

    private fun resolveImageUrl(): String = if (isRemoteUrl()) {
        banner.imageUrl
    } else {
        "file:///android_asset/banners/${banner.imageUrl}"
    }

    private fun isRemoteUrl(): Boolean =
        URLUtil.isHttpsUrl(banner.imageUrl) || URLUtil.isHttpUrl(banner.imageUrl)
}
