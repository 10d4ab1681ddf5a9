/*
 * Shows a grid of stickers for one pack id, or for the custom (-101), favorite (-100) or
 * all-stickers (-99) collections, as a dialog-styled fragment. onCreate reads the arguments and
 * looks up the pack, then onViewCreated wires the toolbar, the item handlers, the grid and, for
 * packs where StickersStore.isStickerEnabled holds, a horizontal language row. fastAdapter joins
 * stickersAdapter and packsAdapter, so the sticker miniatures come first and the single full-row
 * SizedSpacerItem added for free packs follows them. Tapping that spacer starts a download through
 * packDownloader, which onResume attaches, and onDownloadEventFinished reloads the grid. On the
 * -101 collection, taps and long presses drive selectItem and clearSelection, which feed the
 * options menu and the deletion dialog.
 */
package com.ixlevia.telmelix.visual.fragments

import com.mikepenz.fastadapter.FastAdapter
import org.greenrobot.eventbus.EventBus
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import app.adapters.MiniatureGridItem
import app.adapters.SizedSpacerItem
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.FavoriteStickers
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import app.decoration.GridSpacingDecoration
import app.decoration.SpacingItemDecoration
import ui.geometry.DownloadFinishedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.packs.BasePackManager
import app.pager.LanguageIconAdapter
import java.util.Locale

/**
 * Implements MiniatureClickListener for taps in the language row and View.OnKeyListener so the
 * back key can end a selection before it leaves the screen.
 */
class StickersFragment : DialogFragment(), MiniatureClickListener, View.OnKeyListener {

    /**
     * Stays null until the first onResume, and the spacer handler dereferences it with !!.
     */
    private var packDownloader: BasePackManager? = null
    private var stickerPack: PackItem<*>? = null
    /**
     * Defaults to 0 when no argument was given; negative values select the special collections in
     * loadStickerItems.
     */
    private var packId: Int = 0
    private lateinit var gridLayoutManager: GridLayoutManager

    private var stickersEmptyListener: StickersFragmentListener? = null

    /**
     * Holds the sticker miniatures rebuilt by loadStickerItems, and it is the first adapter inside
     * fastAdapter.
     */
    private val stickersAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    /**
     * Holds at most the one SizedSpacerItem set by setupSpanSizeLookup, so it always sits after
     * every sticker in fastAdapter.
     */
    private val packsAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()

    private val fastAdapter = FastAdapter.with(listOf(stickersAdapter, packsAdapter))
    private val progressDialog = ProgressDialogFragment()

    private var showCreateButton: Boolean = false
    private var isRecentPack: Boolean = false
    /**
     * Called from the item handler in setupSelection for each MiniatureGridItem, after the spacer
     * check.
     */
    private var itemClickListener: ((View, IAdapter<IItem<out RecyclerView.ViewHolder>>, IItem<out RecyclerView.ViewHolder>, Int) -> Boolean)? = null

    fun setItemClickListener(listener: ((View, IAdapter<IItem<out RecyclerView.ViewHolder>>, IItem<out RecyclerView.ViewHolder>, Int) -> Boolean)?) {
        itemClickListener = listener
    }

    /**
     * Implemented by the host context, which onAttach detects; removeSelectedStickers calls it
     * once the custom collection becomes empty.
     */
    interface StickersFragmentListener {
        fun onStickersEmpty()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is only set when the host implements the interface, so it stays null
        // otherwise.
        if (context is StickersFragmentListener) {
            stickersEmptyListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style must be set here, before the dialog is created, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, AppCore.getThemeId())
        // Arguments come from newInstance, so they survive recreation; a missing pack id becomes 0
        // and a missing flag becomes true.
        packId = arguments?.get(ARG_PACK_ID) as? Int ?: 0
        showCreateButton = arguments?.get(ARG_SHOW_CREATE_BUTTON) as? Boolean ?: true
        // Only the -101 collection allows selection, the create action and deletion.
        isRecentPack = packId == -101
        stickerPack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.stickers_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_stickers, container, false)
            .apply {
                // An OnKeyListener only receives key events while its view holds focus, so the
                // root view is made focusable in touch mode and takes focus.
                isFocusableInTouchMode = true
                requestFocus()
                setOnKeyListener(this@StickersFragment)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the r(this) call in onDestroyView, so that onDownloadEventFinished is bound
        // only while the view exists.
        EventBus.getDefault().register(this)

        setupToolbar()
        // Fills stickersAdapter before the recycler is given fastAdapter in the next step.
        setupSelection()
        setupStickersRecycler(view)
        stickerPack?.let {
            // Only free packs get the full-row spacer item and its span rule.
            if (it.isFree) setupSpanSizeLookup()
        }
        if (StickersStore.isStickerEnabled(packId)) {
            setupPacksRecycler(view)
        }
    }

