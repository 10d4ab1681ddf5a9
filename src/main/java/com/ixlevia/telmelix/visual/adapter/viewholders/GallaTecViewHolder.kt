/*
 * Shows a titled, horizontally snapping strip of banners taken from a ConfigTabContentLong. bind
 * turns the content's banners into BannerItems in a nested FastAdapter; a tap on a banner, the
 * title or the more button reaches bannerListener, which starts out as the hosting context when
 * that context implements BannerListener.
 */
package com.ixlevia.telmelix.visual.adapter.viewholders

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentLong
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder
import com.ixlevia.telmelix.visual.components.RecyclerSnapHelper
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import decoration.SpacesItemDecoration
import listener.BannerListener

class GallaTecViewHolder(
    view: View,
) : BaseViewHolder<Any>(view) {
    private val titleView = view.findViewById<TextView>(R.id.title_view)
    private val moreButton = view.findViewById<View>(R.id.more_btn)

    private val bannerAdapter = ItemAdapter<BannerItem>()
    /**
     * This is null when the context does not implement BannerListener, and clicks then do nothing.
     */
    var bannerListener = view.context as? BannerListener

    init {
        // Title and "more" button open the first available banner
        val clickListener = View.OnClickListener {
            // Only the first banner whose config is available is opened; when none is available
            // the click does nothing.
            bannerAdapter.itemList.items.firstOrNull { it.config.isAvailable() }?.also {
                bannerListener?.onBannerClick(it.config)
            }
        }
        titleView.setOnClickListener(clickListener)
        moreButton.setOnClickListener(clickListener)
        setupRecyclerView(view)
    }

    private fun setupRecyclerView(view: View) {
        val fastAdapter: FastAdapter<BannerItem> = FastAdapter.with(bannerAdapter)

        // Returning false marks the click as not consumed.
        fastAdapter.onClickListener = { _, _, item, _ ->
            bannerListener?.onBannerClick(item.config)
            false
        }

        with(view.findViewById<RecyclerView>(R.id.recycler_view)) {
            // These set the gap between banners and the extra padding before the first banner and
            // after the last one.
            val quarterSpacing = resources.getDimensionPixelSize(R.dimen.margin_medium_1)
            val firstLastPadding = resources.getDimensionPixelSize(R.dimen.margin_medium)
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            this.layoutManager = layoutManager
            addItemDecoration(
                SpacesItemDecoration(quarterSpacing, firstLastPadding, 0)
            )
            // setNewList replaces the whole list, and with no animator the swap shows without
            // change animations.
            itemAnimator = null
            adapter = fastAdapter

            val helper = RecyclerSnapHelper()
            helper.attachToRecyclerView(this)
        }
    }

    override fun bind(item: Any) {
        // Any other item type throws ClassCastException here.
        item as ConfigTabContentLong

        val title = item.getTitle(titleView.context)
        titleView.text = title
        val hasTitle = !title.isNullOrEmpty()
        titleView.isVisible = hasTitle

        // Subscription banners are listed only for the free version
        val banners = item.banners.let { banners ->
            if (AppCore.getPurchaseState().isFreeVersion()) banners else banners.filter { it.packageName != "com.ixlevia.telmelix.subscription" }
        }
        // The more button needs a visible title and at least one available banner, checked on the
        // filtered list.
        moreButton.isVisible =
            hasTitle && banners.any { it.isAvailable() }
        // One banner on a phone gives centered = true; two banners, or any large screen, give
        // false.
        val centered = banners.size == 1 && !AppCore.isLargeScreen()
        val items = banners.map { BannerItem(it, centered) }

        bannerAdapter.setNewList(items)
    }
}
