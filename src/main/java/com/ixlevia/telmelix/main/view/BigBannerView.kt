/*
 * Shows one large promotional card with a title, a category icon, a name and a banner image, and
 * turns a tap into either a pack selection or a store-page visit. bind looks up a pack by the
 * content's pack id and stores it with the app package name. setTitle, setIcon, setName and
 * setBanner then read that stored pack, so it must be assigned before they run. When a pack is
 * found, the banner comes from the pack's resolved URL and a tap goes to the listener taken from
 * the hosting context. Otherwise the configured banner URL is loaded and a tap opens the market
 * page for the package name.
 */
package com.ixlevia.telmelix.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBig
import com.ixlevia.telmelix.utils.stats.StatsReporter
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.layouts.RoundedLinearLayout
import com.ixlevia.telmelix.visual.PackStoreDialog
import app.glide.bitmap.ShimmerPlaceholder
import app.model.PreviewModel

class BigBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RoundedLinearLayout(context, attrs), PackListItem, View.OnClickListener {
    private val titleView: TextView
    private val bannerView: ImageView
    private val iconView: ImageView
    private val nameView: TextView

    /**
     * Set only when the constructing context implements PackActionListener; while it is null, a
     * pack tap is logged but goes nowhere else.
     */
    private var clickListener: PackActionListener? = null
    /**
     * Pack found for the bound content; whether it is present decides the banner source, whether
     * the name is written and which click branch runs.
     */
    private var pack: PackItem<*>? = null
    /**
     * Package name that is used only when no pack was found, to open a store page.
     */
    private var appPackageName: String? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.big_banner_view, this)

        titleView = findViewById(R.id.title_view)
        bannerView = findViewById(R.id.banner_view)
        iconView = findViewById(R.id.icon_view)
        nameView = findViewById(R.id.name_view)
        setOnClickListener(this)

        clickListener = context as? PackActionListener
    }

    private fun setBanner(big: ConfigTabContentBig) {
        pack?.let {
            // The pack id as text goes into PreviewModel together with the resolved URL; the
            // return below keeps the configured banner URL from being used whenever a pack exists.
            val cacheKey = it.packId.toString()
            val packUrl = AppCore.getApiClient().resolvePackUrl(it)
            Glide.with(this)
                .load(PreviewModel(cacheKey, packUrl))
                .placeholder(ShimmerPlaceholder.createDrawable())
                .into(bannerView)
            return
        }
        val bannerUrl = big.bannerUrl
        // A null or empty banner URL starts no load and clears any image the view already holds.
        if (!bannerUrl.isNullOrEmpty()) {
            // The configured banner is center-cropped, not animated and kept out of Glide's disk
            // cache, so each bind fetches it again unless it is still held in memory.
            Glide.with(this)
                .load(big.bannerUrl)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(ShimmerPlaceholder.createDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .into(bannerView)
        } else {
            // Clearing cancels any pending request for this view before the drawable is removed,
            // so a late load cannot put an old image back.
            Glide.with(this).clear(bannerView)
            bannerView.setImageDrawable(null)
        }
    }

    private fun setIcon(big: ConfigTabContentBig) {
        // The category is looked up from the content's pack id, not from the stored pack, so the
        // icon is set even when no pack was found.
        val category = AppCore.getPackManager<PackItem<*>, Any>().findTypeById(big.pack)
        iconView.setImageResource(PackStoreDialog.getCategoryIcon(category))
    }

    private fun setName(big: ConfigTabContentBig) {
        // The name is written only when a pack was found; otherwise the view keeps whatever text
        // it already held.
        pack?.let {
            val appName = AppCore.getPackManager<PackItem<*>, Any>().getPackTitle(big.pack)
            nameView.text = appName
        }
    }

    private fun setTitle(big: ConfigTabContentBig) {
        val title = big.getTitle(context)
        // A null or empty title hides the view instead of leaving a blank row.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = title
    }

    fun bind(contentBig: ConfigTabContentBig) {
        // Binding stops here when the context is destroyed, leaving every field and child view as
        // it was and starting no Glide load.
        if (AppCore.isContextDestroyed(context)) {
            return
        }

        // The pack and package name are assigned first because setName, setBanner and onClick all
        // read them.
        pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(contentBig.pack)
        appPackageName = contentBig.appPackageName
        setTitle(contentBig)
        setIcon(contentBig)
        setName(contentBig)
        setBanner(contentBig)
    }

    override fun getPack(): PackItem<*>? = pack
    fun getPercent(): Int = 0
    override fun getOptions(): Int = 0
    fun setOptions(options: Int) {}
    override fun onProgress(progress: Int) {}
    fun setDownloadingState(downloadingState: Boolean) {}
    override fun isDownloading(): Boolean = false
    override fun setUninstallingState(uninstallingState: Boolean) {}

    override fun onClick(v: View) {
        // With no pack, a non-empty package name is logged and opened in the market; a tap with
        // neither a pack nor a package name does nothing.
        if (pack == null && !appPackageName.isNullOrEmpty()) {
            val appPackageName = appPackageName!!
            StatsReporter.logStartScreenPackageClick("big banner", appPackageName)
            ActivityNavigationHelper.openMarketPage(context, appPackageName)
        } else if (pack != null) {
            // A pack tap is logged by pack id and passed to the host listener with this view as
            // the item.
            StatsReporter.logStartScreenPackClick("big banner", pack!!.packId)
            clickListener?.onItemChanged(this)
        }
    }
}
