package com.ixlevia.telmelix.main.view

import android.view.View
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.config.FeatureState
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * One banner of InstrumentListWithBannersView: the config entry, the instrument it opens and the
 * instrument's remote feature state. It is shown by an InstrumentWithBannerView.
 */
class TagItem(
    val banner: ConfigTabContentInstrumentWithBanner,
    val info: InstrumentInfo,
    val config: FeatureState?
) : AbstractItem<TagItem.ViewHolder>() {

    override val layoutRes: Int get() = R.layout.instrument_with_banner

    override val type: Int get() = R.id.item_instrument_with_banner

    override var identifier: Long
        get() = info.id.toLong()
        set(value) {}

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<TagItem>(view) {
        private val bannerView = view as InstrumentWithBannerView

        override fun bindView(item: TagItem, payloads: List<Any>) {
            bannerView.setup(item.banner)
        }

        override fun unbindView(item: TagItem) {
            // Taps on a recycled view go through the list's click listener only.
            bannerView.onInstrumentWithBannerClickListener = null
        }
    }
}