    private fun setupPacksRecycler(view: View) {
        // Selecting a language calls back into onMiniatureClick through this fragment.
        val packsAdapter2 = LanguageIconAdapter(context, stickerPack)
        packsAdapter2.setClickListener(this)
        val defaultOffset = resources.getDimensionPixelSize(R.dimen.item_spacing)
        val packsRecycler = view.findViewById<RecyclerView>(R.id.languages_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@StickersFragment.context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(SpacingItemDecoration(defaultOffset, 0))
            adapter = packsAdapter2
            scrollToPosition(packsAdapter2.selectedPosition)
        }
        // Overrides the row height from the layout with AppCore.getDimenSmall.
        packsRecycler.layoutParams.height = AppCore.getDimenSmall()
    }

    private fun setupStickersRecycler(view: View) {
        val spacingPx = resources.getDimensionPixelSize(R.dimen.item_spacing)
        val columns = resources.getInteger(R.integer.grid_columns)
        val recycler = view.findViewById<RecyclerView>(R.id.stickers_recycler_view)
        gridLayoutManager = GridLayoutManager(context, columns)
        recycler.layoutManager = gridLayoutManager
        recycler.addItemDecoration(GridSpacingDecoration(spacingPx))
        recycler.adapter = fastAdapter

        // -1 means the activity passed no sticker id to restore, so the grid stays at the top;
        // otherwise the id is turned into a position through fastAdapter.e0.
        val lastScrollId = requireActivity().intent.getIntExtra("KEY_LAST_STICKER_ID", -1)
        if (lastScrollId > -1) {
            recycler.scrollToPosition(fastAdapter.getPosition(lastScrollId.toLong()))
        }
    }

    private fun setupSelection() {
        stickersAdapter.set(loadStickerItems())
        val adapterHelper = fastAdapter.getSelectExtension()
        adapterHelper.isSelectable = true
        adapterHelper.multiSelect = false
        // Returns true only for a MiniatureGridItem tapped in the -101 collection; any other tap
        // returns false.
        val onClickListener = { _: View?, _: IAdapter<IItem<out RecyclerView.ViewHolder>>,
                                 item: IItem<out RecyclerView.ViewHolder>, _: Int ->
            var isSelected = false
            if (item is MiniatureGridItem && packId == -101) {
                // With v() empty and u() false, the tap goes to selectItem; with exactly one entry
                // in v(), it goes to clearSelection when u() is true and to selectItem otherwise.
                if (adapterHelper.selectedItems.isEmpty() && !adapterHelper.multiSelect) {
                    selectItem(adapterHelper, item.identifier)
                } else if (adapterHelper.selectedItems.size == 1) {
                    if (adapterHelper.multiSelect) clearSelection(adapterHelper)
                    else selectItem(adapterHelper, item.identifier)
                } else {
                    // With two or more entries in v(), the tap only calls D with the item's
                    // position, and only when u() is true.
                    if (adapterHelper.multiSelect) adapterHelper.select(fastAdapter.getPosition(item.identifier))
                }
                isSelected = true
            }
            isSelected
        }

        val onLongClickListener = { _: View?, _: IAdapter<IItem<out RecyclerView.ViewHolder>>,
                                    item: IItem<out RecyclerView.ViewHolder>, _: Int ->
            var isSelected = false
            if (item is MiniatureGridItem && packId == -101) {
                // Long presses act only when u() is true. For an item whose g() is true,
                // clearSelection runs if it is the sole entry in v(), and p is called otherwise;
                // items whose g() is false are passed to D.
                if (adapterHelper.multiSelect) {
                    isSelected = true
                    if (item.isSelected) {
                        if (adapterHelper.selectedItems.size == 1) clearSelection(adapterHelper)
                        else adapterHelper.deselect(fastAdapter.getPosition(item.identifier))
                    } else {
                        adapterHelper.select(fastAdapter.getPosition(item.identifier))
                    }
                }
            }
            isSelected
        }

        val onTouchListener = {
                view: View?,
                adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
                item: IItem<out RecyclerView.ViewHolder>, position: Int ->
            if (item is SizedSpacerItem) {
                // For the spacer, the pack's id is checked against PacksSystemDownloader so that a
                // second tap during a download does nothing.
                fastAdapter.getSelectExtension().deselect(item)
                if (!PacksSystemDownloader.getInstance().isDownloading(packId)) {
                    // Paid packs skip the download and go straight to onDownloadEventFinished with
                    // a built event, which reloads the grid and clears the spacer span rule.
                    if (stickerPack!!.isFree) {
                        if (packDownloader!!.startDownload(PackDownloadRequest(packId))) {
                            // The progress dialog is shown only when startDownload reports that a
                            // download began; onDownloadEventFinished dismisses it.
                            progressDialog.show(activity)
                        }
                    } else onDownloadEventFinished(DownloadFinishedEvent(packId))
                }
            } else if (item is MiniatureGridItem) {
                // Copied into a local so that the nullable property is read only once before it is
                // invoked.
                val listener = itemClickListener
                listener?.invoke(view!!, adapter, item, position)
            }
            false
        }

        fastAdapter.onClickListener = onClickListener
        fastAdapter.onLongClickListener = onLongClickListener
        fastAdapter.onPreClickListener = onTouchListener
    }

