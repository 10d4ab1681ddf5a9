package banner

import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder
import com.ixlevia.telmelix.visual.components.GallaTecView

/** The long banner row of a photo grid (item_long_banner_view): its adapter hands the banners to [bannerView]. */
class BannerViewHolder(view: View) : BaseViewHolder<Any>(view) {
    val bannerView: GallaTecView = view.findViewById(R.id.banner_view)

    override fun bind(item: Any) {
        // The row has no data of its own: the adapter sets the banners (PhotosAdapter.setupBanner).
    }
}
