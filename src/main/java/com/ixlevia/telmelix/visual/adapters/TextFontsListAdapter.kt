/*
 * Feeds a RecyclerView grid of text fonts, where each font cell previews the same template text in
 * its typeface, with extra cells for user fonts, favorites, installed font packs, a back button, a
 * download prompt for locked packs and empty padding. Lists enter through submitItems, which adds
 * the special cells, recomputes the item count (list size plus padding) and hands the list to an
 * AsyncListDiffer. Selection combines selectedId from SelectableAdapter with selectedPackId, and
 * selection changes are redrawn through "SELECTION_PAYLOAD" partial binds. Long-pressing user
 * fonts toggles ids in markedIds, which parks the selection in savedFontId until the marks are
 * gone and reports each change to MarkListener. Every holder routes its clicks back to this
 * adapter's onClick.
 */
package com.ixlevia.telmelix.visual.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.lib.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.utils.BitmapCache
import com.ixlevia.telmelix.utils.FontPackIds
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.visual.adapters.viewholders.BaseViewHolder
import viewholders.DownloadAddonViewHolder

/**
 * textTemplate is the text every font cell previews; a packageId of 0 builds the top-level list
 * with pack, favorites and user-font tiles, while any other value builds one pack's list headed by
 * a back button.
 */