    private fun setupToolbar() {
        ((activity as? AppCompatActivity)?.let {
            // Runs only when the host is an AppCompatActivity; the toolbar then gets the
            // back-arrow drawable and, for a pack, its formatted name (a collection, which is no
            // pack, keeps the screen's title), and onOptionsItemSelected handles the home press.
            it.setSupportActionBar(it.findViewById<Toolbar>(R.id.toolbar))
            it.supportActionBar
        })?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)?.let {
                setTitle(PackNameFormatter.format(it.name))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEventFinished(event: DownloadFinishedEvent) {
        if (event.packId == packId) {
            // Replaces the full-row span rule, so every cell in the reloaded grid takes one span.
            gridLayoutManager.spanSizeLookup = SingleSpanLookup()
            stickersAdapter.set(loadStickerItems())
            packsAdapter.clear()
            // Uses dismissAllowingStateLoss so the dismissal does not throw if the event arrives
            // after the activity has saved its state.
            progressDialog.dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()
        if (requireActivity() !is TagPackagesActivity) {
            if (AppCore.isLandscape()) {
                ActivityHelper.showAds(requireActivity())
            } else {
                ActivityHelper.showBanner(requireActivity(), view, R.id.banner_layout)
            }
        }
        // Reattached on every resume because the spacer handler relies on it for downloads.
        packDownloader = BasePackManager.attach(activity)
    }

    override fun onPause() {
        // Mirrors onResume: a TagPackagesActivity host gets no ad changes, a landscape host gets
        // the fallback ads and a portrait host gets the fallback banner.
        if (requireActivity() !is TagPackagesActivity) {
            if (AppCore.isLandscape()) {
                ActivityHelper.showFallbackAds(requireActivity())
            } else {
                ActivityHelper.showFallbackBanner(requireActivity(), view, R.id.banner_layout)
            }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Detaches fastAdapter, a field that outlives the view, from the destroyed view's
        // RecyclerView.
        view?.findViewById<RecyclerView>(R.id.stickers_recycler_view)?.adapter = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Re-evaluated each time selectItem, clearSelection or removeSelectedStickers invalidates
        // the menu.
        val isSelectionMode = fastAdapter.getSelectExtension().multiSelect
        menu.findItem(R.id.hidden_action)?.isVisible = false
        // The create action appears only on the -101 collection, only while u() is false, and only
        // when the caller allowed it; on -101, remove_selected is shown exactly when
        // recent_pack_action is hidden.
        menu.findItem(R.id.create_sticker)?.isVisible = isRecentPack && !isSelectionMode && showCreateButton
        menu.findItem(R.id.recent_pack_action)?.isVisible = isRecentPack && !isSelectionMode
        menu.findItem(R.id.remove_selected)?.isVisible = isRecentPack && isSelectionMode
        menu.findItem(R.id.other_hidden_action)?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.remove_selected -> {
                showDeleteConfirmation()
                return true
            }
            item.itemId == android.R.id.home -> {
                activity?.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removal runs only from the positive button, while the dismiss listener clears the selection
     * whichever button closed the dialog.
     */
    private fun showDeleteConfirmation() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.remove_stickers_title)
            .setMessageId(R.string.remove_stickers_message)
            .setPositiveTextId(R.string.remove_stickers_confirm)
            .setNegativeTextId(R.string.remove_stickers_cancel)
            .build()
            .setOnDismissListener({ onDeleteDialogDismissed(it) })
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    removeSelectedStickers()
                }
            })
            .show(requireActivity())
    }

    private fun removeSelectedStickers() {
        val adapterHelper = fastAdapter.getSelectExtension()
        for (item in adapterHelper.selectedItems) {
            // Each item id from v() is narrowed to an Int and used as a custom sticker id.
            StickersStore.getInstance().deleteCustomSticker(item.identifier.toInt())
        }
        if (StickersStore.getInstance().customCliparts.isEmpty()) {
            // onStickersEmpty returns Unit, so the elvis branch runs only when no listener is
            // attached; in that case the activity handles back instead.
            stickersEmptyListener?.onStickersEmpty() ?: run { activity?.onBackPressed() }
        } else {
            // While custom stickers remain, the grid is rebuilt and the menu is refreshed.
            stickersAdapter.set(loadStickerItems())
            activity?.invalidateOptionsMenu()
        }
    }

