/*
 * Shows one pack as a FastAdapter row: the item wraps a PackItem plus a selection flag, and its
 * view holder fills in a preview image, a title for the install or download state, a progress bar
 * and three icons. A bind with no payloads redraws everything, while a bind with payloads only
 * applies DownloadEvent changes. Both paths then refresh the installed tint and the icons from the
 * pack and the pack manager.
 */
package app.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.glide.bitmap.ShimmerPlaceholder
import com.mikepenz.fastadapter.items.AbstractItem
import app.model.PreviewModel
import app.resources.ColorRes2
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds2
import com.mikepenz.fastadapter.FastAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.components.PackProgressView
import ui.geometry.DownloadEvent

class AddonAdapterItem(val pack: PackItem<*>) : AbstractItem<AddonAdapterItem.AddonViewHolder>() {
    /**
     * Backing field for isSelected; being private, only that getter and setter touch it.
     */
    private var selected = false

    override val layoutRes: Int get() = LayoutRes.item_addon

    override fun getViewHolder(v: View) = AddonViewHolder(v)

    override val type: Int get() = IdResources.addon_item

    override var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + pack.hashCode()
    }

    /**
     * Equal only when the other object is exactly AddonAdapterItem, not a subclass, and wraps an
     * equal pack; the selection flag plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (AddonAdapterItem::class.java != other?.javaClass) return false
        if (pack != (other as AddonAdapterItem).pack) return false

        return true
    }

    class AddonViewHolder(view: View) : FastAdapter.ViewHolder<AddonAdapterItem>(view) {
        private val iconView: ImageView = view.findViewById(IdResources.image)
        private val stateIcon: ImageView = view.findViewById(IdResources.state_icon)
        private val checkIcon: ImageView = view.findViewById(IdResources.check_icon)
        private val container: View = view.findViewById(IdResources.selection_frame)
        private val titleView: TextView = view.findViewById(IdResources.text)
        private val progressView: PackProgressView = view.findViewById(IdResources.progress_view)

        override fun bindView(item: AddonAdapterItem, payloads: List<Any>) {
            val pack = item.pack

            // Full bind: the preview is keyed by the pack id as a string plus its preview URI. It
            // skips Glide's disk cache, so it is fetched again whenever it is not in memory, and a
            // shimmer shows until it arrives.
            if (payloads.isEmpty()) {
                Glide.with(itemView)
                    .load(
                        PreviewModel(
                            pack.packId.toString(),
                            AppCore.getPackManager<PackItem<Any>, Any>().getPackPreviewUri(pack.packId).toString()
                        )
                    )
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .placeholder(ShimmerPlaceholder.createDrawable())
                    )
                    .into(iconView)

                // Progress is cleared because a recycled holder may still show another pack's
                // value. The title is the pack name if installed, otherwise the loading text while
                // the downloader reports this pack, otherwise the not-installed text.
                progressView.setProgress(0)
                titleView.text = if (pack.isInstalled) pack.name else if (PacksSystemDownloader.getInstance()
                        .isDownloading(pack.packId)
                ) itemView.resources.getString(
                    ResourceIds2.loading
                ) else itemView.resources.getString(ResourceIds2.not_installed)
            } else {
                // Payloads other than DownloadEvent, and events of other types, leave the row as
                // it is. For example, a single type 2 event with progress 40 sets the bar to 40
                // and the title to the loading text.
                payloads.forEach {
                    when (it) {
                        is DownloadEvent -> {
                            // 2 reports download progress, 3 and 4 reset it
                            when (it.type) {
                                3, 4 -> {
                                    progressView.setProgress(0)
                                    titleView.text = if (pack.isInstalled) pack.name else titleView.resources.getString(ResourceIds2.not_installed)
                                }
                                2 -> {
                                    progressView.setProgress(it.progress)
                                    titleView.text = titleView.resources.getString(ResourceIds2.loading)
                                }
                            }
                        }

                    }
                }
            }

            // Runs for payload binds too, so an installed pack gets its bar background tinted with
            // SRC_ATOP; otherwise any earlier tint is removed.
            if (pack.isInstalled) {
                val color = ContextCompat.getColor(progressView.context, ColorRes2.installed_pack)
                progressView.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
            } else {
                progressView.background.clearColorFilter()
            }

            stateIcon.isVisible = pack.isLocked
            // The frame follows the row view's selected state, while the check icon asks the pack
            // manager whether this pack id is selected.
            container.isVisible = itemView.isSelected
            checkIcon.isVisible = AppCore.getPackManager<PackItem<Any>, Any>().isSelected(pack.packId)
        }

        override fun unbindView(item: AddonAdapterItem) {
            //no op
        }
    }
}
