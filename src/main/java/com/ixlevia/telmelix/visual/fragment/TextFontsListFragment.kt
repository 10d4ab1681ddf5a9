/*
 * Shows a font picker for the text component the host is currently editing, as a grid in one
 * RecyclerView that switches between two FastAdapters. The first adapter shows either the root
 * view (a header, font pack items and the root fonts) or one pack's fonts; the second shows the
 * user's custom fonts and supports long-press multi-selection for deletion. Once the view exists,
 * the fragment binds to the host's current component, snapshots its cookie and takes over its
 * preset listener; onDestroyView hands these back. Every font change goes through selectFont,
 * which wraps it in history callbacks and records it in newState. The visible pack lists are
 * rebuilt from add-ons screen results and from EventBus download events.
 */
package com.ixlevia.telmelix.visual.fragment

import com.ixlevia.telmelix.utils.EditorCore
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import extensions.findPosition
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.lib.databinding.TextFontsListFragmentBinding
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CustomFont
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.ApiLevelUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FontPackIds
import com.ixlevia.telmelix.utils.ListUtils
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.activity_result_api.PickFontHandler
import com.ixlevia.telmelix.utils.extensions.createAddOnsExtras
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.posters.history.BaseHistoryItem
import app.packs.BasePackManager
import ui.geometry.DownloadEvent
import events.DownloadFullAddonEvent
import app.highlight.HighlightManager2
import app.history.HistoryStack
import app.adapters.AddonAdapterItem
import app.adapters.FontItem
import app.adapters.IconItem
import app.adapters.ResourceAdapterItem
import app.adapters.SizedSpacerItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.BackPressHandler
import listeners.CloseListener
import listeners.CookieProvider
import wh.FragmentHost
import listeners.HistoryProvider
import listeners.SizeListener
import listeners.SuspendableHost
import listeners.TextPresetListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File

/**
 * Keys for the argument Bundle built by newInstance.
 */
private const val ARG_PACK_ID = "ARG_PACK_ID"
private const val ARG_MOVE_TEXT_ON_LAYOUT_CHANGE = "ARG_MOVE_TEXT_ON_LAYOUT_CHANGE"
private const val ARG_SHOW_ONLY_FONTS_PACKS_IN_ADD_ONS = "ARG_SHOW_ONLY_FONTS_PACKS_IN_ADD_ONS"
private const val ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED = "ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED"
/**
 * Preference key under which selectFont stores the last chosen font id, written as a string.
 */
private const val TEXT_EDITOR_FONT_ID = "TEXT_EDITOR_FONT_ID"

/**
 * Handles the five toolbar buttons via onClick, back presses, close requests and scale changes
 * from the text component it listens to; the host interfaces it calls are picked up from the
 * Context in onAttach.
 */
