/*
 * Binds a titled, horizontally scrolling row of banners. bind takes tab content, filters its
 * banners, and fills an ItemAdapter with GallaTecItem rows, which a FastAdapter shows on a
 * snapping horizontal RecyclerView. Taps on a banner, on the title or on the more button go to a
 * BannerCallback taken from the view's context. That callback is null when the context does not
 * implement it, and taps then do nothing. The title and the more button share one click listener,
 * which reports the first bound banner that contains collection packs.
 */
package app.items

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BindableViewHolder
import app.callbacks.BannerCallback
import app.decor.EdgeSpacingDecoration
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentLong
import com.ixlevia.telmelix.visual.components.EdgeSnapHelper

class GallaTecHolder(view: View) : BindableViewHolder<Any>(view) {
    companion object {
        private fun onTitleClick(holder: GallaTecHolder, view: View?) {
            // Scans the currently bound items in list order; when none of them contains collection
            // packs, the tap is ignored.
            val packBannerItem = holder.adapter.adapterItems.find {
                it.getBanner().containsCollectionPacks()
            }
            if (packBannerItem != null) {
                holder.listener?.onBannerClick(packBannerItem.getBanner())
            }
        }

        private fun onBannerSelected(
            holder: GallaTecHolder,
            view: View?,
            adapterItem: IAdapter<GallaTecItem>,
            item: GallaTecItem,
            position: Int,
        ): Boolean {
            holder.listener?.onBannerClick(item.getBanner())
            // Returning false tells FastAdapter the click was not consumed.
            return false
        }
    }

    private val titleView = view.findViewById<TextView>(R.id.title_view)
    private val expandView = view.findViewById<View>(R.id.more_button)
    private val adapter = ItemAdapter<GallaTecItem>()
    private var listener: BannerCallback? = view.context as? BannerCallback

    init {
        val listener = View.OnClickListener { onTitleClick(this, it) }
        titleView.setOnClickListener(listener)
        expandView.setOnClickListener(listener)
        setupRecycler(view)
    }

    private fun setupRecycler(view: View) {
        val fastAdapter = FastAdapter.with(adapter)
        fastAdapter.onClickListener = { view, item, listItem, position ->
            onBannerSelected(this, view, item, listItem, position)
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            val margin = resources.getDimensionPixelSize(R.dimen.list_edge_margin)
            val rightMargin = resources.getDimensionPixelSize(R.dimen.list_edge_end_margin)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(EdgeSpacingDecoration(margin, rightMargin, 0))
            // Item animations are off, so replacing the list in bind swaps the rows without
            // animating them.
            itemAnimator = null
            adapter = fastAdapter
        }
        EdgeSnapHelper().attachToRecyclerView(recyclerView)
    }

    override fun bind(item: Any?) {
        // Any other item type makes this cast throw a ClassCastException.
        val content = item as ConfigTabContentLong
        val context = titleView.context
        val title = content.getTitle(context)

        titleView.apply {
            text = title
            isVisible = title.isNullOrEmpty().not()
        }

        // When packs are not free, banners with the subscription package name are dropped;
        // otherwise every banner is kept.
        val banners = if (AppCore.getPackManager<PackItem<Any>, Any>().isPacksFree()) {
            content.banners
        } else {
            content.banners.filter { it.packageName != "com.ixlevia.telmelix.subscription" }
        }

        val hasPacks = banners.any { it.containsCollectionPacks() }
        expandView.apply {
            // The more button needs both a non-empty title and at least one remaining banner with
            // collection packs.
            isVisible = hasPacks && title.isNullOrEmpty().not()
        }

        // Only a single banner in portrait is stretched to the row width; two banners, or one
        // banner in landscape, keep the fixed item width.
        val matchConstraint = banners.size == 1 && AppCore.isLandscape().not()
        adapter.set(banners.map { GallaTecItem(it, matchConstraint) })
    }
}
