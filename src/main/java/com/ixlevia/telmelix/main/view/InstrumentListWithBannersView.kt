/*
 * Shows a titled horizontal row of instrument banners and forwards a tapped banner to an
 * InstrumentListener. setup turns each banner in the content into a TagItem that carries the
 * banner, the InstrumentInfo found for its name and the instrument config resolved from the remote
 * config, then replaces the adapter's items. On a tap, the handler copies the instrument's
 * InstrumentInfo and records the banner's category for certain instruments. It then passes that
 * copy, together with the banner URL, to the listener.
 */
package com.ixlevia.telmelix.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.InstrumentConfigResolver
import app.instrument.InstrumentListener
import com.mikepenz.fastadapter.FastAdapter
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners
import com.mikepenz.fastadapter.adapters.ItemAdapter
import recyclerview.decoration.SpacingItemDecoration

class InstrumentListWithBannersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Receives the selected instrument config and the banner URL; taps are dropped while it is
     * null.
     */
    var onInstrumentWithBannerClickListener: InstrumentListener? = null
    /**
     * Item source for the FastAdapter built in setupAdapter; setup replaces its whole list.
     */
    private val adapter = ItemAdapter<TagItem>()
    private val titleView: AppCompatTextView
    private val recyclerView: RecyclerView

    init {
        inflate(context, R.layout.instrument_list_with_banners_view, this)
        titleView = findViewById(R.id.title_view)
        recyclerView = findViewById(R.id.recycler_view)

        setupRecyclerView()
        setupAdapter()
    }

    private fun setupRecyclerView() {
        val itemOffset = recyclerView.resources.getDimensionPixelSize(R.dimen.instrument_item_offset)
        val spacing = recyclerView.resources.getDimensionPixelSize(R.dimen.instrument_with_banner_item_spacing)
        // Horizontal, non-reversed list; the decoration gets the item offset and the item spacing
        // dimensions.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.addItemDecoration(SpacingItemDecoration(itemOffset, spacing))
        recyclerView.setHasFixedSize(true)
        // Change and move animations get zero duration so updated items switch at once.
        recyclerView.itemAnimator!!.changeDuration = 0
        recyclerView.itemAnimator!!.moveDuration = 0
    }

    private fun setupAdapter() {
        recyclerView.adapter = FastAdapter.with(adapter).apply {
            // For the tab-based instruments the category id goes into preferences as
            // ACTIVE_TAB_ID, for video_effects a non-empty SKU goes into the config's bundle, and
            // any other instrument is passed on unchanged; returning false reports the click as
            // not consumed.
            onClickListener = { _, _, item, _ ->
                val banner = item.banner
                val config = InstrumentInfo.fromName(banner.instrument).copy()

                when (banner.instrument) {
                    "effects", "frames", "pip", "brush", "smart" -> {
                        // A null category id writes nothing, so an earlier ACTIVE_TAB_ID stays in
                        // preferences.
                        banner.instrumentCategoryId?.let { id ->
                            AppCore.getPreferences().putInt("ACTIVE_TAB_ID", id.toInt())
                        }
                    }

                    "video_effects" -> {
                        if (!banner.instrumentCategorySku.isNullOrEmpty()) {
                            config.getBundle().putString("ACTIVE_CATEGORY_SKU", banner.instrumentCategorySku)
                        }
                    }
                }
                onInstrumentWithBannerClickListener?.onInstrumentSelected(config, item.banner.bannerUrl)
                false
            }
        }
    }

    private fun setTitle(banners: ConfigTabContentInstrumentListWithBanners) {
        val title = banners.getTitle(context)
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = title
    }

    fun setup(category: ConfigTabContentInstrumentListWithBanners) {
        setTitle(category)

        // One resolver built from the current remote config serves every banner in this setup
        // call.
        val resolver = InstrumentConfigResolver(AppCore.getTemplates().getConfig(false) as AppRemoteConfig)

        val items = category.instruments.map { banner ->
            val info = InstrumentInfo.fromName(banner.instrument)
            // The resolved config goes into the TagItem as found, including when the lookup finds
            // none.
            val config = resolver.findInstrumentConfig(banner.instrument)
            TagItem(banner, info, config)
        }
        // set replaces the previous list, so calling setup again shows only the new banners.
        adapter.set(items)
    }
}