class TextFontsListFragment : Fragment(R.layout.text_fonts_list_fragment), View.OnClickListener, BackPressHandler,
    CloseListener, TextPresetListener {
    /**
     * View binding, usable only between onViewCreated and onDestroyView; every method that touches
     * binding assumes the view exists.
     */
    private val binding by viewBinding(TextFontsListFragmentBinding::bind)

    /**
     * Decides what is on screen: 0 is the root list, -17 the favorite fonts,
     * FontPackIds.CUSTOM_FONTS_PACK_ID the custom fonts list, and any other value a single pack;
     * the span lookup, back handling and download handling all branch on it.
     */
    private var currentPackId = 0
    /**
     * Set only by textComponentSelectedResume; many methods dereference it with !!, so they rely
     * on that method having run and found an EditorTextComponent.
     */
    private var currentComponent: EditorTextComponent? = null
    /**
     * Root list scroll state, captured when a non-root list is built and applied once, then
     * cleared, when pack 0 is built again.
     */
    private var savedLayoutState: Parcelable? = null

    // callbacks
    private var textListener: TextPresetListener? = null
    /**
     * Host listeners, assigned in onAttach only when the Context implements each interface and
     * left null otherwise; the calls made through them use safe calls.
     */
    private var editorCallback: OnFontSelectedListener? = null
    private var activityCallback: FragmentHost? = null
    private var fragmentCallback: CookieProvider? = null
    private var historyCallback: HistoryProvider<BaseHistoryItem>? = null
    private var historyListener: HistoryStack.HistoryItemListener<BaseHistoryItem>? = null
    /**
     * Set from outside; receives the panel size from updateLayoutOffsets and is reset to zero
     * offsets and dropped in onDestroyView.
     */
    var layoutListener: SizeListener? = null

    /**
     * Set to true when the snapshots below were restored from saved state, so
     * textComponentSelectedResume does not overwrite them with the component's cookie.
     */
    private var stateRestored = false
    /**
     * Both snapshots are written to the saved-state Bundle; newState.fontId tracks the font chosen
     * here and is read to pick the selected item and the pack to show.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    // pack (font families) list data
    private val packItems = ItemAdapter<AddonAdapterItem>()

    // custom fonts and favorite fonts items
    private val headerItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()

    // fonts of the current pack
    private val fontItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Adapter order is header, packs, fonts, so pack items follow the header in global positions;
     * onPackDownloadUpdated converts a pack's local position with getGlobalPosition for this
     * reason.
     */
    private val fontsAdapter = FastAdapter.with(listOf(headerItems, packItems, fontItems))

    // custom fonts list data
    private val addFontItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val customFontItems = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Back item first, then the custom fonts; attached to the RecyclerView only by
     * showCustomFontsList.
     */
    private val customFontsAdapter = FastAdapter.with(listOf(addFontItems, customFontItems))

    /**
     * Set while a pack content dialog opened from openPackContent is showing, so that
     * onPackDownloaded can dismiss it and open the downloaded pack.
     */
    private var packContentDialog: PackContentDialog? = null
    private var waitingForDownload = false

    /**
     * The add-ons screen result is handled in a view lifecycle coroutine because resumeOpenAddons
     * may suspend while waiting for the host.
     */
    private val addonsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        launchOpenAddonsCoroutine(it)
    }

    /**
     * Picked font URIs arrive here; an empty list (nothing picked) is ignored before any coroutine
     * starts.
     */
    private val pickFontLauncher = PickFontHandler(this, 99, true, true) { uriList: List<Uri> ->
        onPickFontResultCallback(uriList)
    }

    /**
     * A getter, so each access asks the history provider for a new item under the "COMMON" key;
     * the before and after calls below therefore each capture the state at their own moment.
     */
    private val oldPosition
        get() = historyCallback?.createHistoryItem("COMMON")

    /**
     * Called after a change, so the history item built here reflects the new state; does nothing
     * without a history provider.
     */
    private fun applyCommonHistoryItem() {
        oldPosition?.let {
            historyCallback?.onAfterHistoryChange(it)
        }
    }

    /**
     * Called before a change, so the history item built here reflects the old state.
     */
    private fun pushCommonHistoryItem() {
        oldPosition?.let {
            historyCallback?.onBeforeHistoryChange(it)
        }
    }

    /**
     * Opens the add-ons activity with its font pack extras, restricted to content type 8 when the
     * matching argument is set, then hides and dismisses the download highlight so it is not shown
     * again after the user has opened the store.
     */
    private fun openAddonsForFonts() {
        val intent = Intent(requireContext(), AddOnsSwipeyTabsActivity::class.java)
            .putExtras(createAddOnsExtras(8) { mapFontPackWidth(it) })
            .putExtra("DISMISS_CONTENT_DIALOG_ON_SUCCESSFUL_DOWNLOAD", true)
    
        if (requireArguments().getBoolean(ARG_SHOW_ONLY_FONTS_PACKS_IN_ADD_ONS, false)) {
            intent.putExtra("CONTENT_TYPE_FOR_SHOWING", intArrayOf(8))
        }
    
        addonsLauncher.launch(intent)
        binding.highlightView.isVisible = false
    
        HighlightManager2.dismissHighlight(HighlightManager2.getHighlightKey(8))
    }

    /**
     * The coroutine is tied to the view lifecycle, so the result is dropped if the view is
     * destroyed before the host is ready.
     */
    private fun launchOpenAddonsCoroutine(result: ActivityResult) {
        viewLifecycleOwner.lifecycleScope.launch {
            resumeOpenAddons(result.resultCode, result.data)
        }
    }
    
    private fun mapFontPackWidth(it: Int) = 500
    
    /**
     * On Oreo and later fonts are looked up by URI after taking a persistable permission; earlier
     * versions resolve a file path and accept only .ttf and .otf files.
     */
    private fun launchAddCustomFontCoroutine(result: List<Uri>) {
        viewLifecycleOwner.lifecycleScope.launch {
            if (ApiLevelUtils.isOreoOrLater()) {
                onAddCustomFontResult(result)
            } else {
                onAddCustomFontResultPreOreo(result)
            }
        }
    }

    private fun onPickFontResultCallback(it: List<Uri>) {
        if (it.isEmpty()) return
        launchAddCustomFontCoroutine(it)
    }

    /**
     * If the host is a SuspendableHost, binding waits until it reports ready; any other host is
     * bound immediately.
     */
    private suspend fun resumeNewComponentSelected() {
        (requireActivity() as? SuspendableHost)?.awaitReady()
        textComponentSelectedResume()
    }

    /**
     * Binds the fragment to the host's current text component: the previous component is made
     * movable again, the new one is locked in place, its cookie is copied into both snapshots
     * unless they were restored, and its own preset listener is saved so onDestroyView can give it
     * back. Its font is then resolved, and the list that contains that font is shown.
     */
    fun textComponentSelectedResume() {
        currentComponent?.setMovable(true)
        val instance = activityCallback?.getCurrentComponent() as? EditorTextComponent
        instance?.let { component ->
            if (!stateRestored) {
                val state = component.getCookie()
                oldState.copy(state)
                newState.copy(state)
                stateRestored = false
            }
            textListener = component.getTextPresetListener()
            component.setTextPresetListener(this)
        }
        currentComponent = instance
        // A null component leaves currentComponent null and shows no list.
        instance?.apply {
            setMovable(false)
            finishEditing()
            // An unavailable font id falls back to the default font, which is also applied to the
            // component so the component and the list agree.
            val font: CustomFont?
            if (AppCore.getEditorCore().isFontAvailable(getFontId())) {
                font = AppCore.getEditorCore().getFontById(getFontId())
            } else {
                font = AppCore.getEditorCore().getDefaultFont()
                setFont(font.getTypeface(), font.id)
            }
            // show the corresponding pack
            if (font != null) {
                // User fonts open the custom fonts list; any other font opens the pack that
                // contains it, which is 0 for the default fonts.
                if (EditorCore.isUserFontId(font.id)) {
                    showCustomFontsList()
                } else {
                    showFontsPack(AppCore.getEditorCore().getPackIdForFont(font.id))
                }
            }
        }
    }

    /**
     * Applies the saved state at most once, then clears it so a later build of the root list does
     * not jump back.
     */
    private fun restoreScrollPosition() {
        if (savedLayoutState != null) {
            binding.fontStories.layoutManager?.onRestoreInstanceState(savedLayoutState)
            savedLayoutState = null
        }
    }

    /**
     * Decides which list to show after returning from the add-ons screen. The component is rebound
     * first if needed, and a deleted current font is replaced by the default. A newly downloaded
     * font pack wins, then the pack of the current font if purchased, then the list that was open,
     * and finally the root list. For example, RESULT_OK with LAST_DOWNLOADED_PACK_ID 5, accepted
     * by updatePackType and purchased, shows pack 5.
     */
    private suspend fun resumeOpenAddons(resultCode: Int, data: Intent?) {
        // restore component, if null
        if (currentComponent == null) resumeNewComponentSelected()
        ensureCurrentFontSelected()
        // id of the pack of the current font
        val fontIdAddOnPackId = AppCore.getEditorCore().getPackIdForFont(newState.fontId)
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        // True only when the current font comes from a positive pack id that is purchased; default
        // and custom fonts never count.
        val downloaded = fontIdAddOnPackId > 0 && packManager.isPurchasedPack(fontIdAddOnPackId)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // A null result Intent ends the method without changing the list; a missing extra
                // reads as 0 and is not treated as a new pack.
                val dataPackId = data?.extras?.getInt("LAST_DOWNLOADED_PACK_ID", 0) ?: return
                val newFontPack = dataPackId > 0 // loaded a new font pack
                        && packManager.updatePackType(dataPackId, 8)
                        && packManager.isPurchasedPack(dataPackId)
                when {
                    newFontPack -> showFontsPack(dataPackId)
                    downloaded && dataPackId != -1 -> showFontsPack(fontIdAddOnPackId)
                    currentPackId == FontPackIds.CUSTOM_FONTS_PACK_ID -> showCustomFontsList()
        
                    else -> {
                        // Favorites, or a pack that is still purchased, is reopened; a pack that
                        // is no longer purchased falls back to the root list.
                        if (currentPackId == -17 || packManager.isPurchasedPack(currentPackId)) {
                            showFontsPack(currentPackId)
                        } else {
                            showFontsPack(0)
                        }
                    }
                }
            }
    
            else -> when {
                // Any other result code uses the same fallbacks, without looking for a newly
                // downloaded pack.
                downloaded -> showFontsPack(fontIdAddOnPackId)
                currentPackId == FontPackIds.CUSTOM_FONTS_PACK_ID -> showCustomFontsList()
                currentPackId == -17 -> showFontsPack(currentPackId)
                packManager.isPurchasedPack(currentPackId) -> showFontsPack(currentPackId)
                else -> showFontsPack(0)
            }
        }
    }

    /**
     * Stores the grid layout manager's state so the root list can be scrolled back later.
     */
    private fun saveScrollPosition() {
        savedLayoutState = binding.fontStories.layoutManager?.onSaveInstanceState()
    }

    private fun setClickListeners() {
        with(binding) {
            downloadFonts.setOnClickListener(this@TextFontsListFragment)
            customFont.setOnClickListener(this@TextFontsListFragment)
            favorite.setOnClickListener(this@TextFontsListFragment)
            apply.setOnClickListener(this@TextFontsListFragment)
            remove.setOnClickListener(this@TextFontsListFragment)
        }
    }

    private fun setFavoriteSelected(isFavorite: Boolean) {
        binding.favorite.isSelected = isFavorite
    }

    /**
     * Runs only when the fragment was created with ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED, and only
     * for real packs: the default, favorites and custom ids are skipped.
     */
    private fun markViewedFontPacks() {
        if (requireArguments().getBoolean(ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED, false)) {
            if (currentPackId != FontPackIds.DEFAULT_FONTS_PACK_ID && currentPackId != -17 && currentPackId != FontPackIds.CUSTOM_FONTS_PACK_ID) {
                AppCore.getPackManager<PackItem<*>, Any>().markSelected(currentPackId)
            }
        }
    }

    /**
     * Single selection that cannot be cleared by tapping again. The pre-click listener handles a
     * tap on the font that is already selected, and the click listener handles everything else.
     */
    private fun setupPacksList() {
        fontsAdapter.getSelectExtension().run {
            isSelectable = true
            allowDeselection = false
            selectWithItemUpdate = true
        }
        // Returning true here consumes the tap, so the click listener and selection change do not
        // run for it.
        fontsAdapter.onPreClickListener = { _, _, item, position ->
            handleDownloadedFontClick(item, position)
        }
        fontsAdapter.onClickListener = { _, _, item, position ->
            handlePackItemClick(item, position)
        }
    }

    /**
     * If the font recorded in newState no longer exists, the default font is selected, which also
     * updates the component and history.
     */
    private fun ensureCurrentFontSelected() {
        val isDeleted = AppCore.getEditorCore().getFontById(newState.fontId) == null
        if (isDeleted) {
            selectFont(AppCore.getEditorCore().getDefaultFont().id)
        }
    }

    /**
     * Landscape takes the column count from resources. Portrait fits as many item-plus-spacing
     * cells as the screen width allows: 1080 px wide with a 200 px item and 40 px spacing gives
     * 1080 / 240 = 4 columns after integer division.
     */
    private fun setupFontsRecycler() {
        val spanCount: Int
        if (AppCore.isLandscape()) {
            spanCount = resources.getInteger(R.integer.fonts_grid_columns)
        } else {
            val width = resources.displayMetrics.widthPixels
            spanCount =
                width / (resources.getDimensionPixelSize(R.dimen.font_item_size) + AppCore.getDimenLarge())
        }
        binding.fontStories.run {
            layoutManager = GridLayoutManager(context, spanCount).apply {
                isUsingSpansToEstimateScrollbarDimensions = true
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // the pack download item takes the whole row
                        return if (currentPackId != 0 && fontsAdapter.getItem(position) is SizedSpacerItem) spanCount else 1
                    }
                }
            }
            // Spacing goes between items only, not along the grid edges.
            addItemDecoration(RecyclerUtils.createSpacingDecoration(resources.getDimensionPixelSize(R.dimen.font_items_spacing)).apply { setIncludeEdge(false) })
            // No item animator, so replacing list contents and updating selection redraw without
            // animation.
            itemAnimator = null
            if (!AppCore.isLandscape()) {
                // In portrait the grid is fixed at a third of the screen height; landscape keeps
                // the layout's height.
                layoutParams.height = resources.displayMetrics.heightPixels / 3
            }
        }
    }

    /**
     * Attaches a tooltip to each of the five toolbar buttons.
     */
    private fun setTooltips() {
        val accessibilityHelper = AppCore.getBillingHelper()
        binding.run {
            accessibilityHelper.setTooltip(downloadFonts, R.id.download_fonts_tooltip)
            accessibilityHelper.setTooltip(customFont, R.id.custom_font)
            accessibilityHelper.setTooltip(favorite, R.id.favorite_tooltip)
            accessibilityHelper.setTooltip(apply, R.id.apply_tooltip)
            accessibilityHelper.setTooltip(remove, R.id.remove_tooltip)
        }
    }

    /**
     * Long press starts or changes multi-selection, pre-click toggles items while multi-selecting
     * or closes on the selected font, and the click listener handles the back item and plain font
     * selection.
     */
    private fun setupCustomFontsList() {
        customFontsAdapter.apply {
            this.getSelectExtension().run {
                isSelectable = true
                allowDeselection = false
            }
            customFontsAdapter.onLongClickListener = { v, _, item, position ->
                handleCustomFontSelect(v, item, position)
            }
            customFontsAdapter.onPreClickListener = { v, _, item, position ->
                handleCustomFontClick(v, item, position)
            }
            customFontsAdapter.onClickListener = { v, _, item, position ->
                handleCustomFontsListClick(v, item, position)
            }
        }
    }

    /**
     * Long-press logic for custom fonts. With nothing selected and no multi-selection, or with one
     * other font selected outside multi-selection, the pressed font becomes the only selection and
     * multi-selection starts. Long-pressing the sole selected font while multi-selecting leaves
     * multi-selection. With one selected font in multi-selection another font is added, and with
     * several selected the pressed font is toggled. Non-font items are not consumed.
     */
    private fun handleCustomFontSelect(v: View?, item: IItem<*>, position: Int): Boolean {
        if (item !is FontItem) return false
        val selection = customFontsAdapter.getSelectExtension()
        if (selection.selectedItems.isEmpty() && !selection.multiSelect) {
            selectOnlyFont(selection, item.identifier)
        } else if (selection.selectedItems.size == 1) {
            if (selection.selectedItems.first().identifier == item.identifier) {
                if (selection.multiSelect) {
                    applySelection(selection, setOf(item.identifier))
                } else {
                    selectOnlyFont(selection, item.identifier)
                }
            } else if (!selection.multiSelect) {
                selectOnlyFont(selection, item.identifier)
            } else {
                selection.select(position)
            }
        } else if (selection.multiSelect) {
            if (item.isSelected) {
                selection.deselect(position)
            } else {
                selection.select(position)
            }
        }
        return true
    }

    /**
     * Click handler for the custom fonts list: the back item either leaves multi-selection or
     * returns to the root list, and a font item becomes the component's font. Always returns
     * false, so it never consumes the click.
     */
    private fun handleCustomFontsListClick(v: View?, item: IItem<*>, position: Int): Boolean {
        when (item) {
            is TintedIconItem -> {
                // Leave the multi selection or go back to the fonts list
                val selection = customFontsAdapter.getSelectExtension()
                if (selection.multiSelect) {
                    applySelection(selection, selection.selectedItems.map { it.identifier }.toSet())
                } else {
                    showFontsPack(0)
                }
            }
            is FontItem -> {
                selectFont(item.miniature.id)
            }
        }
        return false
    }

    /**
     * Builds the font items for a pack id, passing the editor's font id list as a filter only when
     * the component has font restrictions and an empty list otherwise. Building the root list
     * restores its scroll position, while any other list first saves it. Each item is given the
     * component's current text.
     */
    private fun buildFontItems(packId: Int): List<IItem<out RecyclerView.ViewHolder>> {
        val itemList = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        val fileFonts = if (currentComponent!!.hasFontRestrictions()) {
            AppCore.getEditorCore().getFontIds()
        } else {
            emptyList()
        }
        val fonts = when (packId) {
            // favorite fonts
            -17 -> {
                saveScrollPosition()
                AppCore.getEditorCore().getFontsByIds(fileFonts)
            }
            0 -> {
                restoreScrollPosition()
                AppCore.getEditorCore().getPackFontsFiltered(0, fileFonts)
            }
            else -> {
                saveScrollPosition()
                AppCore.getEditorCore().getPackFontsFiltered(packId, fileFonts)
            }
        }
        val text = currentComponent!!.getText()
        fonts.forEach { itemList.add(FontItem(it, text)) }
        // A free pack gets one trailing SizedSpacerItem after its fonts; tapping it starts the
        // pack download in handlePackItemClick.
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        // A free pack (its bundled fonts shown, the rest to download) gets one trailing
        // SizedSpacerItem. The span lookup in setupFontsRecycler stretches it across the row.
        if (pack != null && pack.isFree()) {
            itemList.add(SizedSpacerItem(packId))
        }
        return itemList
    }

    /**
     * Routes a tap in the main adapter by item type: back item to the root list, favorites item to
     * -17, custom fonts entry to the picker or list, pack item to its content, font item to
     * selectFont, and spacer to a download. Returns false, so it never consumes the click.
     */
    private fun handlePackItemClick(item: IItem<*>, position: Int): Boolean {
        when (item) {
            is TintedIconItem -> {
                // Back to the fonts list
                showFontsPack(0)
            }
            is IconItem -> {
                // Open favorites from all fonts
                showFontsPack(-17)
            }
            is ResourceAdapterItem -> {
                // With no custom fonts yet, the entry opens the file picker instead of an empty
                // list.
                val files = AppCore.getEditorCore().getPackFonts(FontPackIds.CUSTOM_FONTS_PACK_ID)
                if (files.isEmpty()) {
                    launchPickFontCoroutine()
                } else {
                    showCustomFontsList()
                }
            }
            is AddonAdapterItem -> {
                // Open the font pack content
                val packItem = item.pack
                // The pack item is marked selected before its content is opened.
                fontsAdapter.getSelectExtension().select(item, false)
                openPackContent(packItem)
            }
            is FontItem -> {
                // Selects font of the pack
                selectFont(item.miniature.id)
            }
            is SizedSpacerItem -> {
                // A second tap while the pack is already downloading starts nothing; progress is
                // shown only when the dialog manager reports that a download started.
                if (!PacksSystemDownloader.getInstance().isDownloading(currentPackId)) {
                    (activity as? BaseActivity)?.run {
                        if (getPackDialogManager().startDownload(PackDownloadRequest(currentPackId))) {
                            showProgress()
                        }
                    }
                }
                val part = currentComponent!!
                val idx = part.getFontId().toLong()
                // Moves the selection back to the current font, without firing events, so the
                // spacer does not stay selected.
                fontsAdapter.getSelectExtension().selectByIdentifier(idx, false, false)
            }
        }
        return false
    }

    /**
     * A single back item, used as the header of pack views, favorites and the custom fonts list.
     */
    private fun buildAddFontItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return mutableListOf(TintedIconItem(R.id.back_item, R.drawable.ic_back))
    }

    /**
     * Any font tap marks the viewed pack when that option is on; tapping the font that is already
     * selected closes the picker and consumes the tap.
     */
    private fun handleDownloadedFontClick(item: IItem<*>, position: Int): Boolean {
        val itemRemoved = when (item) {
            is FontItem -> {
                markViewedFontPacks()
                if (item.isSelected) {
                    onClose()
                    return true
                }
                false
            }
            else -> false
        }
        return itemRemoved
    }

    /**
     * The custom fonts entry is always present; the favorites entry appears only while at least
     * one font is a favorite.
     */
    private fun buildHeaderItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val result = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        result.add(ResourceAdapterItem(R.id.custom_fonts_item, R.drawable.ic_custom_fonts, R.string.custom_fonts))
        if (AppCore.getEditorCore().hasFavoriteFonts()) {
            result.add(IconItem(R.id.favorite, R.drawable.ic_favorite, R.string.favorites, R.drawable.favorite_item_background))
        }
        return result
    }
    
    /**
     * On API 28 and lower without storage permission the launcher requests media access; otherwise
     * it opens the picker directly.
     */
    private fun launchPickFontCoroutine() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !PermissionUtils.hasStoragePermission()) {
            pickFontLauncher.requestMedia()
        } else {
            pickFontLauncher.pickMedia()
        }
    }

    /**
     * Pre-click for custom fonts. In multi-selection, tapping the only selected font leaves the
     * mode, tapping another selected font deselects it, and tapping an unselected font selects it.
     * Outside multi-selection, a tap on an unselected font is not consumed so the click listener
     * selects it, and a tap on the selected font closes the picker.
     */
    private fun handleCustomFontClick(
        v: View?,
        item: IItem<*>,
        position: Int
    ): Boolean {
        var consumed = false
        val fontItem = item as? FontItem ?: return consumed
        val selection = customFontsAdapter.getSelectExtension()
        if (selection.multiSelect) {
            if (fontItem.isSelected) {
                if (selection.selectedItems.size == 1) {
                    applySelection(selection, setOf(fontItem.identifier))
                } else {
                    selection.deselect(position)
                }
            } else {
                selection.select(position)
            }
        } else {
            if (!fontItem.isSelected) return consumed
            onClose()
        }
        consumed = true
        return consumed
    }
    
    /**
     * Shows the root list (id 0) or one pack, then highlights the entry for the current font. On
     * the root list the highlighted item is the pack item of the font's pack, the custom fonts
     * entry for user fonts, or the font itself for default fonts; a pack that is not listed gives
     * -1 and nothing is selected. For example, a font from pack 12 selects the pack item whose
     * pack id is 12.
     */
    private fun showFontsPack(packId: Int) {
        // Reattaches the main adapter only when the custom fonts adapter was showing, so the same
        // adapter is not reset.
        if (binding.fontStories.adapter != fontsAdapter) {
            binding.fontStories.adapter = fontsAdapter
        }
        currentPackId = packId
        when (packId) {
            0 -> {
                headerItems.set(buildHeaderItems())
                packItems.set(buildPackItems())
            }
            else -> {
                headerItems.set(buildAddFontItems())
                packItems.clear()
            }
        }
        fontItems.set(buildFontItems(packId))
    
        val id = newState.fontId.toLong()
        val selectedId = if (packId == 0) {
            val selection = fontsAdapter.getSelectExtension()
            // Clears the previous selection first, because the root list holds pack items and
            // header items besides fonts.
            selection.deselectByItems(selection.selectedItems)
            // Find the pack of the current font
            AppCore.getEditorCore().getPackIdForFont(newState.fontId).let { fontPackId ->
                when {
                    // Identifier of the fonts pack item
                    fontPackId > 0 -> packItems.itemList.items.firstOrNull { it.pack.packId == fontPackId }?.identifier ?: -1L
        
                    // Fonts from the files
                    fontPackId == FontPackIds.CUSTOM_FONTS_PACK_ID -> {
                        headerItems.itemList.items.firstOrNull {
                            val textId = it.identifier.toInt()
                            textId == R.id.custom_fonts_item
                        }?.identifier ?: -1L
                    }
        
                    // Default fonts
                    else -> id
                }
            }
        } else id
    
        // Select the item with the selectedId
        fontsAdapter.getSelectExtension().selectByIdentifier(selectedId, false, false)
        // The favorite button shows whether the font with the selected identifier is a favorite,
        // and false when no font has that id.
        val font = AppCore.getEditorCore().getFontById(selectedId.toInt())
        setFavoriteSelected(font?.isFavorite ?: false)
    }
    
    /**
     * Leaves multi-selection: the given ids are deselected, single selection is restored on the
     * component's current font, and the normal toolbar buttons come back.
     */
    private fun applySelection(selection: SelectExtension<IItem<out RecyclerView.ViewHolder>>, ids: Set<Long>) {
        selection.deselectByIdentifiers(ids)
        selection.multiSelect = false
        val components = currentComponent!!
        val idx = components.getFontId().toLong()
        selection.select(customFontsAdapter.getPosition(idx))
        updateButtons(false)
    }

    /**
     * Unfavorites and deletes every selected custom font, then clears the selection. If the
     * component used one of them, it falls back to the default font; if no custom fonts remain,
     * the root list is shown.
     */
    private fun removeSelectedFonts() {
        val selection = customFontsAdapter.getSelectExtension()
        selection.multiSelect = false
        selection.selectedItems.forEach {
            val fontId = it.identifier.toInt()
            AppCore.getEditorCore().getFontById(fontId).removeFromFavorite()
            AppCore.getEditorCore().deleteFont(fontId)
        }
        selection.deselect()
        currentComponent?.let { item ->
            if (AppCore.getEditorCore().getFontById(item.getFontId()) == null) {
                // There is no such custom font anymore
                selectFont(AppCore.getEditorCore().getDefaultFont().id)
            }
        }
        if (!AppCore.getEditorCore().hasCustomFonts()) {
            // The last custom font was deleted, move to fonts list
            showFontsPack(0)
        }
    }

    /**
     * Confirmation dialog for removing the selected custom fonts. The positive button deletes them
     * and restores the buttons, and every dismissal leaves multi-selection through
     * onDialogDismissed.
     */
    private fun showFontDownloadDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.remove_fonts_title)
            .setMessageId(R.string.remove_fonts_message)
            .setPositiveTextId(R.string.remove)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setOnDismissListener(this::onDialogDismissed)
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    removeSelectedFonts()
                    updateButtons(false)
                }
            })
            .show(requireActivity())
    }

    /**
     * A pack that is purchased and available in the store opens directly in the grid. Any other
     * pack opens the host's pack content dialog, whose callback tracks that dialog so a finished
     * download can close it.
     */
    private fun openPackContent(item: PackItem<*>) {
        val packId = item.packId
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        when {
            packManager.isPurchasedPack(packId) && packManager.isPackAvailableInStore(packId) -> {
                packManager.notifyIdsUpdated(packId)
                showFontsPack(packId)
            }
            else -> (activity as? BaseActivity)?.run {
                getPackDialogManager()?.showPackContent(
                    PackDownloadRequest(item, 2), 0,
                    object : BasePackManager.PackContentCallbackAdapter() {
                        override fun onDialogShown(packDownloadListFragment: PackContentDialog) {
                            waitingForDownload = true
                            packContentDialog = packDownloadListFragment
                        }
                        override fun onDialogDismissed(packDownloadListFragment: PackContentDialog) {
                            waitingForDownload = false
                            packContentDialog = null
                        }
                    }
                )
            }
        }
    }

    /**
     * Leaves multi-selection whenever the removal dialog closes, whether or not fonts were
     * removed.
     */
    private fun onDialogDismissed(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface?) {
        val selection = customFontsAdapter.getSelectExtension()
        applySelection(selection, selection.selectedItems.map { it.identifier }.toSet())
    }

    /**
     * Swaps in the custom fonts adapter, fills it with the back item and the custom fonts, and
     * selects the component's current font without firing events.
     */
    private fun showCustomFontsList() {
        binding.fontStories.adapter = customFontsAdapter
        currentPackId = FontPackIds.CUSTOM_FONTS_PACK_ID
        addFontItems.set(buildAddFontItems())
        customFontItems.set(buildFontItems(currentPackId))
        val components = currentComponent!!
        val idx = components.getFontId()
        // Select the current font
        customFontsAdapter.getSelectExtension().selectByIdentifier(idx.toLong(), false, false)
        val font = AppCore.getEditorCore().getFontById(idx)
        setFavoriteSelected(font?.isFavorite ?: false)
    }

    /**
     * Starts multi-selection: the current font's item is deselected, multi-selection is enabled,
     * the given font is selected, and the remove button replaces the normal buttons.
     */
    private fun selectOnlyFont(selection: SelectExtension<IItem<out RecyclerView.ViewHolder>>, id: Long) {
        val components = currentComponent!!
        val idx = components.getFontId().toLong()
        selection.deselect(customFontsAdapter.getPosition(idx))
        selection.multiSelect = true
        selection.select(customFontsAdapter.getPosition(id))
        updateButtons(true)
    }

    /** Rebuilds the font pack list, as purchases and downloads change what it shows. */
    fun refreshPacks() {
        packItems.set(buildPackItems())
    }

    /**
     * The list holds at most three not-installed font packs, ordered by ListUtils.sortPacks using
     * the dependent ids, followed by every installed font pack in the pack manager's order. For
     * example, five packs with two installed give three sorted not-installed items, then the two
     * installed ones.
     */
    private fun buildPackItems(): List<AddonAdapterItem> {
        val manager = AppCore.getPackManager<PackItem<*>, Any>()
        val availableFontsPacks = manager.getPacksOfType(8)
        val downloadedFontsPacks = availableFontsPacks.filter { it.isInstalled() }
        val notDownloadedFontsPacks = availableFontsPacks.filterNot { it.isInstalled() }
        val otherPacks = ListUtils.sortPacks(
            notDownloadedFontsPacks,
            manager.getDependentIds(8)
        )
        val packItems = mutableListOf<AddonAdapterItem>()
        packItems.addAll(otherPacks.take(3).map { AddonAdapterItem(it) })
        if (downloadedFontsPacks.isNotEmpty()) {
            packItems.addAll(
                availableFontsPacks
                    .asSequence()
                    .filter { it.isInstalled() }
                    .map { AddonAdapterItem(it) }
            )
        }
        return packItems
    }

    /**
     * On first creation the text is moved for the panel once the view is laid out, if requested;
     * after recreation the saved snapshots are restored instead. The setup calls then wire the
     * lists, and the component is bound in a view lifecycle coroutine.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            // A missing argument reads as false here, although newInstance defaults it to true.
            val moveTextUp = arguments?.get(ARG_MOVE_TEXT_ON_LAYOUT_CHANGE) as? Boolean ?: false
            if (moveTextUp) {
                // Runs now if layout is complete; otherwise a one-shot layout listener waits for
                // the first layout pass, then removes itself.
                if (view.isLaidOut && !view.isLayoutRequested) {
                    adjustTextOptions(getComponent(), false)
                } else {
                    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int) {
                            v.removeOnLayoutChangeListener(this)
                            this@TextFontsListFragment.adjustTextOptions(getComponent(), false)
                        }
                    })
                }
            }
        } else {
            stateRestored = true
            oldState.copy(savedInstanceState.getParcelable<TextCookie>("OLD_STATE_KEY"))
            newState.copy(savedInstanceState.getParcelable<TextCookie>("NEW_STATE_KEY"))
        }

        setClickListeners()
        setupPacksList()
        setupCustomFontsList()
        setupFontsRecycler()
        updateLayoutOffsets()
        setTooltips()
        // Registration is paired with the unregister in onDestroyView, so download events arrive
        // only while the view exists.
        EventBus.getDefault().register(this)
        binding.highlightView.isVisible = HighlightManager2.isHighlightVisible(8)

        viewLifecycleOwner.lifecycleScope.launch {
            resumeNewComponentSelected()
        }
    }

    /**
     * Each host interface is stored only if the Context implements it; the history types are cast
     * unchecked to BaseHistoryItem.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentHost) {
            activityCallback = context
        }
        if (context is CookieProvider) {
            fragmentCallback = context
        }
        if (context is OnFontSelectedListener) {
            editorCallback = context
        }
        if (context is HistoryProvider<*>) {
            @Suppress("UNCHECKED_CAST")
            historyCallback = context as HistoryProvider<BaseHistoryItem>
        }
        if (context is HistoryStack.HistoryItemListener<*>) {
            @Suppress("UNCHECKED_CAST")
            historyListener = context as HistoryStack.HistoryItemListener<BaseHistoryItem>
        }
    }

    /**
     * Stops download events, clears the panel offsets and hands the component back movable with
     * its original preset listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        layoutListener?.setOffsets(0, 0)
        layoutListener = null
        editorCallback = null
        currentComponent?.let {
            it.setMovable(true)
            it.setTextPresetListener(textListener)
        }
    }

    /**
     * Only the two cookies are saved; the selected pack and scroll position are not.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    /**
     * Dispatches the toolbar buttons; the favorite button requires a bound component.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.download_fonts -> openAddonsForFonts()
            R.id.custom_font -> launchPickFontCoroutine()
            R.id.favorite -> toggleFavorite(currentComponent!!.getFontId())
            R.id.apply -> onClose()
            R.id.remove -> showFontDownloadDialog()
        }
    }

    /**
     * Preset callback from the component; only the scale is recorded in newState.
     */
    override fun onScaleChanged(scale: Float, previousScale: Float) {
        newState.setScaleFactor(scale)
    }

    /**
     * Closing goes to a parent fragment that is a CloseListener first, and otherwise to the
     * activity if it is one.
     */
    override fun onClose() {
        currentComponent?.finishEditing()
        if (!dismissToParentFragment()) {
            (activity as? CloseListener)?.onClose()
        }
    }

    /**
     * Returns true only on the root list, after finishing editing. In the custom fonts list, back
     * leaves multi-selection or returns to the root list; in any pack view it returns to the root
     * list. Both cases return false.
     */
    override fun onBackPressed(): Boolean {
        if (currentPackId == FontPackIds.CUSTOM_FONTS_PACK_ID) {
            val selection = customFontsAdapter.getSelectExtension()
            if (selection.multiSelect) {
                applySelection(selection, selection.selectedItems.map { it.identifier }.toSet())
            } else {
                showFontsPack(0)
            }
            return false
        }
        if (currentPackId == 0) {
            currentComponent?.finishEditing()
            return true
        }
        showFontsPack(0)
        return false
    }

    fun noop() {
    }

    /**
     * When no pack items are listed, as in pack views, only types 3 and 4 reach the host.
     * Otherwise events for packs that updatePackType rejects for content type 8 are ignored, and
     * types 2, 3 and 4 go to the update, completion and host refresh handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        val packId = event.packId
        if (packItems.itemList.items.isEmpty()) {
            when (event.type) {
                3 -> notifyHostFontsChanged()
                4 -> notifyHostFontsChanged()
            }
            return
        }
        if (!AppCore.getPackManager<PackItem<*>, Any>().updatePackType(packId, 8)) {
            return
        }
        when (event.type) {
            2 -> onPackDownloadUpdated(event)
            3 -> onPackDownloaded(event)
            4 -> notifyHostFontsChanged()
        }
    }

    /**
     * Rebuilds the grid only if the event concerns the pack currently shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFullAddonEvent(event: DownloadFullAddonEvent) {
        if (currentPackId != event.packId) {
            return
        }
        showFontsPack(event.packId)
    }

    /**
     * A pack that is not in the list is inserted before the first installed pack, or at the end,
     * but only if its content type is 8. A listed pack has its item refreshed with the event as
     * payload, at its global position in the combined adapter.
     */
    private fun onPackDownloadUpdated(event: DownloadEvent) {
        val packId = event.packId
        val position = packItems.findPosition {
            it.pack.packId == packId
        }
        if (position == RecyclerView.NO_POSITION) {
            val newPackItem = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
            if (newPackItem.getContentType() != 8) {
                return
            }
            // new packs are placed before the installed ones
            val index = packItems.itemList.items
                .indexOfFirst { it.pack.isInstalled }
                .let { if (it == -1) packItems.adapterItemCount else it }
            packItems.add(index, AddonAdapterItem(newPackItem))
            return
        }
        fontsAdapter.notifyAdapterItemChanged(packItems.getGlobalPosition(position), event)
    }

    /**
     * Refreshes the pack's item first. If a pack content dialog was waiting, it is closed and the
     * pack opens once installed as a font pack; otherwise a purchased pack rebuilds the pack list.
     * The host is told in every case.
     */
    private fun onPackDownloaded(event: DownloadEvent) {
        onPackDownloadUpdated(event)
        val packId = event.packId
        when {
            waitingForDownload -> {
                packContentDialog?.dismiss()
                packContentDialog = null
                waitingForDownload = false
                val newPackItem = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
                if (newPackItem.isInstalled() && newPackItem.getContentType() == 8) {
                    showFontsPack(packId)
                }
            }
            AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(packId) -> {
                packItems.set(buildPackItems())
            }
        }
        notifyHostFontsChanged()
    }

    /**
     * True only when a parent fragment exists, is a CloseListener, and has been told to close.
     */
    private fun dismissToParentFragment(): Boolean {
        parentFragment?.let {
            return if (it is CloseListener) {
                it.onClose()
                true
            } else {
                false
            }
        }
    
        return false
    }
    
    /**
     * Toggles the font's favorite flag, updates the button and shows a toast. The root header is
     * rebuilt when the favorites entry may appear or disappear, the favorites view is rebuilt to
     * add or drop the font, and removing the last favorite while viewing favorites returns to the
     * root list. Unknown ids are ignored.
     */
    private fun toggleFavorite(id: Int) {
        AppCore.getEditorCore().getFontById(id)?.let { font ->
            if (!font.isFavorite) {
                font.addToFavorite()
                if (AppCore.getEditorCore().hasFavoriteFonts() && currentPackId == 0) {
                    headerItems.set(buildHeaderItems())
                } else if (currentPackId == -17) {
                    showFontsPack(currentPackId)
                }
                setFavoriteSelected(true)
                AppToast.show(binding.showFrontPackControl, R.string.font_added_to_favorites, duration = AppToast.Duration.SHORT)
            } else {
                font.removeFromFavorite()
                setFavoriteSelected(false)
                AppToast.show(binding.showFrontPackControl, R.string.font_removed_from_favorites, duration = AppToast.Duration.SHORT)
                if (!AppCore.getEditorCore().hasFavoriteFonts()) {
                    if (currentPackId == -17) {
                        showFontsPack(0)
                    } else if (currentPackId == 0) {
                        headerItems.set(buildHeaderItems())
                    }
                } else if (currentPackId == -17) {
                    showFontsPack(currentPackId)
                }
            }
        }
    }

    fun getComponent() = currentComponent

    /**
     * Unknown ids are ignored. The history item is taken before the font changes and again after,
     * so one undo step covers the component font, the listener call, the preference and newState.
     */
    private fun selectFont(fontId: Int) {
        val font = AppCore.getEditorCore().getFontById(fontId) ?: return
        pushCommonHistoryItem()
        currentComponent?.setFont(font.getTypeface(), fontId)
        editorCallback?.onFontSelected(fontId)
        setFavoriteSelected(font.isFavorite)
        AppCore.getPreferences().putString(TEXT_EDITOR_FONT_ID, fontId.toString())
        newState.fontId = fontId
        applyCommonHistoryItem()
    }

    /**
     * Selection mode hides the normal buttons while keeping their space and shows the remove
     * button; leaving it shows the highlight again only if it is still marked visible.
     */
    private fun updateButtons(selectionMode: Boolean) {
        binding.apply {
            downloadFonts.isInvisible = selectionMode
            highlightView.isVisible = !selectionMode && HighlightManager2.isHighlightVisible(8)
            customFont.isInvisible = selectionMode
            favorite.isInvisible = selectionMode
            apply.isInvisible = selectionMode
            remove.isVisible = selectionMode
        }
    }

    /**
     * Lets a BaseActivity host refresh its pack state after downloads change.
     */
    private fun notifyHostFontsChanged() {
        (activity as? BaseActivity)?.refreshPacksState()
    }

    /**
     * Reports the panel size to layoutListener: in landscape the container width goes in the first
     * value with 0 second, in portrait 0 first and the container height second. Waits for layout
     * with a one-shot listener when sizes are not ready yet.
     */
    private fun updateLayoutOffsets() {
        val view = requireView()
        if (view.isLaidOut && !view.isLayoutRequested) {
            val size = if (AppCore.isLandscape()) binding.fontConstr.width else binding.fontConstr.height
            layoutListener?.setOffsets(if (AppCore.isLandscape()) size else 0, if (AppCore.isLandscape()) 0 else size)
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int) {
                    v.removeOnLayoutChangeListener(this)
                    val size = if (AppCore.isLandscape()) binding.fontConstr.width else binding.fontConstr.height
                    layoutListener?.setOffsets(if (AppCore.isLandscape()) size else 0, if (AppCore.isLandscape()) 0 else size)
                }
            })
        }
    }

    /**
     * Takes a persistable permission for each URI and looks the font up on the IO dispatcher; URIs
     * with no matching font are dropped, and only the last font found is selected.
     */
    private suspend fun onAddCustomFontResult(result: List<Uri>) {
        val customFonts = result.mapNotNull { uri ->
            FileIOTools.takePersistableUriPermission(requireContext(), uri)
            withContext(Dispatchers.IO) { AppCore.getEditorCore().findFontByUri(uri) }
        }
        customFonts.lastOrNull()?.let { customFont -> selectAddedFont(customFont) }
    }

    /**
     * Accepts only paths ending in .ttf or .otf that exist as files, looked up by absolute path on
     * the IO dispatcher; as above, only the last font found is selected.
     */
    private suspend fun onAddCustomFontResultPreOreo(result: List<Uri>) {
        val customFonts = result.mapNotNull { uri ->
            val path = FileIOTools.getRealPath(uri)
            if (path != null && (path.endsWith(".ttf") || path.endsWith(".otf"))) {
                val file = File(path)
                withContext(Dispatchers.IO) {
                    if (file.exists()) AppCore.getEditorCore().findFontByName(file.absolutePath) else null
                }
            } else null
        }
        customFonts.lastOrNull()?.let { customFont ->
            selectAddedFont(customFont)
        }
    }

    /**
     * A component whose font is locked keeps its font and the list is not switched; otherwise the
     * added font is applied and the custom fonts list opens.
     */
    private fun selectAddedFont(customFont: CustomFont) {
        currentComponent?.let {
            if (!it.isFontLocked()) {
                selectFont(customFont.id)
                showCustomFontsList()
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with all four options stored in its arguments; text moving on
         * layout change is on by default.
         */
        fun newInstance(
            packId: Int = 0,
            moveTextUpOnLayoutChange: Boolean = true,
            showOnlyFontPacksInAddons: Boolean = false,
            markViewedFontPacksAsChecked: Boolean = false
        ): TextFontsListFragment {
            return TextFontsListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PACK_ID, packId)
                    putBoolean(ARG_MOVE_TEXT_ON_LAYOUT_CHANGE, moveTextUpOnLayoutChange)
                    putBoolean(ARG_SHOW_ONLY_FONTS_PACKS_IN_ADD_ONS, showOnlyFontPacksInAddons)
                    putBoolean(ARG_MARK_VIEWED_FONT_PACKS_AS_CHECKED, markViewedFontPacksAsChecked)
                }
            }
        }
    }
}
