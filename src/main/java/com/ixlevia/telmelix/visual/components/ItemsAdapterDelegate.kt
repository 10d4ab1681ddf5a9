/*
 * Drives one RecyclerView between two modes: a default list that joins add-on rows and content
 * rows in one FastAdapter, and a pack list held in a second FastAdapter. Switching modes swaps
 * recyclerView.adapter, saves the default list's scroll state on the way out and restores it once
 * on the way back. selectedItemId is shared by both adapters, so a pick in either list clears the
 * other's highlight and each rebuild reselects by that id. setup must run first, because it
 * installs both click listeners and measures the content area; subclasses supply the item lists,
 * the reload and what happens when a miniature is picked, while download and activity-result
 * events lead back into showDefault or showPackContent.
 */
package com.ixlevia.telmelix.visual.components

import app.adapters.AbstractMiniatureAdapterItem
import app.adapters.AddonAdapterItem
import app.adapters.ContentTypeItem
import app.adapters.IconItem
import app.adapters.SpacerItem
import app.adapters.TintedIconItem
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitNextFrame
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Miniature
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.scrollToPositionIfItemNotVisible
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.RecyclerViewScroller
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.RequestCodes
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import app.decoration.StickyHeaderDecoration
import app.effects.EffectStore
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import ui.geometry.DownloadEvent
import app.items.MiniatureItem
import app.items.PackPreviewItem
import kotlinx.coroutines.launch
import pager.createHeaderAdapter
import pager.findPosition
import pager.setItemsIfChanged

