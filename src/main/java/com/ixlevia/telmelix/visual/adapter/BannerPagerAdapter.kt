package com.ixlevia.telmelix.visual.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ixlevia.telmelix.visual.components.GallaTecView

/**
 * The pages of a banner carousel (GallaTecView): endless, page n shows the provider's banner
 * n modulo its count. reset() makes the next notifyDataSetChanged build every page again.
 */
class BannerPagerAdapter(private val contentProvider: GallaTecView.BannerContentProvider) : PagerAdapter() {
    private val currentPages = mutableSetOf<Any>()

    override fun getCount(): Int = if (contentProvider.count > 0) Int.MAX_VALUE else 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page: View = contentProvider.getView(position % contentProvider.count) ?: View(container.context)
        container.addView(page)
        currentPages += page
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
        currentPages -= page
    }

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    override fun getItemPosition(page: Any): Int = if (page in currentPages) POSITION_UNCHANGED else POSITION_NONE

    fun reset() {
        currentPages.clear()
    }
}