class TextFontsListAdapter(
  context: Context,
  private val textTemplate: String,
  initialFontId: Int,
  val packageId: Int
)  : SelectableAdapter<BaseViewHolder<CustomFont>>(context) {

    /**
     * Text colour of every font preview.
     */
    private val accentColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent)
    private val inflater = LayoutInflater.from(context)
    /**
     * Height shared by padding cells, the back button and the download cell.
     */
    private val itemHeight = context.resources.getDimensionPixelSize(R.dimen.font_list_item_height)
    /**
     * Holds the current list; every position lookup in this adapter reads differ.currentList, so
     * positions must match the last committed submission.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)
    private val glide: RequestManager = Glide.with(context)
    /**
     * Set by addInstalledPacks; only when true does updateCount add trailing padding cells and
     * getItemViewType report them.
     */
    private var hasPackages = false
    private var paddingCount = 0
    /**
     * Value returned by getItemCount: list size plus paddingCount when packs exist.
     */
    private var count = 0
    var selectedPackId = -1
        private set
    /**
     * Selection parked while marking is active; -1 means nothing is parked.
     */
    private var savedFontId = -1

    /**
     * Ids of user fonts marked by long press; while it is non-empty, clicks on font cells toggle
     * marks instead of selecting.
     */
    val markedIds: MutableList<Int> = mutableListOf()
    var markListener: MarkListener? = null

    init {
        // An initialFontId of 0 falls back to the font id stored in preferences under
        // TEXT_EDITOR_FONT_ID.
        selectedId = if (initialFontId != 0) initialFontId else AppCore.getPreferences().getInt("TEXT_EDITOR_FONT_ID")
    }


    override fun getItemViewType(position: Int): Int {
        // Positions past the real list are padding, so they must be caught before
        // differ.currentList is indexed; e.g. count 7 with paddingCount 2 makes positions 5 and 6
        // empty.
        if (position >= itemCount - paddingCount && hasPackages) {
            return ViewType.EMPTY_LAYOUT
        }
        // Special cells are recognised by their resource id; anything else is a font cell.
        return when (differ.currentList[position].id) {
            R.id.more_favorite -> ViewType.MORE_FAVORITE

            R.id.back_button -> ViewType.BACK_BUTTON
            R.id.addon_installed -> ViewType.ADDON_INSTALLED
            R.id.download_full_addon -> ViewType.DOWNLOAD_ADDON
            R.id.user_fonts -> ViewType.USER_FONTS
            else -> ViewType.DEFAULT
        }
    }

    fun getSelectedPosition(): Int {
        // Returns -1 when the selected font is not in the current list.
        return differ.currentList.indexOfFirst { it.id == selectedId }
    }

    private fun addInstalledPacks(items: MutableList<CustomFont>) {
        val packages = AppCore.getPackManager<PackItem<*>, Any>().getPackagesByType(CONTENT_TYPE_FONTS)
        // hasPackages depends on whether any font packages exist at all, not on whether any are
        // installed.
        hasPackages = packages.isNotEmpty()

        AppCore.getPackManager<PackItem<*>, Any>().getPacksOfType(CONTENT_TYPE_FONTS).forEach {
            if (it != null && it.isInstalled) {
                // Each installed pack is inserted at index 0, so the tiles end up in reverse order
                // of getPacksOfType.
                items.add(0, CustomFont(null, R.id.addon_installed, it.id))
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<CustomFont>, position: Int) {
        // Padding cells have nothing to bind.
        if (getItemViewType(position) == ViewType.EMPTY_LAYOUT) return
        holder.bind(differ.currentList[position])
    }

    override fun onBindViewHolder(holder: BaseViewHolder<CustomFont>, position: Int, payloads: MutableList<Any>) {
        when {
            // A full rebind; with payloads the holder only updates the parts named by each
            // payload.
            payloads.isEmpty() -> {
                onBindViewHolder(holder, position)
            }

            getItemViewType(position) == ViewType.EMPTY_LAYOUT -> return

            else -> {
                // The payloads go to SelectableAdapter first; each is then also passed to the
                // holder's bindPayload, where FontTextHolder handles "CLEAR_MARK".
                super.onBindViewHolder(holder, position, payloads)
                payloads.forEach {
                    holder.bindPayload(differ.currentList[position], it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CustomFont> {
        // Padding cells are bare Views with no click listener, sized to itemHeight so the grid
        // rows keep their height.
        if (viewType == ViewType.EMPTY_LAYOUT) {
            return BaseViewHolder<CustomFont>(View(context).apply {
                id = R.id.empty_layout
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            })
        }
        return when (viewType) {
            ViewType.USER_FONTS -> {
                MyFontsHolder(inflater.inflate(R.layout.font_not_package_list_item, parent, false)).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
            ViewType.ADDON_INSTALLED -> {
                FontPackageHolder(inflater.inflate(R.layout.font_package_list_item, parent, false)).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
            ViewType.DOWNLOAD_ADDON -> {
                // On tablets the download cell fills the parent; otherwise it spans the screen
                // width minus the grid margin on both sides, e.g. 1080 − 2 × 16 = 1048 px.
                val params = RecyclerView.LayoutParams(
                    if (AppCore.isTabletLayout()) ViewGroup.LayoutParams.MATCH_PARENT
                    else context.resources.displayMetrics.widthPixels - AppCore.getGridMargin() * 2,
                    itemHeight
                )
                DownloadAddonViewHolder<CustomFont>(inflater.inflate(R.layout.download_full_addon, parent, false).apply {
                    layoutParams = params
                }).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
            ViewType.MORE_FAVORITE -> {
                FavoritesHolder(inflater.inflate(R.layout.font_not_package_list_item, parent, false)).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
            ViewType.BACK_BUTTON -> {
                BackButtonHolder(inflater.inflate(R.layout.item_image, parent, false).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                }).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
            else -> {
                FontTextHolder(inflater.inflate(R.layout.text_font_list_item, parent, false)).apply {
                    setClickListener(this@TextFontsListAdapter)
                }
            }
        }

    }

    override fun findPositionByPackId(packId: Int): Int {
        // Returns -1 when no item belongs to that pack.
        return differ.currentList.indexOfFirst { it.packId == packId }
    }

    override fun findPositionById(id: Int): Int {
        val position = differ.currentList.indexOfFirst { it.id == id }
        // Unlike findPositionByPackId, a missing id falls back to position 0 instead of -1.
        return if (position != -1) position else 0
    }

    private fun updateCount(items: List<CustomFont>) {
        // Called before every submitList so getItemCount matches the list that is about to be
        // committed.
        count = items.size
        if (hasPackages) {
            // Empty trailing cells, counted from the grid's span count
            val spanCount = when {
                AppCore.isXLargeTablet() -> 4
                AppCore.isLargeTablet() -> 3
                else -> 2
            }
            // Worked numbers: span 2 with 5 items gives remainder 1, so 2 − 1 + 1 = 2 padding
            // cells and a count of 7; span 2 with 6 items gives remainder 0, so 1 padding cell and
            // 7; span 4 with 10 items gives 3 and 13.
            paddingCount = count % spanCount
            paddingCount = if (paddingCount == 0) spanCount - 1 else spanCount - paddingCount + 1
            count += paddingCount
        }
    }

    private fun restoreSelection() {
        // Runs only after saveAndClearSelection has parked an id, then clears the slot so a second
        // call does nothing.
        if (savedFontId != -1) {
            selectedId = savedFontId
            savedFontId = -1
            // Every visible cell redraws only its selector, not its content.
            notifyItemRangeChanged(0, itemCount, "SELECTION_PAYLOAD")
        }
    }

    private fun saveAndClearSelection() {
        // Parks the current selection so that marking shows no highlighted font.
        savedFontId = selectedId
        selectedId = -1
        notifyItemRangeChanged(0, itemCount, "SELECTION_PAYLOAD")
    }

    private fun addSpecialItems(items: MutableList<CustomFont>) {
        // Every insert goes to index 0, so the top-level list ends up ordered user fonts,
        // favorites (when any exist), installed packs, then the fonts.
        if (packageId == 0) {
            addInstalledPacks(items)
            if (AppCore.getFavorites().hasFavorites()) {
                items.add(0, CustomFont(null, R.id.more_favorite, 0))
            }
            items.add(0, CustomFont(null, R.id.user_fonts, 0))
            // selectedPackId is the favorites pack of the selected font; 0 means none and is
            // stored as -1, so no pack tile matches it.
            selectedPackId = AppCore.getFavorites().getFavoritePackId(selectedId)
            if (selectedPackId == 0) {
                selectedPackId = -1
            }
        } else {
            val backButton = CustomFont(null, R.id.back_button, 0)
            // The indexOf check keeps a single back button when a list that already holds one is
            // submitted again; it relies on how CustomFont compares for equality.
            if (items.indexOf(backButton) == -1) {
                items.add(0, backButton)
            }
        }
    }

    private fun showName(pack: CustomFont, holder: FontTextHolder) {
        holder.nameText.text = AppCore.getFavorites().getFontName(pack)
    }

    /**
     * Includes trailing padding, so it can exceed differ.currentList.size.
     */
    override fun getItemCount(): Int {
        return count
    }

    fun clearMarks(): Boolean {
        // Returns whether any marks existed; when they did, it hides every mark, restores the
        // parked selection and reports that marking ended.
        return if (markedIds.isNotEmpty()) {
            notifyItemRangeChanged(0, itemCount, "CLEAR_MARK")
            markedIds.clear()
            restoreSelection()
            markListener?.onMarkChanged(marked = false)
            true
        } else {
            false
        }
    }

    fun addMoreFavorites() {
        if (!differ.currentList.any { it.id == R.id.more_favorite }) {
            // Copies the list because currentList is read-only; the favorites tile goes to
            // position 0, ahead of the user fonts tile, unlike the order built by addSpecialItems.
            val items = differ.currentList.toMutableList().apply { add(0, CustomFont(null, R.id.more_favorite, 0)) }
            updateCount(items)
            differ.submitList(items)
        }
    }

    fun removeMoreFavorites(): Boolean {
        // Removes only the first favorites tile found and reports whether one was there.
        for (font in differ.currentList) {
            if (font.id == R.id.more_favorite) {
                val items = differ.currentList.toMutableList().apply { remove(font) }
                updateCount(items)
                differ.submitList(items)
                return true
            }
        }
        return false
    }

    fun removeMarkedItems() {
        val items = differ.currentList.toMutableList()
        // The back button is removed as well because submitItems adds it back through
        // addSpecialItems.
        items.removeAll { it.id == R.id.back_button || markedIds.contains(it.id) }
        submitItems(items) {
            // Runs after the diff is committed, so the parked selection is restored against the
            // new list.
            restoreSelection()
        }
    }

    /**
     * Mutates the given list in place: special cells are prepended, and a download cell is
     * appended when the pack for packageId is locked.
     */
    fun submitItems(items: MutableList<CustomFont>, runnable: Runnable? = null) {
        addSpecialItems(items)
        if (AppCore.getPackManager<PackItem<*>, Any>().getPack(packageId)?.isLocked == true) {
            items.add(CustomFont(null, R.id.download_full_addon, packageId))
        }
        updateCount(items)
        differ.submitList(items, runnable)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Tells the listener that marking is over when the list leaves the screen; markedIds
        // itself is left untouched.
        if (markedIds.isNotEmpty()) {
            markListener?.onMarkChanged(false)
        }
    }

    override fun onFontSelected(fontId: Int) {
        // Pack tiles exist only in the top-level list, so only there is the pack highlight
        // tracked.
        if (packageId == 0) {
            var position = -1
            if (selectedId != -1 && selectedPackId != -1) {
                // Finds the currently highlighted pack tile before selectedPackId changes.
                position = findPositionByPackId(selectedPackId)
            }
            selectedPackId = AppCore.getFavorites().getFavoritePackId(fontId)
            if (selectedPackId == 0) {
                selectedPackId = -1
                // When the new font belongs to no favorites pack, the old tile is redrawn here so
                // it drops its highlight; other cases go straight to super.onFontSelected.
                if (position != -1) {
                    notifyItemChanged(position, "SELECTION_PAYLOAD")
                }
            }
        }
        super.onFontSelected(fontId)
    }

    override fun onClick(v: View) {
        val id = v.id
        // In normal mode, font cells store their id as the last font (written as a string);
        // special cells only navigate through super.onClick.
        if (markedIds.isEmpty()) {
            if (id != R.id.back_button && id != R.id.addon_installed && id != R.id.download_full_addon &&
                id != R.id.more_favorite && id != R.id.user_fonts) {
                AppCore.getPreferences().putString("TEXT_EDITOR_FONT_ID", id.toString())
            }
            super.onClick(v)
        } else {
            if (id != R.id.back_button) {
                // In mark mode a click on any cell but the back button behaves like a long press,
                // so it toggles that cell's mark.
                v.performLongClick()
            } else {
                // Leaving the pack through the back button reports that marking ended.
                markListener?.onMarkChanged(false)
                super.onClick(v)
            }
        }
    }

    override fun onBindSelection(holder: BaseViewHolder<CustomFont>, position: Int) {
        // Each holder redraws only its selector for the given position.
        holder.updateSelection(position)
    }

    interface MarkListener {
        fun onMarkChanged(marked: Boolean)
    }

    private object ViewType {
        /**
         * 0 is reserved for the padding cells that follow the real items.
         */
        const val EMPTY_LAYOUT = 0
        const val DEFAULT = 1
        const val BACK_BUTTON = 2
        const val MORE_FAVORITE = 3
        const val ADDON_INSTALLED = 4
        const val DOWNLOAD_ADDON = 5
        const val USER_FONTS = 6
    }


    /**
     * Like every holder here, bind stores the item id as the view id, the adapter position as the
     * tag and the packId under R.id.custom_tag, so click handlers can recover the item from the
     * view alone.
     */
    inner class BackButtonHolder(view: View) : BaseViewHolder<CustomFont>(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)

        override fun bind(item: CustomFont) {
            val id = item.id
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, item.packId)

            imageView.scaleType = ImageView.ScaleType.CENTER
            imageView.setImageResource(R.drawable.lib_ic_back)
        }

        override fun setClickListener(clickListener: View.OnClickListener) {
            // The argument is ignored; clicks always go to this adapter.
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }
    }

    /**
     * A font cell: the template text drawn in the item's typeface, with a name, a lock badge for
     * locked packs, a selection frame and a mark badge.
     */
    inner class FontTextHolder(view: View) : BaseViewHolder<CustomFont>(view), View.OnLongClickListener {
        val previewText: TextView = view.findViewById(R.id.text_view)
        val nameText: TextView = view.findViewById(R.id.font_name)
        val selectorView: View = view.findViewById(R.id.selector_view)
        val lockView: View = view.findViewById(R.id.lock_view)
        val markView: View = view.findViewById(R.id.mark_view)

        override fun bind(item: CustomFont) {
            val id = item.id
            val packId = item.packId
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, packId)

            previewText.visibility = View.VISIBLE
            previewText.typeface = item.typeface
            previewText.setTextColor(accentColor)
            previewText.text = textTemplate

            selectorView.setBackgroundResource(R.drawable.bg_selector)
            selectorView.isSelected = id == selectedId
            // The lock badge is shown only for fonts that belong to a pack (packId not 0) which
            // the pack manager reports as locked.
            lockView.visibility = if (packId != 0 && AppCore.getPackManager<PackItem<*>, Any>().isLocked(packId)) View.VISIBLE else View.GONE
            showName(item, this)
            markView.visibility = if (markedIds.contains(itemView.id)) View.VISIBLE else View.GONE
            // Every font cell takes long presses, but onLongClick acts only on user fonts.
            itemView.setOnLongClickListener(this)
        }

        override fun updateSelection(position: Int) {
            val id = differ.currentList[position].id
            selectorView.isSelected = id == selectedId
        }

        override fun onLongClick(v: View): Boolean {
            // Reads the packId stored by bind, so only fonts from the user pack can be marked, and
            // only while a listener is attached.
            val packId = v.getTag(R.id.custom_tag) as Int
            if (markListener != null && packId == FontPackIds.USER) {
                val prevMarked = markedIds.isNotEmpty()
                if (markedIds.contains(itemView.id)) {
                    markedIds.remove(itemView.id)
                } else {
                    markedIds.add(itemView.id)
                }

                val marked = markedIds.isNotEmpty()
                markView.visibility = if (markedIds.contains(itemView.id)) View.VISIBLE else View.GONE

                markListener!!.onMarkChanged(marked)
                // Trace: with font 12 selected, long-pressing user font 40 marks [40], reports
                // true, parks 12 and clears selectedId; pressing 40 again empties the marks,
                // reports false and restores 12.
                if (!prevMarked) {
                    if (selectedId != -1) {
                        saveAndClearSelection()
                        return true
                    }
                }

                // Reached when marks were already present or no font was selected; selection is
                // restored only once the last mark is removed.
                if (!marked) {
                    restoreSelection()
                }
                return true
            }
            return false
        }

        override fun bindPayload(item: CustomFont, payload: Any?) {
            // clearMarks sends "CLEAR_MARK" to every cell, and only this holder reacts by hiding
            // its mark.
            if (payload == "CLEAR_MARK") {
                markView.visibility = View.GONE
            }
        }

        override fun setClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }
    }

    /**
     * A tile for an installed pack; its image comes from BitmapCache when it is there, otherwise
     * from Glide, and each Glide result is then stored in the cache.
     */
    inner class FontPackageHolder(view: View) : BaseViewHolder<CustomFont>(view),
        RequestListener<Drawable> {
        private val imageView: ImageView = view.findViewById(R.id.image_view_item)
        private val selectorView: ImageView = view.findViewById(R.id.selector_view)
        /**
         * True while the image came from BitmapCache; recycle uses it to choose between clearing
         * the drawable and cancelling Glide.
         */
        private var isBitmapSet = false

        override fun bind(item: CustomFont) {
            val id = item.id
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, item.packId)

            // Clears the previous image before loading the new one, since the holder may be reused
            // for a different pack.
            recycle()
            val cache = BitmapCache.getInstance()
            val isPackBitmapExists = cache.contains(item.packId)
            val bmp = if (isPackBitmapExists) cache.getBitmap(item.packId) else null
            // Both checks are needed: contains can be true while getBitmap returns null, and in
            // that case Glide loads the image.
            if (isPackBitmapExists && bmp != null) {
                isBitmapSet = true
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.setImageBitmap(bmp)
            } else {
                imageView.scaleType = ImageView.ScaleType.CENTER
                glide
                    .load(AppCore.getPackManager<PackItem<*>, Any>().getPackImagePath(item.packId))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.LOW).placeholder(R.drawable.pic_empty))
                    .listener(this)
                    .into(imageView)
            }

            selectorView.setImageResource(R.drawable.bg_selector)
            // The tile is highlighted when it is the selected item itself or the pack that holds
            // the selected font.
            selectorView.isSelected = id == selectedId || item.packId == selectedPackId
        }

        /**
         * Uses the same rule as bind, read from the current list.
         */
        override fun updateSelection(position: Int) {
            val item = differ.currentList[position]
            val id = item.id
            selectorView.isSelected = id == selectedId || item.packId == selectedPackId
        }

        override fun setClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }

        override fun onResourceReady(
            resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // A holder no longer tied to a position has no item to take the pack id from, so
            // nothing is cached.
            if (absoluteAdapterPosition != -1) {
                val item = differ.currentList[absoluteAdapterPosition]
                val bmp = (resource as BitmapDrawable).bitmap
                // Caches a copy under the pack id so later binds skip Glide; a null config falls
                // back to ARGB_8888.
                BitmapCache.getInstance().put(item.packId, bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, false))
            }
            // Returning false lets Glide still set the image on the view.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any, target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false leaves the failure to Glide itself.
            return false
        }

        override fun recycle() {
            // A cached bitmap is removed by setting resource 0; a Glide-loaded image is cleared
            // through Glide so the request stops.
            if (isBitmapSet) {
                val drawable = imageView.drawable
                if (drawable is BitmapDrawable) {
                    val bmp = drawable.bitmap
                    if (bmp != null) {
                        imageView.setImageResource(0)
                    }
                }
            } else if (differ.currentList[absoluteAdapterPosition].id == R.id.addon_installed) {
                glide.clear(imageView)
            }
            isBitmapSet = false
        }
    }

    /**
     * A fixed favorites tile; it has no selection state.
     */
    inner class FavoritesHolder(view: View) : BaseViewHolder<CustomFont>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)
        private val textView: TextView = view.findViewById(R.id.text_view)

        override fun bind(item: CustomFont) {
            val id = item.id
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, item.packId)

            itemView.setBackgroundResource(R.color.grid_1)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(R.drawable.lib_ic_favorite_white)
            textView.setText(R.string.favorites)
        }

        override fun setClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }
    }

    /**
     * A fixed tile for the user's own fonts, highlighted when the selected font belongs to
     * FontPackIds.USER.
     */
    inner class MyFontsHolder(view: View) : BaseViewHolder<CustomFont>(view) {
        private val imageView: ImageView = view.findViewById(R.id.image_view)
        private val textView: TextView = view.findViewById(R.id.text_view)
        private val selectorView: ImageView = view.findViewById(R.id.selector_view)

        override fun bind(item: CustomFont) {
            val id = item.id
            itemView.id = id
            itemView.tag = absoluteAdapterPosition
            itemView.setTag(R.id.custom_tag, item.packId)

            itemView.setBackgroundResource(R.color.grid_2)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(R.drawable.ic_my_fonts)
            textView.setText(R.string.my_fonts)
            // Reads selectedPackId, which addSpecialItems and onFontSelected keep up to date.
            selectorView.isSelected = selectedPackId == FontPackIds.USER
        }

        override fun updateSelection(position: Int) {
            selectorView.isSelected = selectedPackId == FontPackIds.USER
        }

        override fun setClickListener(clickListener: View.OnClickListener) {
            itemView.setOnClickListener(this@TextFontsListAdapter)
        }
    }

    companion object {
        // Content type of font packages in the package store
        private const val CONTENT_TYPE_FONTS = 8

        /**
         * Items count as the same when their ids match, and the contents of a matching item always
         * count as equal. Because of that the diff never rebinds unchanged ids, and visual changes
         * depend on the explicit notify payload calls.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CustomFont>() {
            override fun areItemsTheSame(oldItem: CustomFont, newItem: CustomFont): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: CustomFont, newItem: CustomFont): Boolean {
                return true
            }
        }
    }

}