abstract class ItemsAdapterDelegate(
    private val baseActivity: BaseActivity,
    private val recyclerView: RecyclerView,
    private val contentType: Int,
    private val imageTextClickListener: ((View?, IAdapter<IItem<out RecyclerView.ViewHolder>>, IItem<out RecyclerView.ViewHolder>, Int) -> Boolean)?,
    private val selectionListener: ISelectionListener<IItem<out RecyclerView.ViewHolder>>?,
    private val showAddOns: Boolean = true
) {
    /**
     * -1 means nothing is selected; resetSelection writes it and restoreDefaultIfEmpty tests for
     * it.
     */
    private var selectedItemId = -1
    private var packChangeListener: ((Int) -> Unit)? = null
    /**
     * Pack last passed to showPackContent or setup; resetToDefault puts it back to 0.
     */
    var packId: Int = 0
        private set
    /**
     * Default-list scroll state saved when pack content replaces the main adapter; showDefault
     * uses it once and then sets it back to null.
     */
    private var layoutState: Parcelable? = null
    private var showingPackContent: Boolean = false
    /**
     * Filled by a coroutine in setup after the next frame; until then it is empty, so
     * availableWidth is just minus the paddings.
     */
    private val contentRect = Rect()
    private val contentItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val packContentItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val addOnItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Built on first use, so the layout manager attached at that moment decides between the header
     * adapter and the plain grid adapter.
     */
    private val mainAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> by lazyUnsynchronized { createMainAdapter() }
    private val packContentAdapter: FastAdapter<IItem<out RecyclerView.ViewHolder>> = FastAdapter.with(packContentItems)

    /**
     * Maps selectedItemId to the pack that owns it (for type 22, to a gradient type), using the
     * store that matches contentType; any other type gives 0, which showDefault reads as "select
     * the item itself".
     */
    private val contentIndex: Int
        get() = when (contentType) {
            1 -> EffectStore.sharedInstance.findPackIdForEffect(selectedItemId)
            2 -> PipEffectStore.sharedInstance.findPackIdForItem(selectedItemId)
            3, 19 -> FrameIdTable.getInstance().getPackIdForItem(selectedItemId)
            5, 7 -> TextureRepository.getInstance().getPackIdOf(selectedItemId)
            10 -> BitmapBrushManager.getInstance().findPackId(selectedItemId)
            22 -> GradientManager.getInstance().getGradientType(selectedItemId)
            else -> 0
        }

    // Width left for the spacer item after the list paddings
    private val availableWidth: Int
        get() {
            val resources = baseActivity.resources
            // Two of one dimension plus four of another, taken off the content rectangle's extent;
            // in landscape the height is used as the list's long side.
            val paddings = resources.getDimensionPixelSize(2131166163) * 2 + resources.getDimensionPixelSize(2131166165) * 4
            return (if (AppCore.isLandscape()) contentRect.height() else contentRect.width()) - paddings
        }

    val selectedId: Int
        get() = selectedItemId

    val isShowingPackContent: Boolean
        get() = showingPackContent

    /**
     * Clears every current selection first, so at most this one identifier stays selected; if no
     * item has it, nothing ends up selected.
     */
    private fun reselectItem(
        adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>,
        itemId: Long
    ) {
        val selectionExtension = adapter.getSelectExtension()
        selectionExtension.deselect(selectionExtension.selections)
        selectionExtension.selectByIdentifier(itemId, false, false)
    }

    private fun setupMainAdapter() {
        // With PREVENT_WHEN_EMPTY, RecyclerView waits to restore a saved layout state until the
        // adapter has items.
        mainAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
        val selectionExtension = mainAdapter.getSelectExtension()
        selectionExtension.isSelectable = true
        // With deselection off, tapping the selected row again leaves it selected.
        selectionExtension.allowDeselection = false
        selectionExtension.selectionListener = selectionListener
        mainAdapter.onClickListener = { view, adapter, item, position ->
            when (item) {
                is ContentTypeItem -> {
                    imageTextClickListener?.invoke(view, adapter, item, position)
                    // The row is redrawn only when ContentTypeItem.contentType reports true for
                    // the tapped item.
                    if (ContentTypeItem.contentType(item)) {
                        adapter.fastAdapter?.notifyItemChanged(position)
                    }
                }

                is IconItem -> imageTextClickListener?.invoke(view, adapter, item, position)
                is AddonAdapterItem -> onPackSelected(item.pack)
                is PackPreviewItem -> {
                    // For pack id -100 the main list's selection is cleared before the pack is
                    // shown.
                    if (item.packId == -100) {
                        mainAdapter.getSelectExtension().deselect()
                    }
                    showPack(item.packId)
                }

                is AbstractMiniatureAdapterItem -> {
                    // Only one list may show a highlight, so the pack list is cleared before
                    // selectedItemId moves to the tapped miniature.
                    clearAdapterSelection(packContentAdapter)
                    selectedItemId = item.miniature.id
                    onItemSelected(item.miniature)
                    RecyclerViewScroller.scrollToPosition(recyclerView, position)
                }
                is MiniatureItem -> {
                    clearAdapterSelection(packContentAdapter)
                    selectedItemId = item.miniature.id
                    onItemSelected(item.miniature)
                    RecyclerViewScroller.scrollToPosition(recyclerView, position)
                }
            }
            false
        }
    }

    private fun setupPackAdapter() {
        packContentAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
        val selectionExtension = packContentAdapter.getSelectExtension()
        selectionExtension.isSelectable = true
        selectionExtension.allowDeselection = false
        selectionExtension.selectionListener = selectionListener
        // Mirror of the main listener: a tinted icon returns to the default list, and miniature
        // taps clear the main adapter's selection instead.
        packContentAdapter.onClickListener = { _, _, item, position ->
            when (item) {
                is TintedIconItem -> showDefault()
                is AbstractMiniatureAdapterItem -> {
                    clearAdapterSelection(mainAdapter)
                    selectedItemId = item.miniature.id
                    onItemSelected(item.miniature)
                    RecyclerViewScroller.scrollToPosition(recyclerView, position)
                }

                is MiniatureItem -> {
                    clearAdapterSelection(mainAdapter)
                    selectedItemId = item.miniature.id
                    onItemSelected(item.miniature)
                    RecyclerViewScroller.scrollToPosition(recyclerView, position)
                }

                is SpacerItem -> {
                    // A download is requested only when none is already running for this pack, and
                    // the store opens only if requestDownload returns true; either way the
                    // selection is put back on selectedItemId's item afterwards.
                    if (!PacksSystemDownloader.getInstance().isDownloading(packId)) {
                        if (baseActivity.packDialogManager.requestDownload(PackDownloadRequest(packId))) {
                            baseActivity.showPackStore()
                        }
                    }
                    reselectItem(packContentAdapter, selectedItemId.toLong())
                }
            }
            false
        }
    }

    /**
     * A linear list gets a header adapter whose sticky decoration treats rows with id
     * R.id.header_item_id as headers; a grid gets a plain adapter without stable ids. In both,
     * add-on rows come before content rows.
     */
    private fun createMainAdapter(): FastAdapter<IItem<out RecyclerView.ViewHolder>> =
        if (recyclerView.layoutManager !is GridLayoutManager) {
            listOf(addOnItems, contentItems).createHeaderAdapter(
                StickyHeaderDecoration { adapter, position ->
                    adapter.getItemId(position).toInt() == R.id.header_item_id
                }
            )
        } else {
            FastAdapter.with(listOf(addOnItems, contentItems)).apply { setHasStableIds(false) }
        }

    abstract fun createItemList(contentType: Int, packId: Int = 0): List<IItem<out RecyclerView.ViewHolder>>

    private fun clearAdapterSelection(adapter: FastAdapter<IItem<out RecyclerView.ViewHolder>>) {
        val selectionExtension = adapter.getSelectExtension()
        selectionExtension.deselect(selectionExtension.selections)
    }

    abstract fun reloadContent()

    /**
     * The add-on row is updated first. For a purchased pack, default mode rebuilds only if no
     * "PackContentDialog" fragment is showing, and pack mode switches to the downloaded pack even
     * if another was open; refreshContent runs in every case.
     */
    fun onPackDownloaded(event: DownloadEvent) {
        handlePackEvent(event)
        if (AppCore.getPackManager().isPurchasedPack(event.packId)) {
            when {
                !showingPackContent &&
                        baseActivity.supportFragmentManager.findFragmentByTag("PackContentDialog") == null -> showDefault()

                showingPackContent -> showPack(event.packId)
            }
        }
        baseActivity.refreshContent()
    }

    /**
     * Acts only in default mode, and only for a purchased pack that matches contentType.
     */
    fun onPackAvailable(packId: Int) {
        if (!showingPackContent) {
            val packManager = AppCore.getPackManager()
            if (packManager.updatePackType(packId, contentType)
                && packManager.isPurchasedPack(packId)
            ) {
                showPackContent(packId, createItemList(contentType, packId))
            }
        }
    }

    fun hasPack(packId: Int): Boolean {
        return AppCore.getPackManager().updatePackType(packId, contentType)
    }

    /**
     * Returns the newly selected id, or -1. Example: [A, B, C, Spacer] with C removed gives size
     * 4, lastContentIndex 2 and selectedIndex 1, so B is selected; removing A keeps index 0, which
     * then holds B. With a single item nothing is removed; with two, the item is removed and
     * nothing is reselected.
     */
    fun removeItem(itemId: Int): Int {
        packContentItems.run {
            val size = adapterItemCount
            if (size == 1) return -1

            val index = getAdapterPosition(itemId.toLong())
            if (size == 2) {
                remove(index)
                return -1
            }

            val lastContentIndex = if (getAdapterItem(size - 1) is SpacerItem) size - 2 else size - 1
            val selectedIndex = if (index == lastContentIndex) index - 1 else index
            remove(index)
            val nextItem = getAdapterItem(selectedIndex)
            selectedItemId = nextItem.identifier.toInt()
            reselectItem(packContentAdapter, nextItem.identifier)
            recyclerView.scrollToPosition(selectedIndex)
            return nextItem.identifier.toInt()
        }
    }

    fun restoreDefaultIfEmpty() {
        if (selectedItemId == -1 && showingPackContent) {
            showDefault()
        }
    }

    /**
     * Zeroing packId makes a later setup with this state go straight to the default list.
     */
    fun resetToDefault(itemId: Int) {
        selectedItemId = itemId
        packId = 0
        showDefault()
    }

    fun setSelectedId(itemId: Int) {
        selectedItemId = itemId
    }

    fun setPackChangeListener(listener: ((Int) -> Unit)?) {
        packChangeListener = listener
    }

    /**
     * Call before anything else: the click listeners and the content rectangle depend on it.
     */
    fun setup(selectedItemId: Int, packId: Int, scrollToSelection: Boolean = true) {
        this.selectedItemId = selectedItemId
        this.packId = packId
        setupMainAdapter()
        setupPackAdapter()

        // Get the content rectangle
        val calcContentRectJob = baseActivity.lifecycleScope.launch {
            val content = baseActivity.findViewById<View>(android.R.id.content)!!
            awaitNextFrame(content)
            content.getGlobalVisibleRect(contentRect)
        }
        // A positive id or -10001 opens straight into pack content; any other value shows the
        // default list.
        if (this.packId > 0 || this.packId == -10001) {
            val pack = AppCore.getPackManager().getPack(this.packId)
            // A free pack gets a spacer sized from contentRect, so its list is built only after
            // the measuring job finishes.
            if (pack?.isFree == true) {
                // The spacer item needs the content rectangle, so wait for it first
                baseActivity.lifecycleScope.launch {
                    calcContentRectJob.join()
                    showPackContent(this@ItemsAdapterDelegate.packId, createItemList(contentType, this@ItemsAdapterDelegate.packId))
                }
            } else {
                // No layout state is saved here, because the default list has not been shown yet.
                showPackContent(
                    this.packId, createItemList(contentType, this.packId),
                    saveLayoutState = false
                )
            }
        } else {
            showDefault(scrollToSelection)
        }
    }

    fun showDefault(scrollToSelection: Boolean = true) {
        showingPackContent = false

        // The -1 callback fires only on a real switch back from pack content, not on every
        // rebuild.
        if (recyclerView.adapter != mainAdapter) {
            packChangeListener?.invoke(-1)
            recyclerView.adapter = mainAdapter
        }

        val isLinear = recyclerView.layoutManager !is GridLayoutManager

        if (showAddOns) {
            val items = ContentListBuilder.buildItems(contentType, isLinear)
            addOnItems.setItemsIfChanged(items)
        }

        val items = createItemList(contentType)
        contentItems.setItemsIfChanged(items)

        // If the selected item belongs to a pack, the pack's add-on or preview row is selected
        // instead; with no such row the item id is used.
        val contentIndex = contentIndex
        val itemId = if (contentIndex != 0) {
            mainAdapter.let {
                val selectionExtension = it.getSelectExtension()
                selectionExtension.deselect(selectionExtension.selections)
            }
            addOnItems.itemList.items.find {
                (it is AddonAdapterItem && it.pack.packId == contentIndex) ||
                        (it is PackPreviewItem && it.packId == contentIndex)
            }?.identifier ?: selectedItemId.toLong()
        } else selectedItemId.toLong()
        reselectItem(mainAdapter, itemId)

        // A saved state wins over scrolling to the selection and is used only once; without
        // add-ons it is never saved, so the scroll path runs.
        val state = layoutState
        if (state != null && showAddOns) {
            recyclerView.layoutManager?.onRestoreInstanceState(state)
            layoutState = null
        } else {
            val position = mainAdapter.getPosition(itemId)
            if (position > -1 && scrollToSelection) {
                recyclerView.scrollToPositionIfItemNotVisible(position)
            }
        }
    }

    fun showPack(packId: Int) {
        showPackContent(packId, createItemList(contentType, packId))
    }

    /**
     * Sets pack mode, notifies the listener with the pack id on every call, fills the pack list
     * and scrolls to the selection.
     */
    private fun showPackContent(
        packId: Int,
        items: List<IItem<out RecyclerView.ViewHolder>>,
        saveLayoutState: Boolean = true
    ) {
        this.packId = packId
        showingPackContent = true
        // State is saved only when leaving the main adapter, so showing one pack after another
        // keeps the first saved default position.
        if (saveLayoutState && showAddOns && recyclerView.adapter != packContentAdapter) {
            layoutState = recyclerView.layoutManager?.onSaveInstanceState()
        }
        packChangeListener?.invoke(packId)

        if (recyclerView.adapter != packContentAdapter) {
            recyclerView.adapter = packContentAdapter
        }
        packContentItems.set(items)
        // Free packs end with a SpacerItem as wide as availableWidth; its tap handler starts the
        // pack download.
        if (AppCore.getPackManager().getPack(packId)?.isFree == true) {
            packContentItems.add(SpacerItem(packId, availableWidth))
        }
        reselectItem(packContentAdapter, selectedItemId.toLong())
        val position = packContentAdapter.getPosition(selectedItemId.toLong())
        // When the selected item is not in this pack, the list scrolls to the top.
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.scrollToPosition(position)
        } else {
            recyclerView.scrollToPosition(0)
        }
    }

    fun notifyPackItemChanged(itemId: Int) {
        val index = packContentItems.getAdapterPosition(itemId.toLong())
        packContentAdapter.notifyItemChanged(index)
    }

    fun resetSelection() {
        // Nothing to clear when no item is selected.
        if (selectedItemId == -1) return
        clearAdapterSelection(mainAdapter)
        clearAdapterSelection(packContentAdapter)
        selectedItemId = -1
    }

    fun detachAdapter() {
        recyclerView.adapter = null
    }

    fun onActivityResult(requestCode: Int, intent: Intent?) {
        // Only results whose request code matches this content type are handled; a missing extra
        // or intent counts as pack 0.
        if (requestCode == RequestCodes.getRequestCode(contentType)) {
            val lastPackId = intent?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: 0

            reloadContent()
            val packManager = AppCore.getPackManager()
            val isPackOfType = packManager.updatePackType(lastPackId, contentType)
            val isPurchased = packManager.isPurchasedPack(lastPackId)
            // && binds tighter than ||: the pack opens when it matches the type and is purchased,
            // or when it is -100, 59 or -10001; otherwise the default list is shown.
            if (isPackOfType && isPurchased
                || lastPackId == -100 || lastPackId == 59 || lastPackId == -10001) {
                showPackContent(lastPackId, createItemList(contentType, lastPackId))
            } else {
                showDefault()
            }
        }
    }

    /**
     * Returns true when it closed pack content, false when already on the default list.
     */
    fun dismissPackContent(): Boolean {
        return if (showingPackContent) {
            showDefault()
            true
        } else {
            false
        }
    }

    abstract fun onItemSelected(miniature: Miniature)

    /**
     * Does nothing in pack mode. For a pack of this content type, an existing add-on row is
     * notified with the event as payload; otherwise a new row is inserted.
     */
    fun handlePackEvent(event: DownloadEvent) {
        if (showingPackContent) return

        val packManager = AppCore.getPackManager()
        val packId = event.packId

        if (packManager.updatePackType(packId, contentType)) {
            val packItemIndex = addOnItems.findPosition {
                it is AddonAdapterItem && it.pack.packId == packId
            }

            if (packItemIndex == -1) {
                // No item for this pack yet: insert one before the first installed pack
                val firstInstalledItemIndex = addOnItems.itemList.items.indexOfFirst {
                    it is AddonAdapterItem && it.pack.isInstalled
                }

                // getPack must return a pack here; a null result throws.
                val pack = packManager.getPack(packId)!!
                addOnItems.add(
                    if (firstInstalledItemIndex == -1) addOnItems.adapterItemCount else firstInstalledItemIndex,
                    AddonAdapterItem(pack)
                )
            } else {
                mainAdapter.notifyAdapterItemChanged(packItemIndex, event)
            }
        }
    }

    private fun onPackSelected(pack: PackItem<*>) {
        // A positive id that is not installed starts a download; anything else opens the pack
        // directly.
        if (pack.packId > 0 && !pack.isInstalled) {
            baseActivity.startDownload(PackDownloadRequest(pack.packId))
        } else {
            showPack(pack.packId)
        }
    }
}
