/*
 * Shows a RecyclerView grid that mixes settings buttons, an optional banner, ads and photos loaded
 * with Glide. setData builds the full list (banner, then settings items, then photos, with ads put
 * back at their stored positions) and hands it to an AsyncListDiffer; getItemViewType then maps
 * each item to a holder: 1–3 settings, 4 ad, 5 banner, 6 extra photo, 0 photo. Photo holders
 * either toggle selection, using the companion-level selectionMode and selectedCount that every
 * adapter instance shares, or pass the file to the selection listener. Glide load failures feed
 * back into the list through a delayed rebuild. The banner flags and settings types only change
 * what is shown on the next setData call.
 */
package com.ixlevia.telmelix.visual.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import banner.BannerViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.main.FileSelectionListener
import com.ixlevia.telmelix.main.PhotosFragment.FragmentListener
import com.ixlevia.telmelix.main.PhotosFragment.FragmentType
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.BannerCategory
import db.AdItem
import db.BannerItem
import db.ExtraPhotoItem
import db.ListItem
import db.PhotoItem
import db.SettingsItem
import handler.DelayedHandler
import kotlin.math.roundToInt
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder

class PhotosAdapter(
    context: Context,
    columnCount: Int,
    private val fragmentType: FragmentType,
    private val fileSelectionListener: FileSelectionListener? = null,
    private val clickListener: View.OnClickListener? = null,
    private var fragmentListener: FragmentListener? = null
) : RecyclerView.Adapter<BaseViewHolder<Any>>(), RequestListener<Drawable> {

    /**
     * Ads keyed by the absolute list position they were added at; setData reinserts them at these
     * keys and onBindViewHolder looks them up by the bound position.
     */
    private val adsByPosition = SparseArray<Any>()
    private val placeholderDrawable = ColorDrawable(
        ThemeUtils.getThemeColor(context, R.attr.galleryButtonBackground)
    )
    /**
     * View types of the settings buttons to put at the top of the list, in order. setData reads
     * them on every call.
     */
    private val settingsTypes = mutableListOf<Int>()
    /**
     * Items currently selected. getSelectedItems returns this same list, so callers see later
     * changes.
     */
    private val selectedItems = mutableListOf<ListItem>()
    /**
     * Items whose image failed to load, waiting for the delayed rebuild in onLoadFailed.
     */
    private val pendingRemoval = mutableListOf<ListItem>()
    private val differ = AsyncListDiffer(this, diffCallback)
    private val handler = DelayedHandler()
    private var isBannerShown = false
    private var isBannerHidden = false
    private var selectionEnabled = false
    private var isRetryDisabled = false

    /**
     * Cells are square and their side is the screen width split evenly across the columns. For
     * example, 1080 px across 3 columns gives 360 px, used for the Glide override and the settings
     * button height.
     */
    private val itemHeight = (context.resources.displayMetrics.widthPixels / columnCount.toFloat()).roundToInt()
    /**
     * With autoClone, the signature() call in each bind returns a modified copy, so one item's
     * signature never sticks to this shared options object.
     */
    private val requestOptions = RequestOptions()
        .centerCrop()
        .placeholder(placeholderDrawable)
        .override(itemHeight, itemHeight)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .autoClone()
    /**
     * This adapter is the listener for every request built from this base, so all photo loads
     * report back to onResourceReady and onLoadFailed.
     */
    private val glideRequest = Glide.with(context).asDrawable()
        .listener(this)

    override fun onResourceReady(
        drawable: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide set the drawable on the target as usual.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        // Failures are ignored when retry is disabled or the model is not a Uri. In that case
        // nothing is queued and the list is left as it is.
        if (!isRetryDisabled && model is Uri) {
            val item = differ.currentList.find {
                val photo = it as? PhotoItem
                photo?.id == model
            }

            // Extra photo items are never dropped from the list when their load fails.
            if (item != null && item is ExtraPhotoItem) return false

            // Photos that failed to load are collected and removed from the list together after a short delay
            item?.let {
                pendingRemoval += it
                // cancel is called before each post. The posted block rebuilds from currentList at
                // the time it runs and drops every item collected up to then.
                handler.cancel(null)
                handler.postDelayed({
                    val newList = differ.currentList.toMutableList()
                    newList -= pendingRemoval
                    pendingRemoval.clear()
                    setData(newList)
                }, 250)
            }
        }

        // As in onResourceReady, returning false leaves Glide's own failure handling in place.
        return false
    }

    /**
     * position must be between 0 and the current list size, or the add throws. Putting an ad at a
     * key that already holds one replaces it in the array, but the list still gets one more
     * AdItem.
     */
    fun addAd(position: Int, ad: Any) {
        this.adsByPosition.put(position, ad)
        val list = differ.currentList.toMutableList()
        list.add(position, AdItem(ad))
        differ.submitList(list)
    }

    fun bannerCount(): Int {
        return if (isBannerShown) 1 else 0
    }

    fun getSettingsTypes(): List<Int> {
        return settingsTypes
    }

    fun isSelectionEnabled(): Boolean {
        return selectionEnabled
    }

    fun getFragmentListener(): FragmentListener? {
        return fragmentListener
    }

    /**
     * Counts every entry in the list, including the banner, settings, ads and photos, not just
     * photos.
     */
    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null from getOrNull (position out of range) and a plain PhotoItem both fall to 0, the
        // photo type.
        return when (val item = differ.currentList.getOrNull(position)) {
            is SettingsItem -> item.viewType
            is AdItem -> 4
            is BannerItem -> 5
            is ExtraPhotoItem -> 6
            else -> 0
        }
    }

    private fun isItemSelected(position: Int): Boolean {
        val item = differ.currentList.getOrNull(position)
        // Returns false for out-of-range positions and for any non-photo item, so settings, ads
        // and the banner never show as selected.
        return if (item !is PhotoItem && item !is ExtraPhotoItem) false else selectedItems.contains(item)
    }

    private fun isSelectedItem(item: ListItem): Boolean {
        return selectedItems.contains(item)
    }

    fun countPhotos(): Int {
        return differ.currentList.count { it is PhotoItem }
    }

    fun getSelectedItems(): List<ListItem> {
        return selectedItems
    }

    fun isBannerHidden(): Boolean {
        return isBannerHidden
    }

    fun isBannerShown(): Boolean {
        return isBannerShown
    }

    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            4 -> {
                // The ad is found by adapter position, which matches the adsByPosition key only
                // while the list keeps the layout setData built.
                ActivityHelper.bindAd(holder, adsByPosition[position])
            }
            5 -> {
                setupBanner(holder as BannerViewHolder)
            }
            else -> {
                holder.bind(differ.currentList[position])
            }
        }
    }

    /**
     * Only "SELECTION_PAYLOAD" is handled, and only on photo and extra-photo holders. Any other
     * payload, or a payload on another holder type, updates nothing and does not fall back to a
     * full bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<Any>, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        if (holder.itemViewType != 0 && holder.itemViewType != 6) {
            return
        }

        val viewHolder = holder as PhotoViewHolder
        for (payload in payloads) {
            val isItemSelected = isItemSelected(position)
            if ("SELECTION_PAYLOAD" == payload) {
                viewHolder.getMarkView().visibility =
                    if (isItemSelected) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Any> {
        var holder: BaseViewHolder<Any>
        when (viewType) {
            // Settings buttons take the same height as a photo cell so they line up in the grid.
            1, 2, 3 -> {
                val button = View.inflate(parent.context, R.layout.item_settings, null)
                button.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight
                )
                holder = SettingsViewHolder(button)
            }
            4 -> {
                // ActivityHelper is asked for an ad holder with an argument of 2.
                holder = ActivityHelper.createAdHolder(parent.context, 2)
            }
            5 -> {
                val view = View.inflate(parent.context, R.layout.item_long_banner_view, null)
                view.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                holder = BannerViewHolder(view)
            }
            6 -> {
                val view = View.inflate(parent.context, R.layout.item_photo, null)
                holder = ExtraPhotoViewHolder(view)
            }
            else -> {
                val view = View.inflate(parent.context, R.layout.item_photo, null)
                holder = PhotoViewHolder(view)
            }
        }

        return holder
    }

    /**
     * Neither banner flag refreshes the list by itself; both are read on the next setData.
     */
    fun setBannerHidden(bannerHidden: Boolean) {
        isBannerHidden = bannerHidden
    }

    fun setSettingsTypes(settingsTypes: List<Int>) {
        this.settingsTypes.clear()
        this.settingsTypes.addAll(settingsTypes)
        // Rebuilding with an empty photo list leaves only the banner, the settings items and any
        // ads whose key fits. For example, types [1] with the banner shown give [Banner, S1], and
        // an ad at 5 is skipped because 5 > 2.
        setData(listOf())
    }

    fun setBannerShown(bannerShown: Boolean) {
        isBannerShown = bannerShown
    }

    fun setSelectionEnabled(selectionEnabled: Boolean) {
        this.selectionEnabled = selectionEnabled
    }

    /**
     * Worked example: settings [1,2], photos [p1,p2], banner shown and not hidden, and an ad
     * stored at 3 give [Banner, S1, S2, Ad, p1, p2]. Old ads and banners in the input are always
     * stripped first, so passing currentList back in does not duplicate them.
     */
    fun setData(photos: List<ListItem>) {
        val settingsItems = settingsTypes.map { type -> createSettingsItem(type) }

        val newList = photos.toMutableList()
        newList.removeAll { it is AdItem || it is BannerItem }
        // Removes any items equal to the new settings items before adding them again at index 0,
        // so repeated calls keep one copy of each.
        newList.removeAll(settingsItems)
        newList.addAll(0, settingsItems)

        // The banner is inserted before the ads, so ads keep the positions they were added at.
        if (isBannerShown && !isBannerHidden) {
            newList.add(0, BannerItem())
        }
        // Ads are re-inserted at the positions they were added at
        val array = this.adsByPosition
        val size: Int = array.size()
        if (size > 0) {
            // SparseArray keys come back in ascending order, so each ad goes in after the earlier
            // ones are already placed. This matches the list addAd saw when it added them.
            for (i in 0 until size) {
                val position = array.keyAt(i)
                val ad = array.valueAt(i)
                // A key equal to the list size still goes in, as an append. Only keys past the end
                // are skipped.
                if (position > newList.size) continue
                newList.add(position, AdItem(ad))
            }
        }

        differ.submitList(newList)
    }

    fun setFragmentListener(fragmentListener: FragmentListener?) {
        this.fragmentListener = fragmentListener
    }

    fun setRetryDisabled(retryDisabled: Boolean) {
        isRetryDisabled = retryDisabled
    }

    private fun setupBanner(holder: BannerViewHolder) {
        // The config is cast to AppRemoteConfig, and the "long" category below to BannerCategory.
        // Any other runtime type throws ClassCastException.
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val group = remoteConfig.categoryGroup
        val categories = group?.categories ?: mutableListOf()
        // The filtering runs only when ads are allowed, bannerCount is positive, the user is not
        // premium and banners are not disabled. In every other case the "long" banners are passed
        // on unfiltered.
        if (ActivityHelper.isAdsAllowed() && remoteConfig.bannerCount > 0) {
            val disabled = remoteConfig.isBannerDisabled
            val isPlus: Boolean = AppCore.isPremium()
            for (category in categories) {
                if (AppRemoteConfig.isBannerCategory(category.name) && !isPlus && !disabled) {
                    val bannerCategory = category as BannerCategory
                    val banners = bannerCategory.banners
                    if (!banners.isNullOrEmpty()) {
                        // Banners advertising the paid versions are dropped
                        val each = banners.iterator()
                        while (each.hasNext()) {
                            val item = each.next()
                            if (item.packageName == "com.ixlevia.telmelix_pro"
                                || item.packageName == "com.ixlevia.telmelix.subscription") {
                                // Removing through the iterator edits the config's own banner list
                                // in place, so later reads of that category see the shortened
                                // list.
                                each.remove()
                            }
                        }
                    }
                }
            }
        }
        val categoryLong = categories.find { "long" == it.name }
        if (categoryLong != null) {
            holder.bannerView.setBannerContent((categoryLong as BannerCategory).banners)
        }
    }

    /**
     * Returns false, changing nothing, for out-of-range positions and non-photo items. The counter
     * and the selection mode are companion fields, so they are shared with every other adapter
     * instance.
     */
    fun toggleSelection(position: Int): Boolean {
        val item = differ.currentList.getOrNull(position) ?: return false
        if (item !is PhotoItem && item !is ExtraPhotoItem) return false

        if (!isSelectedItem(item)) {
            selectedCount++
            selectedItems.add(item)
        } else {
            selectedCount--
            selectedItems.remove(item)
            // When the last item is deselected, the listener gets an empty list and selection mode
            // ends, so the next click opens a file again.
            if (selectedCount == 0) {
                fragmentListener?.onSelectionChanged(emptyList())
                selectionMode = false
            }
        }
        return true
    }

    override fun onViewRecycled(holder: BaseViewHolder<Any>) {
        super.onViewRecycled(holder)

        val viewType = holder.itemViewType
        if (viewType == 4) {
            // Ad holders give their ad back through ActivityHelper when RecyclerView recycles
            // them.
            ActivityHelper.releaseAd(holder)
        }
    }

    /**
     * 2 maps to browse and 3 to camera. Every other value, including 1, gives the albums button.
     */
    private fun createSettingsItem(viewType: Int): SettingsItem {
        return when (viewType) {
            2 -> {
                SettingsItem(viewType, R.id.browse, R.drawable.browse_new)
            }
            3 -> {
                SettingsItem(viewType, R.id.camera, R.drawable.camera_new)
            }
            else -> {
                SettingsItem(viewType, R.id.select_albums, R.drawable.folder_setting)
            }
        }
    }

    open inner class PhotoViewHolder(convertView: View) : BaseViewHolder<Any>(convertView),
        View.OnClickListener, View.OnLongClickListener {
        private val imageView: ImageView = convertView.findViewById(R.id.image_view)
        private val markView: View = convertView.findViewById(R.id.mark_view)

        init {
            imageView.setOnClickListener(this)

            // This is checked once, when the holder is created. Turning selection on later affects
            // only holders created after that.
            if (isSelectionEnabled()) {
                imageView.setOnLongClickListener(this)
            }
        }

        override fun bind(item: Any) {
            val photoItem = item as? PhotoItem ?: return
            // Resource 0 clears any background, so the cell shows only the image and mark.
            itemView.setBackgroundResource(0)
            glideRequest.load(photoItem.id)
                .apply(requestOptions.signature(MediaStoreSignature("mime_type", photoItem.mimeType, photoItem.extra)))
                .into(imageView)
            val isItemSelected = isItemSelected(absoluteAdapterPosition)
            markView.visibility = if (isItemSelected) View.VISIBLE else View.GONE
        }

        fun getMarkView(): View {
            return markView
        }

        fun getImageView(): ImageView {
            return imageView
        }

        override fun onClick(view: View) {
            val position = absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return

            if (view == imageView) {
                // In selection mode a tap toggles the item and refreshes only its mark through the
                // payload path; the listener then gets the current selection. Outside selection
                // mode the photo's path and id go to fileSelectionListener, with null as the
                // extra.
                if (selectionMode) {
                    if (toggleSelection(position)) {
                        notifyItemChanged(position, "SELECTION_PAYLOAD")
                    }
                    fragmentListener?.onSelectionChanged(getSelectedItems())
                } else if (fileSelectionListener != null) {
                    if (fragmentType != FragmentType.ALL) {
                        // The wizard-start analytics event is logged for every fragment type
                        // except ALL.
                        AppCore.logEventPairs("StartWizard", arrayOf("start", "grid"))
                    }
                    val photo = differ.currentList[position] as? PhotoItem ?: return
                    fileSelectionListener.onFileSelected(
                        FileUtils.getFilePath(view.context, photo.id),
                        photo.id.toString(),
                        null)
                }
            }
        }

        override fun onLongClick(view: View): Boolean {
            val position = absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return false

            if (view == imageView) {
                // A long press always turns selection mode on before toggling, so long-pressing an
                // already selected item deselects it. If that was the last one, toggleSelection
                // turns the mode off again. Returning true consumes the press, so no click follows
                // it.
                selectionMode = true
                if (toggleSelection(position)) {
                    notifyItemChanged(position, "SELECTION_PAYLOAD")
                }
                fragmentListener?.onSelectionChanged(getSelectedItems())
            }
            return true
        }
    }

    /**
     * Binds and opens ExtraPhotoItem entries the same way as PhotoViewHolder. The differences are
     * a fixed 0 in the Glide signature and passing the item's extra to onFileSelected.
     */
    inner class ExtraPhotoViewHolder(convertView: View) : PhotoViewHolder(convertView) {
        override fun bind(item: Any) {
            val photoItem = item as? ExtraPhotoItem ?: return
            itemView.setBackgroundResource(0)
            glideRequest.load(photoItem.id)
                .apply(requestOptions.signature(MediaStoreSignature("mime_type", photoItem.mimeType, 0)))
                .into(getImageView())
            val isItemSelected = isItemSelected(absoluteAdapterPosition)
            getMarkView().visibility = if (isItemSelected) View.VISIBLE else View.GONE
        }

        override fun onClick(view: View) {
            val position = absoluteAdapterPosition
            if (position == RecyclerView.NO_POSITION) return

            if (view == getImageView()) {
                if (selectionMode) {
                    if (toggleSelection(position)) {
                        notifyItemChanged(position, "SELECTION_PAYLOAD")
                    }
                    fragmentListener?.onSelectionChanged(getSelectedItems())
                } else if (fileSelectionListener != null) {
                    if (fragmentType != FragmentType.ALL) {
                        AppCore.logEventPairs("StartWizard", arrayOf("start", "grid"))
                    }
                    val photo = differ.currentList[position] as? ExtraPhotoItem ?: return
                    fileSelectionListener.onFileSelected(
                        FileUtils.getFilePath(view.context, photo.id),
                        photo.id.toString(),
                        photo.extra)
                }
            }
        }
    }

    inner class SettingsViewHolder(view: View) : BaseViewHolder<Any>(view) {
        private val imageView: ImageView = itemView.findViewById(R.id.image_view)

        init {
            // The click goes to the shared clickListener. That listener can tell the buttons apart
            // by the view id that bind sets from the settings item.
            itemView.setOnClickListener { view -> clickListener?.onClick(view) }
            // Every settings button uses the same placeholder drawable instance as its background.
            itemView.background = placeholderDrawable
        }

        override fun bind(item: Any) {
            val settingsItem = item as? SettingsItem ?: return
            itemView.id = settingsItem.viewId
            imageView.setImageResource(settingsItem.iconRes)
        }
    }

    companion object {
        @JvmField
        var selectionMode = false
        @JvmField
        var selectedCount = 0
        /**
         * Items match only when they are equal, and contents always count as the same. So the
         * differ only inserts, removes and moves items and never rebinds an unchanged one;
         * selection marks are refreshed through SELECTION_PAYLOAD instead.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = true
        }
    }
}
