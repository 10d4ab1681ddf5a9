/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager with a fixed list of WhatsNewItem
 * entries, showing each as either a full-width version header or an instrument card.
 * getItemViewType maps the item subtype to a view type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder passes the item to that holder's bind. Instrument cards size their
 * banner from a width/height pair stored on the item before the image arrives. After loading, they
 * resize to the drawable and keep its bitmap in BitmapCache under the pack id plus "_big". Clicks
 * on a card or its video icon go to the shared listener.
 */
package com.ixlevia.telmelix.visual.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BitmapCache
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ImageLoader
import com.ixlevia.telmelix.utils.Logger
import com.ixlevia.telmelix.visual.components.OnItemClickListener
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder
import va.WhatsNewItem
import java.util.Locale

class WhatsNewAdapter(private val context: Context, private val items: List<WhatsNewItem>) :
        RecyclerView.Adapter<BaseViewHolder<WhatsNewItem>>() {

    /**
     * Shared by every holder; while it is null, clicks do nothing.
     */
    var listener: OnItemClickListener? = null

    fun getItem(position: Int) = items[position]

    override fun onBindViewHolder(holder: BaseViewHolder<WhatsNewItem>, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<WhatsNewItem> {
        // Any view type other than TYPE_INSTRUMENT gets the version layout.
        return if (viewType == TYPE_INSTRUMENT) {
            val view = View.inflate(context, R.layout.whats_new_instrument, null)
            // The view is inflated without a parent, so its layout params are set here. They must
            // be StaggeredGridLayoutManager params, or the isFullSpan cast in
            // VersionViewHolder.bind finds nothing to change.
            view.layoutParams = StaggeredGridLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            InstrumentViewHolder(view)
        } else {
            val view = View.inflate(context, R.layout.whats_new_version, null)
            view.layoutParams = StaggeredGridLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            VersionViewHolder(view)
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder<WhatsNewItem>) {
        super.onViewRecycled(holder)
        // This lets the holder detach its banner bitmap when the view leaves the screen.
        holder.recycle()
    }

    override fun getItemCount() = items.size

    /**
     * The when has no else branch, so it handles only these two subtypes.
     */
    override fun getItemViewType(position: Int) =
        when (items[position]) {
            is WhatsNewItem.TextItem -> TYPE_VERSION
            is WhatsNewItem.InstrumentItem -> TYPE_INSTRUMENT
        }

    inner class VersionViewHolder(convertView: View) : BaseViewHolder<WhatsNewItem>(convertView) {
        private val title: TextView = convertView.findViewById(R.id.version)

        override fun bind(value: WhatsNewItem) {
            (itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
            // The cast throws for any other subtype; getItemViewType sends only TextItem entries
            // to this holder.
            title.text = (value as WhatsNewItem.TextItem).text
        }
    }

    inner class InstrumentViewHolder(convertView: View) :
            BaseViewHolder<WhatsNewItem>(convertView), View.OnClickListener {

        /**
         * True only while the banner shows a bitmap taken from BitmapCache; recycle does nothing
         * while it is false.
         */
        private var bannerLoaded: Boolean = false
        private val editorIcon: ImageView = convertView.findViewById(R.id.editor_icon)
        private val youtubeIcon: ImageView = convertView.findViewById(R.id.youtube_icon)
        private val banner: ImageView = convertView.findViewById(R.id.banner)
        private val description: TextView = convertView.findViewById(R.id.description)
        private val packName: TextView = convertView.findViewById(R.id.pack_name)
        private val packNameContainer: FrameLayout = convertView.findViewById(R.id.pack_name_container)
        private val bannerLayout: ConstraintLayout = convertView.findViewById(R.id.banner_layout)
        /**
         * Reused for every ratio change; clone copies bannerLayout's current constraints, so only
         * the banner ratio is altered.
         */
        private val constraintSet: ConstraintSet = ConstraintSet()

        override fun bind(value: WhatsNewItem) {
            val item = value as WhatsNewItem.InstrumentItem
            // A null or empty URL hides the video icon.
            youtubeIcon.visibility = if (TextUtils.isEmpty(item.youtubeUrl)) GONE else VISIBLE

            // A descriptionRes of zero or less clears the text instead of loading a resource.
            if (item.descriptionRes > 0) {
                if (AppCore.isLargeScreen() && description.maxLines != 3) {
                    description.maxLines = 3
                }
                description.setText(item.descriptionRes)
            } else {
                description.text = null
            }

            setBanner(item)
            setPackName(item)
            setIcon(item)
        }

        /**
         * Runs after the property initializers above it, so both views are already found.
         */
        init {
            itemView.setOnClickListener(this)
            youtubeIcon.setOnClickListener(this)
        }

        private fun setBanner(item: WhatsNewItem.InstrumentItem) {
            // A width of 0 means no size has been stored yet; the computed pair is written back to
            // the item, so later binds skip this block. For example, if both asset values are
            // negative on a 1080 px wide screen, the ratio becomes 1080:216.
            if (item.bannerSize[0] == 0) {
                if (item.isFromAssets) {
                    item.bannerSize = BitmapUtils.getAssetsBitmapSize(item.bannerPath, 700)
                    if (item.bannerSize[0] < 0) {
                        item.bannerSize[0] = context.resources.displayMetrics.widthPixels
                    }
                    if (item.bannerSize[1] < 0) {
                        item.bannerSize[1] = context.resources.displayMetrics.widthPixels / 5
                    }
                } else {
                    // Fixed aspect ratio until the remote banner is loaded
                    item.bannerSize[0] = 700
                    item.bannerSize[1] = 499
                }
            }

            constraintSet.clone(bannerLayout)
            // Locale.US keeps plain digits in the ratio string, as in "700:499".
            constraintSet.setDimensionRatio(R.id.banner,
                String.format(Locale.US, "%d:%d", item.bannerSize[0], item.bannerSize[1]))
            constraintSet.applyTo(bannerLayout)

            // This detaches the bitmap of the previous bind before a new image is set. It only acts
            // when bannerLoaded is true, which only the cache-hit branch below sets.
            recycle()

            // Same key that the load callback below uses when it stores the bitmap.
            val key = item.packId.toString() + "_big"
            if (BitmapCache.getInstance().contains(key)) {
                bannerLoaded = true
                banner.setImageBitmap(BitmapCache.getInstance().get(key))
            } else {
                // On a cache miss the image arrives later through the callback, and bannerLoaded
                // stays false, so recycle leaves this image in place.
                ImageLoader.load(banner, item.bannerPath, 0, false, false) { drawable ->
                    // Adjust the banner ratio to the loaded image
                    constraintSet.clone(bannerLayout)
                    constraintSet.setDimensionRatio(
                        R.id.banner,
                        String.format(
                            Locale.US, "%d:%d",
                            drawable.intrinsicWidth,
                            drawable.intrinsicHeight
                        )
                    )
                    constraintSet.applyTo(bannerLayout)

                    // Only positive pack ids with bitmap drawables are cached, so later binds of
                    // such items take the cache-hit branch.
                    if (item.packId > 0 && drawable is BitmapDrawable) {
                        BitmapCache.getInstance().put(item.packId.toString() + "_big", drawable.bitmap)
                    }
                }
            }
        }

        private fun setIcon(item: WhatsNewItem.InstrumentItem) {
            try {
                if (item.iconRes > 0) {
                    // The !! throws if no drawable is found; the catch below logs it, and the icon
                    // keeps its previous state.
                    val drawable = ContextCompat.getDrawable(context, item.iconRes)!!
                    // The drawable is mutated so the color filter does not reach other users of
                    // the same drawable.
                    drawable.mutate()
                    if (item.iconColor != 0) {
                        drawable.setColorFilter(item.iconColor, PorterDuff.Mode.SRC_ATOP)
                    }
                    editorIcon.visibility = VISIBLE
                    editorIcon.setImageDrawable(drawable)
                } else {
                    editorIcon.visibility = GONE
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        private fun setPackName(item: WhatsNewItem.InstrumentItem) {
            // The container is hidden when the pack is not found or its name is empty.
            val name = AppCore.getInstance().getContentPack(item.packId)?.name

            if (name.isNullOrEmpty()) {
                packNameContainer.visibility = GONE
            } else {
                packNameContainer.visibility = VISIBLE
                packName.text = name
            }
        }

        override fun onClick(v: View) {
            // The clicked view's id lets the listener tell a card click from a video icon click;
            // adapterPosition is -1 when the holder no longer has a position.
            listener?.onItemClick(this@WhatsNewAdapter, v, adapterPosition, v.id)
        }

        override fun recycle() {
            super.recycle()
            if (!bannerLoaded) {
                return
            }
            // The image resource is cleared only when the drawable is a BitmapDrawable with a
            // non-null bitmap, but the flag is reset in every case.
            if (banner.drawable is BitmapDrawable) {
                (banner.drawable as BitmapDrawable).bitmap?.run {
                    banner.setImageResource(0)
                }
            }
            bannerLoaded = false
        }
    }

    companion object {
        /**
         * View type values returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_VERSION = 0
        private const val TYPE_INSTRUMENT = 1
    }
}