    private fun onDeleteDialogDismissed(dialog: DialogInterface) {
        clearSelection(fastAdapter.getSelectExtension())
    }

    private fun setupSpanSizeLookup() {
        // The download item spans the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, with a span count of 3 and 7 stickers, positions 0 to 6 take one
                // cell each and the spacer at position 7 takes all 3 cells of its own row.
                return if (fastAdapter.getItem(position) is SizedSpacerItem) {
                    gridLayoutManager.spanCount
                } else 1
            }
        }
        // Calling this again, as onMiniatureClick does, hands packsAdapter a one-item list once
        // more.
        packsAdapter.set(listOf(SizedSpacerItem(packId)))
    }

    private fun loadStickerItems(): List<MiniatureGridItem> {
        // Negative ids are special collections rather than real packs
        val clipArts = when (packId) {
            -101 -> StickersStore.getInstance().customCliparts
            -100 -> FavoriteStickers.getInstance().getFavorites()
            -99 -> StickersStore.getInstance().allStickers
            else -> {
                // Language-enabled packs load the clipart set for the current sticker language;
                // other packs load by id alone.
                if (StickersStore.isStickerEnabled(packId)) {
                    StickersStore.getInstance().getClipartsForPackByPath(packId, getStickerLanguage())
                } else StickersStore.getInstance().getClipartsForPack(packId)
            }
        }
        return clipArts.map(::MiniatureGridItem)
    }

    // region Keyboard related stuff
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on the key-up of back; the key-down returns false. A back press while u() is
        // true only clears the selection, and a second press leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val adapterHelper = fastAdapter.getSelectExtension()
            if (adapterHelper.multiSelect) {
                clearSelection(adapterHelper)
            } else activity?.onBackPressed()
            return true
        }
        return false
    }
    // endregion

    override fun onMiniatureClick(
        adapter: RecyclerView.Adapter<*>?,
        view: View,
        position: Int,
        itemId: Long
    ): Boolean {
        // Clicks from any adapter other than LanguageIconAdapter return false.
        if (adapter is LanguageIconAdapter) {
            adapter.setSelectedPosition(position)
            val newLanguage = view.getTag(R.id.language_tag) as String
            // The grid reloads only when the tapped language differs from the stored STICKER_LANG2
            // value, so tapping the current language just moves the highlight.
            if (newLanguage != AppCore.getPreferences().getString("STICKER_LANG2")) {
                AppCore.getPreferences().putString("STICKER_LANG2", newLanguage)
                stickersAdapter.set(loadStickerItems())
                // Restores the full-row span rule and the spacer, which onDownloadEventFinished
                // may have replaced with SingleSpanLookup.
                if (stickerPack!!.isFree) setupSpanSizeLookup()
            }
            return true
        }
        return false
    }

    private class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    private fun clearSelection(adapterHelper: SelectExtension<IItem<out RecyclerView.ViewHolder>>) {
        // Passes the current v() to t, calls I(false), then refreshes the menu; requireActivity
        // throws when detached, hence the isAdded guard.
        adapterHelper.deselectByItems(adapterHelper.selectedItems)
        adapterHelper.multiSelect = false
        if (isAdded) requireActivity().invalidateOptionsMenu()
    }

    private fun selectItem(
        adapterHelper: SelectExtension<IItem<out RecyclerView.ViewHolder>>,
        itemId: Long
    ) {
        // Calls I(true) before D and invalidates the menu, which then shows the remove action
        // instead of the create and recent actions.
        adapterHelper.multiSelect = true
        adapterHelper.select(fastAdapter.getPosition(itemId))
        requireActivity().invalidateOptionsMenu()
    }

    private fun getStickerLanguage(): String {
        val languages = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId).stickerLocales
        val storedLanguage = AppCore.getPreferences().getString("STICKER_LANG2")

        // A stored language is kept only if the pack still offers it; for example, a stored "de"
        // for a pack with ["en", "ru"] falls through to the lookups below.
        if (!storedLanguage.isNullOrEmpty() && languages.contains(storedLanguage)) return storedLanguage

        val systemLanguage = Locale.getDefault().language
        // Continuing that example, a device language of "ru" yields "ru", while "fr" falls back to
        // "en"; the result is stored so later calls return it directly.
        val newLanguage = if (systemLanguage in languages) systemLanguage else "en"
        AppCore.getPreferences().putString("STICKER_LANG2", newLanguage)
        return newLanguage
    }

    companion object {

        private const val ARG_PACK_ID = "ARG_PACK_ID"
        private const val ARG_SHOW_CREATE_BUTTON = "ARG_SHOW_CREATE_BUTTON"

        @JvmStatic
        fun newInstance(packId: Int, showCreateButton: Boolean) = StickersFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PACK_ID, packId)
                putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)
            }
        }
    }
}
