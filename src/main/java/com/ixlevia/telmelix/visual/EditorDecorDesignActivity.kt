/*
 * An activity where the user places photos, stickers and text layers on a DraggableLayout and
 * saves the result as a new custom sticker. Bottom-bar buttons and the main and edit menus in the
 * RecyclerView open pickers or option fragments in the editor_options_fragment container, and
 * selection changes on the layout decide which fragment is shown. Text removals, clones and layer
 * moves are recorded in a HistoryStack held in the companion object, and onUndo and onApply replay
 * them. Work that touches layers first waits on initJob through awaitReady, so layout setup and
 * state restore finish before content is added. Saving goes trySave, then the locked-content
 * checks, then processSave, then CloseListener.onSaved, then returnStickerResult.
 */
package com.ixlevia.telmelix.visual

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingManagerFactory
import co.mobiwise.materialintro.view.MaterialIntroView
import intro.IntroListener
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.collage.utils.CollageEditPhotoDelegate
import com.ixlevia.telmelix.collage.utils.CollageRenderer
import com.ixlevia.telmelix.collage.views.DraggableLayout
import com.ixlevia.telmelix.collage.views.ImageDraggableView
import com.ixlevia.telmelix.collage.views.clearChangeFlags
import com.ixlevia.telmelix.collage.views.findViewByClass
import com.ixlevia.telmelix.collage.views.wasElementChanged
import com.ixlevia.telmelix.collage.views.wasSelectionReset
import com.ixlevia.telmelix.collage.views.wasTextChanged
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.Clipart
import com.ixlevia.telmelix.data.MainMenuItem
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.FavoriteStickers
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.HackBitmapFactory
import com.ixlevia.telmelix.utils.MediaUriUtils
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.utils.PhotoPickerLauncher
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract
import com.ixlevia.telmelix.utils.activity_result_api.StoragePermissionHandler
import com.ixlevia.telmelix.utils.extensions.createAddOnsExtras
import com.ixlevia.telmelix.utils.extensions.createOpenPackBundle
import com.ixlevia.telmelix.utils.glide.provider.CookieProvider
import com.ixlevia.telmelix.utils.history.ChangeLayerHistoryItem
import com.ixlevia.telmelix.utils.history.TextHistoryItem
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.activities.EditorTextStartDialogActivity
import com.ixlevia.telmelix.visual.activities.StickersSwipeyTabsActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.CollageTextEditorView
import com.ixlevia.telmelix.visual.components.ColorPickerLayout
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.telmelix.visual.components.SingleStickerView
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.telmelix.visual.fragment.BaseOptionsFragment2
import com.ixlevia.telmelix.visual.fragment.ElementOptionsFragment
import com.ixlevia.telmelix.visual.fragment.ImageOptionsFragment
import com.ixlevia.telmelix.visual.fragment.ApplyTemplateFragment
import com.ixlevia.telmelix.visual.fragment.TextOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.TextEditorViewModel
import com.ixlevia.belnebex.utils.AspectRatio
import com.ixlevia.posters.history.BaseHistoryItem
import app.effects.FrameIdTable
import timber.log.Timber
import app.adapters.DividerItem
import app.adapters.TextImageItem
import app.adapters.TintedIconItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.highlight.HighlightManager2
import app.history.HistoryStack
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import app.listeners.SelectionChangeListener
import listeners.BackPressHandler
import wh.BottomBarCallback
import wh.ContentSelectionCallback
import listeners.EditorCallbacks
import wh.ElementActionListener
import wh.FragmentHost
import wh.HistoryChangeListener
import wh.LayerOrderListener
import wh.OnLayoutReadyListener
import listeners.SuspendableHost
import com.ixlevia.telmelix.visual.components.TextEditorListener
import listeners.TextEditCallback
import wh.TextLayerCallback
import wh.TextOptionsListener
import wh.TextStartCallbacks
import java.util.UUID
import kotlin.concurrent.thread

class EditorDecorDesignActivity :
    BaseActivity(),
    View.OnClickListener,
    BottomBarCallback,
    ElementActionListener,
    TextLayerCallback,
    EditorCallbacks,
    FragmentHost,
    SelectionChangeListener<View>,
    TextOptionsListener,
    TextEditorListener,
    TextEditCallback,
    LayerOrderListener,
    HistoryStack.HistoryItemListener<BaseHistoryItem>,
    HistoryStack.HistoryListener<BaseHistoryItem>,
    HistoryStack.ButtonStateListener,
    ContentSelectionCallback,
    TextStartCallbacks<BaseHistoryItem>,
    SuspendableHost {

    /**
     * Set by trySave and used by processSave and getBitmapFromPicker to report progress, errors
     * and the saved file; null until the first save attempt.
     */
    private var saveCallback: CloseListener? = null
    /**
     * The coroutine started in onInit that sets up the layout and restores state; awaitReady joins
     * it so content is never added before that finishes.
     */
    private var initJob: Job? = null
    /**
     * Set when a text pick yields no cookie or a multi-text result, and cleared by
     * onSelectionChanged after it is passed as createNew to showTextOptions, so the keyboard is
     * forced once for the new text.
     */
    private var textAdded = false
    /**
     * True while the constructor help intro is shown; handleBackPressed then only dismisses the
     * intro.
     */
    private var showConstructorHelp = false
    private var commonColorCount = 0
    private var commonColors: ArrayList<Int>? = null
    /**
     * The "before" item stored by onBeforeHistoryChange, waiting for onAfterHistoryChange to pair
     * with it and push.
     */
    private var pendingHistoryItem: BaseHistoryItem? = null
    /**
     * The "before" pair stored by onPairRemoved until onPairAdded links the "after" pair to it.
     */
    private var pendingHistoryPair: Pair<BaseHistoryItem, BaseHistoryItem>? = null
    /**
     * Key under which the history snapshot is saved before delegate edits and restored in onInit;
     * it is written into the state bundle so it survives recreation.
     */
    private lateinit var historyCopyUuid: String

    private lateinit var bottomBar: BottomBar
    private lateinit var colorPickerLayout: ColorPickerLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var optionsContainer: FrameLayout
    private lateinit var recyclerViewContainer: ConstraintLayout
    /**
     * Internal rather than private, so code outside this class can reach the layer container.
     */
    internal lateinit var draggableLayout: DraggableLayout
    private var introView: MaterialIntroView? = null
    /**
     * EDIT means selecting a layer opens its option fragment; NONE means selection only refreshes
     * the menus.
     */
    private var mode = Mode.NONE

    /**
     * Lazy because draggableLayout is lateinit and is assigned only in findViews, after
     * construction.
     */
    private val collageEditDelegate by lazy { CollageEditPhotoDelegate(this, draggableLayout, 2) }
    /**
     * Two item sources with their adapters; the RecyclerView switches between the main menu and
     * the edit menu by swapping adapters, and isEditAdapterActive tests which one is set.
     */
    private val mainItemsSource = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val editItemsSource = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val mainAdapter = FastAdapter.with(mainItemsSource)
    private val editAdapter = FastAdapter.with(editItemsSource)
    internal val textEditorViewModel: TextEditorViewModel by viewModels()
    /**
     * Registered as a field initialiser because activity-result launchers must be registered
     * before the activity reaches STARTED; results go to onTextPickResult.
     */
    private val textPickerLauncher: ActivityResultLauncher<PickTextContract.ForwardTarget> = registerForActivityResult(
        PickTextContract(EditorTextStartDialogActivity::class.java)
    ) { result -> onTextPickResult(result) }
    /**
     * The picker's results go to onPhotosPicked, which ignores an empty list.
     */
    private val photoPickerHandler = PhotoPickerLauncher(
        this,
        ImagePickRequest(this, 200, true) { uriList ->
            onPhotosPicked(uriList)
        },
        true,
        "DecorDesign"
    )
    /**
     * Camera captures go to onCameraPhoto, which waits for initJob before adding the image.
     */
    private val cameraPhotoHandler = ImagePickRequest(this, 100) { uri: Uri -> onCameraPhoto(uri) }
    /**
     * Once storage permission is handled, the callback calls trySave again, so the save continues
     * where it stopped.
     */
    private val storagePermissionHandler = StoragePermissionHandler(this, 11000) {
        trySave()
    }

    /**
     * Used only when renderBitmap returns null; crops a viewSize-sized rectangle from the centre
     * of the colour picker's drawing cache.
     */
    private fun getBitmapFromPicker(viewSize: android.util.Pair<Int, Int>): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Centre offsets: a 1080x1400 picker with a 1000x1000 view gives left 40 and top 200.
            val left = (colorPickerLayout.width - viewSize.first) / 2
            val top = (colorPickerLayout.height - viewSize.second) / 2
            bitmap = Bitmap.createBitmap(
                colorPickerLayout.drawingCacheBitmap,
                left,
                top,
                viewSize.first,
                viewSize.second
            )
        } catch (e: OutOfMemoryError) {
            // On out-of-memory the error goes to the save callback and null is returned, so
            // processSave skips the encoding step.
            saveCallback?.onError(e)
        }
        return bitmap
    }

    private fun setupMainBottomBar() {
        // Rebuilt from scratch each time, so the bar holds only the buttons added here; the apply
        // button starts a save.
        bottomBar.removeAllViews()
        bottomBar.addCameraButton()
        bottomBar.addOpenFileButton()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton { trySave() }
    }

    private fun setupEditBottomBar() {
        // In the edit menu the apply button returns to the main menu rather than saving.
        bottomBar.removeAllViews()
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton { showMainMenu() }
    }

    private fun showMainMenu() {
        // The main menu uses wrap-content sizing and the edit menu match-constraint sizing along
        // the scrolling axis.
        setRecyclerLayoutWrap()
        recyclerView.adapter = mainAdapter
        setupMainBottomBar()
    }

    private fun showEditMenu() {
        setRecyclerLayoutMatch()
        // Rebuilt on every switch because the entries depend on the current selection and its
        // layer index.
        editItemsSource.set(buildEditMenuItems())
        recyclerView.adapter = editAdapter
        setupEditBottomBar()
    }

    /**
     * Picks the pack tab to open for the sticker chooser from the selected sticker; the id is -1
     * when no sticker is selected.
     */
    private fun showStickerChooserForLastCategory() {
        val stickerId = getSelectedStickerId()
        var lastCategoryId: Int
        // When the favourites flag is on, the chooser opens with -100; if the favourites list is
        // empty the flag is turned off and -1 is used instead.
        if (AppCore.getPreferences().getBoolean("IS_LAST_CATEGORY_FAVORITE")) {
            lastCategoryId = -100
            if (FavoriteStickers.getInstance().isEmpty()) {
                AppCore.getPreferences().putString("IS_LAST_CATEGORY_FAVORITE", "0")
                lastCategoryId = -1
            }
        } else if (StickersStore.isUserStickerId(stickerId)) {
            lastCategoryId = -99
        } else if (StickersStore.isRemoteId(stickerId)) {
            lastCategoryId = -101
        } else {
            lastCategoryId = StickersStore.getInstance().findPackIdFor(stickerId)
            if (!AppCore.getPackManager<PackItem<*>, Any>().isPurchasedPack(lastCategoryId)) {
                lastCategoryId = -1
            }
        }
        showStickerChooser(lastCategoryId, stickerId)
    }

    private fun showStickerChooser(packId: Int, stickerId: Int) {
        // Started in lifecycleScope, so the 350 ms delay and the launch are cancelled if the
        // activity is destroyed first.
        lifecycleScope.launch {
            delay(350)
            val intent = Intent(this@EditorDecorDesignActivity, StickersSwipeyTabsActivity::class.java)
                .putExtra("command", 41)
                .putExtra("tab_alternative", 700)
                .putExtra("HIDE_CREATE_BUTTON", true)
            // Any known pack id opens that pack with the sticker; -1 opens the add-ons extras
            // instead. The result comes back to onActivityResult under request code 106.
            if (packId != -1) {
                intent.putExtras(createOpenPackBundle(packId, stickerId))
            } else {
                intent.putExtras(createAddOnsExtras(4) { 1700 })
            }
            startActivityForResult(intent, 106)
            HighlightManager2.dismissHighlight(HighlightManager2.getHighlightKey(4))
        }
    }

    /**
     * Shows the sticker options fragment: if a different options fragment is in the container it
     * is removed first, and if this one is already shown it is only told that the selection
     * changed.
     */
    private fun showElementOptions() {
        val active = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (active !is ElementOptionsFragment) {
            if (active != null) {
                hideOptions()
            }
            FragmentTransactions.addFragment(
                supportFragmentManager,
                R.id.editor_options_fragment,
                ElementOptionsFragment.newInstance(false, true),
                "ElementOptionsFragment"
            )
        } else {
            active.onSelectionChanged()
        }
        // The menu strip is hidden while an options fragment covers the bottom; hideOptions makes
        // it visible again.
        recyclerViewContainer.visibility = View.GONE
    }

    /**
     * Stickers and text views are bounded by the full layout size, with the origin at the layout's
     * own top-left.
     */
    private fun getDraggableBounds(): Rect {
        val width = draggableLayout.width
        val height = draggableLayout.height
        return Rect(0, 0, width, height)
    }

    /**
     * withEditorPanel only matters when the fragment already exists and decides whether it
     * refreshes for the selection; createNew only matters for a new fragment and forces the
     * keyboard open.
     */
    private fun showTextOptions(withEditorPanel: Boolean, createNew: Boolean = false) {
        val active = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (active !is TextOptionsFragment) {
            if (active != null) {
                hideOptions()
            }
            FragmentTransactions.addFragment(
                supportFragmentManager,
                R.id.editor_options_fragment,
                TextOptionsFragment.newInstance2(true, true, false, forceShowKeyboard = createNew),
                "TextOptionsFragment"
            )
        } else {
            if (withEditorPanel) {
                active.onSelectionChanged()
            }
            // An existing text fragment always prepares its editor again, even when the selection
            // refresh is skipped.
            active.onPrepareEditor()
        }
        recyclerViewContainer.visibility = View.GONE
    }

    private fun getSelectedStickerId(): Int {
        val view = draggableLayout.findSelectedView(SingleStickerView::class.java)
        return view?.stickerId ?: -1
    }

    /**
     * Both closing and advancing the intro turn off the help flag, so it is shown only once.
     */
    private fun showIntro() {
        introView = MaterialIntroView.show(
            this,
            null,
            R.string.constructor_help_text_3,
            object : IntroListener {
                override fun onNext() {
                    resetStickerHelpFlag()
                }

                override fun onClose() {
                    resetStickerHelpFlag()
                }
            }
        )
    }

    /**
     * Returns the first sticker layer whose clipart belongs to a locked pack; cookies with no
     * clipart in the store are skipped.
     */
    private fun findLockedClipart(): Clipart? {
        return draggableLayout.cookies.filterIsInstance<SvgCookies>().mapNotNull { svgCookie ->
            StickersStore.getInstance().getClipart(svgCookie.id)
        }.firstOrNull { AppCore.getPackManager<PackItem<*>, Any>().isLocked(it.packId) }
    }

    /**
     * Maps each outcome of the text picker to the next step; every branch except Canceled starts a
     * text dialog in lifecycleScope.
     */
    private fun onTextPickResult(result: PickTextContract.TextPickResult) {
        when (result) {
            PickTextContract.TextPickResult.NoResult -> {
                textAdded = true
                lifecycleScope.launch {
                    startTextDialogWithoutCookie()
                }
            }

            PickTextContract.TextPickResult.Canceled -> {
                // Cancelling brings back the menu strip that openTextDialog hid.
                recyclerViewContainer.visibility = View.VISIBLE
            }

            is PickTextContract.TextPickResult.MultiTextResult -> {
                textAdded = true
                // Only the first text cookie of a multi-text result is passed on, together with
                // the whole result.
                val textCookie = result.multiTextCookie?.textCookieList?.firstOrNull()
                lifecycleScope.launch {
                    startTextDialogWithCookie(textCookie, result)
                }
            }

            is PickTextContract.TextPickResult.TextResult -> {
                lifecycleScope.launch {
                    startTextDialogWithResultCookie(result)
                }
            }
        }
    }

    private fun onCameraPhoto(uri: Uri) {
        lifecycleScope.launch {
            awaitReady()
            takePhotoUri(uri)
        }
    }

    /**
     * Layer ids used to match views against history items. Views of other kinds get a new random
     * id on each call, so onUndo and onApply can never match them.
     */
    private fun getViewUniqueId(view: View?): UUID {
        return when (view) {
            is CollageTextEditorView -> view.component.uniqueId
            is SingleStickerView -> view.component.uuid
            is ImageDraggableView -> view.uniqueId
            else -> UUID.randomUUID()
        }
    }

    /**
     * Returns true only when a fragment was removed; if the fragment state is already saved the
     * fragment is left in place and false is returned, though mode and the strip are still reset.
     */
    private fun hideOptions(): Boolean {
        mode = Mode.NONE
        recyclerViewContainer.visibility = View.VISIBLE
        recyclerView.forceLayout()
        // When the edit menu is showing, its bottom bar is set up again in case an options
        // fragment had changed it.
        if (isEditAdapterActive()) {
            setupEditBottomBar()
        }

        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (fragment != null && !supportFragmentManager.isStateSaved) {
            FragmentTransactions.removeFragment(supportFragmentManager, fragment)
            return true
        }

        return false
    }

    /**
     * The edit menu is rebuilt only while it is showing, but the main menu is always rebuilt so
     * its settings entry follows the selection.
     */
    private fun refreshMenus() {
        if (isEditAdapterActive()) {
            editItemsSource.set(buildEditMenuItems())
        }
        mainItemsSource.set(buildMainMenuItems())
    }

    /**
     * Must run after setContentView. The grid view is published through the static
     * GridPainter.instance, which onDestroy clears again.
     */
    private fun findViews() {
        draggableLayout = findViewById(R.id.draggable_layout)
        bottomBar = findViewById(R.id.bottom_bar)
        colorPickerLayout = findViewById(R.id.color_picker_layout)
        optionsContainer = findViewById(R.id.editor_options_fragment)
        recyclerViewContainer = findViewById(R.id.recycler_view_container)
        GridPainter.instance = findViewById(R.id.grid_view)
        // A grid display option of 0 is replaced with 1 on entry.
        if (GridPainter.getDisplayOption() == 0) {
            GridPainter.setDisplayOption(1)
        }
    }

    /**
     * Tells an open text options fragment to re-read its cookie, but only when a text view is
     * selected.
     */
    private fun syncTextOptionsIfNeeded() {
        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (fragment is TextOptionsFragment) {
            draggableLayout.findSelectedView(CollageTextEditorView::class.java) ?: return
            fragment.onCookieSynced()
        }
    }

    private fun isEditAdapterActive(): Boolean = recyclerView.adapter == editAdapter

    /**
     * Logs the preset of each text layer still on the canvas, then clears the preset map and sends
     * one "Decor saved" event with the joined preset names; nothing is logged when no preset was
     * used.
     */
    private fun logInfo() {
        if (textEditorViewModel.textIdToPresetMap.isNotEmpty()) {
            val params = LinkedHashMap<String, String>()
            // Only text views whose id is still in the preset map are logged, so presets whose
            // text was deleted are dropped.
            draggableLayout.children
                .filterIsInstance<CollageTextEditorView>()
                .filter { textEditorViewModel.textIdToPresetMap.containsKey(it.component.uniqueId) }
                .map { it.component.uniqueId }
                .forEach { uuid ->
                    val presetName = textEditorViewModel.textIdToPresetMap[uuid]!!.presetName
                    PresetLogger.addPreset(presetName)
                    PresetLogger.logSavedEvent("EditorDecorDesignActivityPreset", presetName)
                }
            textEditorViewModel.clearPresets()
            params["used_presets"] = PresetLogger.joinPresetNames()
            AppCore.logEventWithArgs("Decor saved", params)
        }
    }

    /**
     * Lets the open options fragment refresh after undo or redo, if it listens for history
     * changes.
     */
    private fun notifyHistoryChanged() {
        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (fragment is HistoryChangeListener) {
            fragment.onHistoryChanged()
        }
    }

    /**
     * Swaps the selected view with the one directly beneath it and records the swap as a
     * layer-change pair. Example: selected at 3 and beneath at 2 give before-items (3, 2) and
     * after-items (2, 3).
     */
    private fun moveSelectedDown() {
        val selectedIndex = draggableLayout.indexOfChild(draggableLayout.selectedView)
        // Nothing happens when the selected view is already at index 0 or is not a child (index
        // -1).
        if (selectedIndex > 0) {
            val draggable = draggableLayout.selectedView
            val beneath = draggableLayout.getChildAt(selectedIndex - 1)
            if (draggable == beneath) {
                return
            }
            // The "before" pair is stored first so onPairAdded can link each "after" item to it
            // and push the pair.
            onPairRemoved(
                Pair(
                    ChangeLayerHistoryItem("CHANGE_LAYER", true, draggableLayout.indexOfChild(draggable), getViewUniqueId(draggable)),
                    ChangeLayerHistoryItem("CHANGE_LAYER", false, draggableLayout.indexOfChild(beneath), getViewUniqueId(beneath))
                )
            )

            // The selected view is taken out and put back one index lower, which moves the view
            // that was beneath up by one.
            draggableLayout.removeViewAt(selectedIndex)
            draggableLayout.addView(draggableLayout.selectedView, selectedIndex - 1)

            onPairAdded(
                Pair(
                    ChangeLayerHistoryItem("CHANGE_LAYER", true, draggableLayout.indexOfChild(draggable), getViewUniqueId(draggable)),
                    ChangeLayerHistoryItem("CHANGE_LAYER", false, draggableLayout.indexOfChild(beneath), getViewUniqueId(beneath))
                )
            )
            // The edit menu is rebuilt because the forward and backward entries depend on the new
            // index.
            editItemsSource.set(buildEditMenuItems())
        }
    }

    /**
     * Moves the selected view to the top and records it together with the view that was on top.
     * Example: with 4 children and the selection at 1, before-items are (1, 3) and after-items (3,
     * 2).
     */
    private fun bringSelectedToFront() {
        val draggable = draggableLayout.selectedView
        // last() throws on an empty layout, so this expects at least one child.
        val topView = draggableLayout.children.last()
        if (draggable == topView) {
            return
        }
        onPairRemoved(
            Pair(
                ChangeLayerHistoryItem("CHANGE_LAYER", true, draggableLayout.indexOfChild(draggable), getViewUniqueId(draggable)),
                ChangeLayerHistoryItem("CHANGE_LAYER", false, draggableLayout.indexOfChild(topView), getViewUniqueId(topView))
            )
        )

        draggableLayout.bringChildToFront(draggable)

        onPairAdded(
            Pair(
                ChangeLayerHistoryItem("CHANGE_LAYER", true, draggableLayout.indexOfChild(draggable), getViewUniqueId(draggable)),
                ChangeLayerHistoryItem("CHANGE_LAYER", false, draggableLayout.indexOfChild(topView), getViewUniqueId(topView))
            )
        )
        editItemsSource.set(buildEditMenuItems())
    }

    /**
     * Re-adds saved layers in list order, selecting the one whose list position equals
     * selectedIndex; sticker cookies whose clipart is no longer in the store are skipped.
     */
    private suspend fun addContent(cookies: ArrayList<Parcelable>, selectedIndex: Int) {
        cookies.forEachIndexed { index, cookie ->
            val isSelected = index == selectedIndex
            when (cookie) {
                is TextCookie -> {
                    addTextView(cookie, selectView = isSelected)
                }

                is SvgCookies -> {
                    val clipart = StickersStore.getInstance().getClipart(cookie.id)
                    if (clipart != null) {
                        addSticker(clipart, cookie, null, isSelected)
                    }
                }

                is ImageDraggableView.ImageDraggableViewData -> {
                    addImage(cookie.imagePath, cookie, isSelected)
                }
            }
        }
    }

    /**
     * Hides the menu strip while the text picker is open; the result arrives in onTextPickResult.
     */
    private fun openTextDialog() {
        recyclerViewContainer.visibility = View.GONE
        textPickerLauncher.launch(PickTextContract.ForwardTarget.PARENT)
    }

    /**
     * Loads a photo as a new image layer. With data the saved state is applied; without it
     * defaults are used and the image is fitted and centred.
     */
    private suspend fun addImage(
        photoPath: PhotoPath,
        data: ImageDraggableView.ImageDraggableViewData? = null,
        selectView: Boolean = true
    ) {
        coroutineScope {
            val displaySize = ResourceUtils.getRealDisplaySize(this@EditorDecorDesignActivity)
            // The longest side is capped at 75% of the shorter display side: a 1080x2340 display
            // gives min(810, 1755) = 810 px.
            val maxSize = minOf(displaySize.x * 0.75f, displaySize.y * 0.75f).toInt()
            // Decoding runs off the main thread; a null bitmap shows a toast and adds no layer.
            val bitmap = withContext(Dispatchers.Default) {
                BitmapLoader.loadBitmapScaled(photoPath, maxSize)
            }
            if (bitmap == null) {
                AppToast.show(this@EditorDecorDesignActivity, R.string.cant_open_file)
                return@coroutineScope
            }
            val view = ImageDraggableView(this@EditorDecorDesignActivity, data)
            view.setSourceBitmap(bitmap, true)
            view.setImagePath(photoPath)
            view.setParentLayout(draggableLayout)
            draggableLayout.addView(view)
            if (data != null) {
                // When the reloaded file reports no EXIF rotation, the stored EXIF part is
                // subtracted from the saved angle.
                if (view.exifAngle == 0) {
                    data.angle -= data.angleExif
                }
                // A border type of 0 means borderId is applied as the frame colour.
                if (data.borderType == 0) {
                    view.setFrameColor(data.borderId)
                }
            } else {
                // New images take the saved collage frame colour, turn by their EXIF angle and get
                // border progress -50 on both border indices 0 and 1.
                val frameColor = AppCore.getPreferences().getInt("COLLAGE_FRAMES_COLOR")
                view.setRotateAngle(view.exifAngle.toFloat())
                view.setFrameColor(frameColor)
                view.setBorderProgress(-50, 0)
                view.setBorderProgress(-50, 1)
            }
            view.loadData()
            view.setBorder(-1, -1, 1)
            // A new image with transparency gets no bordure.
            if (ResourceUtils.hasTransparency(this@EditorDecorDesignActivity, photoPath) && data == null) {
                view.setBordureSize(0)
            }
            if (data == null) {
                // Fitting and centring wait for layout because they need the view's measured size;
                // restored images keep their saved position.
                view.doOnLayout {
                    view.fitToParent()
                    view.centerHorizontally()
                    view.centerVertically()
                }
            }
            if (selectView) {
                draggableLayout.setSelected(view)
            }
        }
    }

    /** Frees the bitmaps held by the layers before the screen is left. */
    private fun releaseResources() {
        // Leaves the children attached and only releases each one.
        draggableLayout.children.forEach { draggableLayout.releaseView(it) }
    }

    /**
     * Drops the stored delegate bundle and the pending files, then finishes with RESULT_CANCELED.
     */
    private fun discardAndFinish() {
        releaseResources()
        AppCore.getFileStore().remove("DelegateBundleKey")
        clearPendingFiles()
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Shows progress, waits for initJob, then adds the images one by one in list order, each as
     * the new selection, and hides progress when all are done.
     */
    internal fun addImages(uris: List<Uri>) {
        showProgress()
        lifecycleScope.launch {
            awaitReady()
            uris.forEach { uri ->
                addImage(PhotoPath.create(this@EditorDecorDesignActivity, uri))
            }
            dismissProgressDialog()
        }
    }

    /**
     * Sets EDIT mode and opens the options fragment that matches the selected view's type; with no
     * selection only the mode changes.
     */
    private fun editSelectedElement() {
        mode = Mode.EDIT
        when (draggableLayout.selectedView) {
            is CollageTextEditorView -> showTextOptions(withEditorPanel = true)
            is SingleStickerView -> showElementOptions()
            is ImageDraggableView -> showImageOptions()
        }
    }

    /**
     * Tied to this activity's lifecycle; every back press goes through handleBackPressed.
     */
    private fun setupBackPressedCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPressed()
        }
    }

    private fun resetStickerHelpFlag() {
        showConstructorHelp = false
        AppCore.getPreferences().putString("SHOW_STICKER_CONSTRUCTOR_HELP", "0")
    }

    /**
     * Setup order matters: views, RecyclerView and adapters must exist before the main bottom bar
     * is built and before the layout job starts.
     */
    private fun onInit(savedInstanceState: Bundle?) {
        findViews()
        setupRecyclerView()
        setupAdapters()
        setupMainBottomBar()

        // State comes from the saved instance state or, failing that, from the bundle that
        // onReplaceImageClick or onImageEditClick put in the file store. It is removed at once, so
        // it is used only one time.
        val savedBundle = savedInstanceState ?: AppCore.getFileStore().load("DelegateBundleKey")
        AppCore.getFileStore().remove("DelegateBundleKey")
        if (savedBundle == null) {
            historyCopyUuid = UUID.randomUUID().toString()
        } else {
            historyCopyUuid = savedBundle.getString("HISTORY_COPY_UUID", UUID.randomUUID().toString())
            // The history stack lives in the companion object and so outlives this instance; its
            // snapshot is restored only when the bundle came from the file store.
            if (savedInstanceState == null) {
                historyStack.restoreSnapshot(historyCopyUuid)
            }
        }
        // Layers are restored only after the layout is set up, and the intro check waits for both;
        // awaitReady joins this job.
        initJob = lifecycleScope.launch {
            setupDraggableLayout()
            if (savedBundle != null) {
                onRestoreState(savedBundle)
            }
            showIntroIfNeeded()
        }
    }

    private fun onPhotosPicked(uriList: List<Uri>) {
        if (uriList.isNotEmpty()) {
            addImages(uriList)
        }
    }

    /**
     * Handles taps on the main menu items; unknown ids do nothing.
     */
    private fun onMainMenuClick(itemId: Int) {
        when (itemId) {
            R.id.image_templates -> showTemplateOptions(true)

            R.id.settings -> {
                val selected = draggableLayout.selectedView
                // An image without its own edit menu goes straight to its options; any other
                // selection opens the edit menu.
                if (selected is ImageDraggableView && !selected.hasEditMenu()) {
                    editSelectedElement()
                } else {
                    showEditMenu()
                }
            }

            R.id.stickers -> {
                // Colours are gathered from the image layers before the chooser opens, with no
                // pack or sticker preselected.
                collectCommonColors()
                showStickerChooser(-1, -1)
            }

            R.id.text -> openTextDialog()
        }
    }

    /**
     * Adds a sticker layer, waits for it to be laid out, decodes the clipart on the IO dispatcher
     * and selects it on success. On failure the view is released and removed, and the menu strip
     * is shown again.
     */
    private suspend fun addSticker(
        sticker: Clipart,
        cookies: SvgCookies?,
        shift: PointF? = null,
        selectView: Boolean = true
    ) {
        coroutineScope {
            val view = SingleStickerView(this@EditorDecorDesignActivity)
            view.setBounds(getDraggableBounds())
            view.setTouchEnabled(true)
            draggableLayout.addView(view)
            view.awaitLaidOut()
            val isDecoded = withContext(Dispatchers.IO) {
                view.loadSticker(sticker, cookies, shift)
            }
            if (!isDecoded) {
                recyclerViewContainer.visibility = View.VISIBLE
                AppToast.show(this@EditorDecorDesignActivity, R.string.cant_open_file)
                view.release()
                draggableLayout.removeView(view)
            } else if (selectView) {
                draggableLayout.setSelected(view)
            }
        }
    }

    private suspend fun onRestoreState(outState: Bundle) {
        // The mode is restored by ordinal, so the Mode constants must keep their order for saved
        // states to map back.
        mode = Mode.values()[outState.getInt("MODE", Mode.NONE.ordinal)]
        val selectedIndex = outState.getInt("SELECTED_VIEW_INDEX", -1)
        val parcels = outState.getParcelableArrayList<Parcelable>("PARCELABLE_COOKIES")
        // Progress is shown only when there are layers to restore; the menus are rebuilt after all
        // layers exist so they match the final selection.
        if (parcels != null && parcels.size > 0) {
            showProgress()
            addContent(parcels, selectedIndex)
            refreshMenus()
            dismissProgressDialog()
        }
    }

    /**
     * Adds the sticker chosen in the sticker chooser; the result needs an "id" extra that resolves
     * to a clipart, otherwise nothing is added.
     */
    private fun addSticker(data: Intent): Job {
        return lifecycleScope.launch {
            awaitReady()
            val bundle = data.extras ?: return@launch
            val stickerId = bundle.getInt("id", -1)
            val clipart = StickersStore.getInstance().getClipart(stickerId) ?: return@launch
            // The chosen id is stored as the last used sticker.
            AppCore.getPreferences().putInt("LAST_STICKER_ID", stickerId)
            // When stored cookies exist for this sticker, a copy is made with position 0,0, diff 2
            // and both offsets set to Float.MIN_VALUE, the smallest positive float; otherwise the
            // sticker loads without cookies.
            val stickerObj = CookieProvider.getCookies(stickerId)?.let {
                SvgCookies(stickerId).apply {
                    this.copy(it)
                    this.setX(0f)
                    this.setY(0f)
                    this.setDiff(2f)
                    this.setLeftOffset(Float.MIN_VALUE)
                    this.setTopOffset(Float.MIN_VALUE)
                }
            }

            // EDIT mode is set before adding so the selection opens the sticker options.
            mode = Mode.EDIT
            recyclerViewContainer.visibility = View.GONE
            addSticker(clipart, stickerObj, null)
        }
    }

    /**
     * The success path of a save: releases layers, caches the text cookies, drops the delegate
     * bundle and returns the new sticker id as the result.
     */
    private fun returnStickerResult(stickerId: Int) {
        releaseResources()
        saveTextCookies()
        AppCore.getFileStore().remove("DelegateBundleKey")
        setResult(RESULT_OK, Intent().apply {
            putExtra("id", stickerId)
        })
        finish()
    }

    /**
     * Handles the sticker chooser result. When the layout has not been measured yet, the sticker
     * is added only after the layout is ready.
     */
    private fun onStickerChooserResult(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (draggableLayout.measuredWidth == 0) {
                    draggableLayout.doOnLayoutReady(object : OnLayoutReadyListener {
                        override fun onLayoutReady() {
                            addSticker(data)
                        }
                    })
                } else {
                    // addSticker only launches a coroutine, so the progress dialog is dismissed
                    // straight after the launch, not after the sticker loads.
                    showProgress()
                    addSticker(data)
                    dismissProgressDialog()
                }
            }
        } else {
            // A cancelled chooser leaves EDIT mode and brings the menu strip back.
            mode = Mode.NONE
            recyclerViewContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Creates a text layer bounded by the layout and adds it on top, applying the cookie when one
     * is given. Clicks on the text come back to onTextClick.
     */
    private fun addTextView(
        textCookie: TextCookie?,
        shiftLeftTop: Boolean = false,
        selectView: Boolean = true
    ): CollageTextEditorView {
        val textView = CollageTextEditorView(this).apply {
            setBounds(getDraggableBounds())
            setComponentSize(0, draggableLayout.top)
            setOnTextClickListener(this@EditorDecorDesignActivity)
        }
        draggableLayout.addView(textView)
        if (textCookie != null) {
            textView.setCookie(textCookie, true, false, true)
        }
        // Used by clones so the copy is moved away from the original.
        if (shiftLeftTop) {
            textView.centerComponent()
        }
        if (selectView) {
            draggableLayout.setSelected(textView)
        }
        return textView
    }

    /**
     * Handles taps on the edit menu items; removal from here is recorded in history.
     */
    private fun onEditMenuClick(itemId: Int) {
        when (itemId) {
            R.id.duplicate -> cloneSelected()
            R.id.set_template -> showTemplateOptions(false)
            R.id.edit -> editSelectedElement()
            R.id.bring_forward -> bringSelectedToFront()
            R.id.send_backward -> moveSelectedDown()
            R.id.remove -> removeText(true)
            R.id.rotate -> rotateSelected()
        }
    }

    /**
     * Back press order: dismiss a visible intro; otherwise let the options fragment handle it and
     * close it; otherwise leave the edit menu; otherwise ask before leaving.
     */
    private fun handleBackPressed() {
        if (showConstructorHelp) {
            val intro = introView
            if (intro != null && intro.visibility == View.VISIBLE) {
                intro.dismiss()
            }
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
            // A fragment that does not implement BackPressHandler, or whose onBackPressed returns
            // false, keeps the press and nothing else happens.
            if (fragment == null || fragment is BackPressHandler && fragment.onBackPressed()) {
                if (fragment != null) {
                    val selectedView = draggableLayout.selectedView
                    // An image without its own edit menu was opened straight from the main menu,
                    // so the edit menu is left as well.
                    if (selectedView is ImageDraggableView && !selectedView.hasEditMenu() && isEditAdapterActive()) {
                        showMainMenu()
                    }
                    hideOptions()
                } else if (isEditAdapterActive()) {
                    showMainMenu()
                } else {
                    confirmExit()
                }
            }
        }
    }

    /**
     * Text and stickers use their own rotate; images turn by 90 degrees within 0 to 360, so 270
     * goes to 0.
     */
    private fun rotateSelected() {
        when (val view = draggableLayout.selectedView) {
            is CollageTextEditorView -> view.rotate()
            is SingleStickerView -> view.rotate()
            is ImageDraggableView -> view.setRotateAngle((view.angle + 90f) % 360f)
        }
    }

    /**
     * Gathers up to 10 distinct colours from the image layers, sharing the quota over all
     * children. Example: 3 children give 10 / 3 = 3 new colours per image.
     */
    private fun collectCommonColors() {
        val viewCount = draggableLayout.childCount
        if (viewCount > 0) {
            commonColors = ArrayList(10)
            commonColorCount = 0

            // With more than 10 children the share is 0, and the count check after the first new
            // colour then stops each image at one colour.
            val extractFromView = 10 / viewCount
            for (i in 0 until viewCount) {
                // Non-image children are counted in the share but give no colours.
                val v = draggableLayout.getChildAt(i) as? ImageDraggableView
                val colors = v?.commonColors ?: continue
                var count = 0
                for (color in colors) {
                    if (!commonColors!!.contains(color)) {
                        commonColors!!.add(color)
                        count++
                        if (count >= extractFromView) break
                    }
                }
            }
        }
    }

    /**
     * This runs on the main thread, and the file is written on Dispatchers.IO. If renderBitmap
     * yields null, the centre of the colour picker's drawing cache is cropped instead. Temporary files made by prepareImagesForSave are
     * deleted only after restoreAfterSave.
     */
    private fun processSave() {
        // viewSize and the rendered bitmap both use 1000 with the view width; the temporary files
        // returned by prepareImagesForSave are deleted after restoreAfterSave.
        lifecycleScope.launch {
            val viewSize = draggableLayout.viewSize
            val removePathSet = draggableLayout.prepareImagesForSave(1000, viewSize.first)
            var src = draggableLayout.renderBitmap(1000, viewSize.first)
            if (src == null) {
                src = getBitmapFromPicker(viewSize)
            }
            draggableLayout.restoreAfterSave()
            removePathSet?.forEach { filePath ->
                FileIOTools.removeFile(this@EditorDecorDesignActivity, filePath)
            }
            if (src != null) {
                // The bitmap created last is the one released at the end
                var current: Bitmap = src
                try {
                    // Trims the render to its non-empty bounds and then pads it into a transparent
                    // square with the content centred. Example: 300x200 becomes 300x300 drawn at
                    // top 50.
                    val rect = CollageRenderer.getNonEmptyBounds(current)
                    val cropped = Bitmap.createBitmap(current, rect.left, rect.top, rect.width(), rect.height())
                    current = cropped
                    val squared = if (cropped.width != cropped.height) {
                        val size = maxOf(cropped.width, cropped.height)
                        val center = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                            eraseColor(0)
                            val canvas = Canvas(this)
                            if (cropped.width > cropped.height) {
                                val offset = (cropped.width - cropped.height) / 2f
                                canvas.drawBitmap(cropped, 0f, offset, null)
                            } else {
                                val offset = (cropped.height - cropped.width) / 2f
                                canvas.drawBitmap(cropped, offset, 0f, null)
                            }
                        }
                        center
                    } else {
                        cropped
                    }
                    current = squared

                    val tempPath = withContext(Dispatchers.IO) {
                        FileIOTools.save2file(
                            squared,
                            null,
                            "sticker_${System.currentTimeMillis()}",
                            null,
                            true
                        )
                    }
                    // The temp file is handed to onSaved, which turns it into a custom sticker.
                    saveCallback?.onSaved(tempPath)
                } catch (e: Exception) {
                    saveCallback?.onError(e)
                } finally {
                    HackBitmapFactory.free(current)
                }
            }
        }
    }

    /**
     * The preference is read each time setup finishes, and the intro is shown only when it is set.
     */
    private fun showIntroIfNeeded() {
        showConstructorHelp = AppCore.getPreferences().getBoolean("SHOW_STICKER_CONSTRUCTOR_HELP")
        if (showConstructorHelp) {
            showIntro()
        }
    }

    /**
     * Undoes attachHistory so the shared stack no longer calls into this activity after it is
     * destroyed.
     */
    private fun detachHistory() {
        historyStack.listener = null
        historyStack.buttonState = null
    }

    /**
     * Duplicates an image layer from its data, moved by twice the default offset on both axes, and
     * selects the copy.
     */
    private fun cloneImage(view: ImageDraggableView) {
        val shift = ImageDraggableView.DEFAULT_OFFSET * 2f
        val data = view.toData()
        data.offset(shift, shift)
        showProgress()
        lifecycleScope.launch {
            addImage(data.imagePath, data)
            dismissProgressDialog()
        }
    }

    /**
     * Removes queued files from the media store and from disk on a background thread, then empties
     * the shared list.
     */
    private fun clearPendingFiles() {
        if (filesToRemove.isNotEmpty()) {
            thread(start = true) {
                filesToRemove.forEach { filePath ->
                    MediaUriUtils.removeFromMediaStore(AppCore.getAppContext(), filePath)
                    FileIOTools.removeFile(AppCore.getAppContext(), filePath)
                }
                filesToRemove.clear()
            }
        }
    }

    /**
     * Routes duplication by the selected view's type; with no selection nothing happens.
     */
    private fun cloneSelected() {
        when (val view = draggableLayout.selectedView) {
            is CollageTextEditorView -> onCloneText()
            is SingleStickerView -> onCloneElement()
            is ImageDraggableView -> cloneImage(view)
        }
    }

    /**
     * Returns true when an image border frame or the background frame comes from a locked pack,
     * and starts the pack check for the first such frame with trySave as its retry.
     */
    private fun containsLockedBorderFrames(): Boolean {
        // The ad-shown preference skips this check, as it skips the font and sticker checks.
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) {
            return false
        }
        // Only border type 1 holds a frame id here; duplicate ids are merged by the set.
        val frameIds = draggableLayout.cookies
            .asSequence()
            .filterIsInstance<ImageDraggableView.ImageDraggableViewData>()
            .filter { it.borderType == 1 }
            .map { it.borderId }
            .toMutableSet()
        if (draggableLayout.bgBorderType == 1) {
            frameIds.add(draggableLayout.bgBorderId)
        }

        for (frameId in frameIds) {
            val frame = FrameIdTable.getInstance().getItem(frameId)
            // Frames not in the table, frames with a pack id of 0 or less, and frames in unlocked
            // packs are skipped.
            if (frame == null || frame.packId <= 0 || !AppCore.getPackManager<PackItem<*>, Any>().isLocked(frame.packId)) {
                continue
            }
            AppCore.getOrCreateVisualView().check(this, frame.packId, frame.id) { trySave() }
            return true
        }
        return false
    }

    /**
     * Runs the save gates in order: storage permission on API 28 and lower, then non-empty
     * content, then the locked sticker, font and frame checks; each check may stop the save and
     * retry it later.
     */
    private fun trySave() {
        if (Build.VERSION.SDK_INT <= 28 && !PermissionUtils.hasStoragePermission()) {
            storagePermissionHandler.launchWithoutPermissionCheck()
        } else if (!draggableLayout.hasContent()) {
            AppToast.show(this, R.string.nothing_to_save)
        } else if (!containsLockedStickers() && !containsLockedFonts() && !containsLockedBorderFrames()) {
            val callback = object : CloseListener {
                override fun onStart() {
                    // onStart clears Glide's memory cache, shows progress and deselects every
                    // layer before rendering.
                    Glide.get(PSApplication.getInstance()).clearMemory()
                    showProgress()
                    draggableLayout.deselectAll()
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    dismissProgressDialog()
                    ActivityUtils.showResizeError(this@EditorDecorDesignActivity, e)
                }

                override fun onSaved(photoPath: PhotoPath) {
                    logInfo()
                    clearPendingFiles()
                    dismissProgressDialog()
                    AspectRatio.getInstance().restore()
                    var savedPath = photoPath
                    // When the saved file has no path, it is resolved from its uri before the
                    // custom sticker is created.
                    if (savedPath.path.isNullOrEmpty()) {
                        savedPath = StickersStore.resolvePhotoPath(this@EditorDecorDesignActivity, Uri.parse(savedPath.uri))
                    }
                    val clipart = StickersStore.getInstance().addCustomSticker(savedPath.path, savedPath.uri)
                    returnStickerResult(clipart.id)
                }
            }
            saveCallback = callback
            callback.onStart()
            // processSave runs at the layout's next pre-draw, after deselectAll above has been
            // applied to the views.
            draggableLayout.doOnPreDraw {
                processSave()
            }
        }
    }

    /**
     * Caches the cookies of all text layers as one multi-text entry; nothing is cached when there
     * is no text.
     */
    private fun saveTextCookies() {
        val cookies = draggableLayout.children
            .filterIsInstance<CollageTextEditorView>()
            .map { it.cookie as TextCookie }
            .toList()
        if (cookies.isNotEmpty()) {
            TextCookieCache.getInstance().addCookies(MultiTextCookie(cookies, 0))
        }
    }

    /**
     * Picks the next selection after a layer is removed: another view of the same class if there
     * is one, otherwise the top child, and null when the layout is empty.
     */
    private fun selectAfterRemove(view: View?) {
        val layout = draggableLayout
        var nextView: View?
        if (view != null) {
            nextView = layout.findViewByClass(view.javaClass)
            // Options are hidden only when no view of the removed kind is left.
            if (nextView == null) {
                hideOptions()
            }
            if (nextView == null) {
                nextView = layout.children.lastOrNull()
            }
        } else {
            hideOptions()
            nextView = layout.children.lastOrNull()
        }
        layout.setSelected(nextView)
    }

    /**
     * Returns true for the first text layer whose font comes from a locked pack with a positive
     * id, after starting the pack check with trySave as its retry.
     */
    private fun containsLockedFonts(): Boolean {
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) {
            return false
        }
        draggableLayout.cookies.filterIsInstance<TextCookie>().forEach { cookie ->
            val font = AppCore.getEditorCore().getFontById(cookie.fontId)
            if (font != null && font.packId > 0 && AppCore.getPackManager<PackItem<*>, Any>().isLocked(font.packId)) {
                AppCore.getOrCreateVisualView().check(this, font.packId, font.id) { trySave() }
                return true
            }
        }
        return false
    }

    /**
     * The stack is shared through the companion object, so each new activity points its listeners
     * at itself.
     */
    private fun attachHistory() {
        historyStack.listener = this
        historyStack.buttonState = this
    }

    /**
     * Switches the recycler to match-constraint along its scrolling axis: height in landscape,
     * width in portrait.
     */
    private fun setRecyclerLayoutMatch() {
        ConstraintSet().apply {
            clone(recyclerViewContainer)
            if (AppCore.isLandscape()) {
                constrainHeight(recyclerView.id, ConstraintSet.MATCH_CONSTRAINT)
            } else {
                constrainWidth(recyclerView.id, ConstraintSet.MATCH_CONSTRAINT)
            }
            applyTo(recyclerViewContainer)
        }
    }

    /**
     * Starts the pack check for the first locked sticker found by findLockedClipart and reports
     * whether one was found.
     */
    private fun containsLockedStickers(): Boolean {
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) {
            return false
        }
        findLockedClipart()?.let { clipart ->
            AppCore.getOrCreateVisualView().check(this, clipart.packId, clipart.id) { trySave() }
            return true
        }
        return false
    }

    /**
     * The counterpart of setRecyclerLayoutMatch, going back to wrap-content along the same axis.
     */
    private fun setRecyclerLayoutWrap() {
        ConstraintSet().apply {
            clone(recyclerViewContainer)
            if (AppCore.isLandscape()) {
                constrainHeight(recyclerView.id, ConstraintSet.WRAP_CONTENT)
            } else {
                constrainWidth(recyclerView.id, ConstraintSet.WRAP_CONTENT)
            }
            applyTo(recyclerViewContainer)
        }
    }

    /**
     * The parent must be laid out before initLayout and the layout itself after it; borders are
     * then set to zero and the background to colour 0.
     */
    private suspend fun setupDraggableLayout() {
        val layout = draggableLayout
        layout.setFocusBackgroundDisabled(true)
        (layout.parent as? ViewGroup)?.awaitLaidOut()
        layout.initLayout()
        layout.awaitLaidOut()
        layout.setBorderInternalSize(0)
        layout.setBorderSize(0)
        layout.setBorderWidth(-50, 0)
        layout.setBgColor(0)
        layout.invalidate()
    }

    /**
     * The settings entry and its divider appear only when something is selected; the image
     * templates entry is kept only when an image is selected.
     */
    private fun buildMainMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()
        val isImageSelected = draggableLayout.selectedView is ImageDraggableView

        if (draggableLayout.selectedView != null) {
            items.add(TextImageItem(R.id.settings, R.string.settings, R.drawable.ic_bottom_settings))
            items.add(DividerItem())
        }

        val allItems = AppCore.getStorage().getMenuItems(20).asSequence()
        items.addAll(
            if (isImageSelected) {
                allItems.map { item -> toMenuItem(item) }
            } else {
                allItems.filterNot { it.id == R.id.image_templates }.map { item -> toMenuItem(item) }
            }
        )

        return items
    }

    private fun toMenuItem(item: MainMenuItem): TextImageItem {
        return TextImageItem(item.id, item.titleRes, item.iconRes)
    }

    /**
     * Item animations are off, so swapping items when the menus rebuild does not animate.
     */
    private fun setupRecyclerView() {
        val view = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView = view
        RecyclerUtils.setup(view, view.resources.getDimensionPixelSize(R.dimen.spacing_xxxlarge))
        view.adapter = mainAdapter
        view.itemAnimator = null
    }

    private fun setupAdapters() {
        mainItemsSource.set(buildMainMenuItems())

        // Returning false leaves the click unconsumed.
        mainAdapter.onClickListener = { _, _, item, _ ->
            if (item is TextImageItem) {
                onMainMenuClick(item.identifier.toInt())
            }
            false
        }

        editAdapter.onClickListener = { _, _, item, _ ->
            if (item is TextImageItem) {
                onEditMenuClick(item.identifier.toInt())
            } else if (item is TintedIconItem) {
                showMainMenu()
            }
            false
        }
    }

    /**
     * The back icon comes first. Templates are shown only for images; forward is shown below the
     * top index; backward is shown above index 1 when a background view exists, otherwise above
     * index 0.
     */
    private fun buildEditMenuItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val items = mutableListOf<IItem<out RecyclerView.ViewHolder>>()

        items.add(
            TintedIconItem(
                id = R.id.back,
                imageResId = R.drawable.ic_back_button,
                customWidth = resources.getDimensionPixelSize(R.dimen.spacing_large)
            )
        )

        val isImageSelected = draggableLayout.selectedView is ImageDraggableView

        items.add(TextImageItem(R.id.edit, R.string.edit, R.drawable.ic_edit_new))
        if (isImageSelected) {
            items.add(TextImageItem(R.id.set_template, R.string.set_template, R.drawable.ic_shapes))
        }
        items.add(TextImageItem(R.id.remove, R.string.remove, R.drawable.ic_delete))
        items.add(TextImageItem(R.id.duplicate, R.string.duplicate, R.drawable.ic_duplicate))
        items.add(TextImageItem(R.id.rotate, R.string.rotate, R.drawable.ic_rotate_right))
        val selectedViewIndex = draggableLayout.indexOfChild(draggableLayout.selectedView)
        val isHasBgImage = draggableLayout.hasBackgroundView()

        if (selectedViewIndex < draggableLayout.childCount - 1) {
            items.add(TextImageItem(R.id.bring_forward, R.string.bring_forward, R.drawable.ic_move_up))
        }
        if (isHasBgImage && selectedViewIndex > 1 || !isHasBgImage && selectedViewIndex > 0) {
            items.add(TextImageItem(R.id.send_backward, R.string.send_backward, R.drawable.ic_move_down))
        }

        return items
    }

    /**
     * Asks before leaving only when there is content: save runs trySave and cancel discards. An
     * empty layout is discarded at once.
     */
    private fun confirmExit() {
        if (draggableLayout.hasContent()) {
            SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.information)
                .setMessageId(R.string.leave_editor)
                .setPositiveTextId(R.string.save)
                .setNegativeTextId(R.string.cancel)
                .build()
                .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                    override fun onNegativeClick() {
                        discardAndFinish()
                    }

                    override fun onPositiveClick() {
                        trySave()
                    }
                }).show(this)
        } else {
            discardAndFinish()
        }
    }

    /**
     * The history flag is always true for text items made here.
     */
    private fun createTextHistoryItem(event: String, cookie: TextCookie): BaseHistoryItem {
        return TextHistoryItem(event, true, cookie)
    }

    private fun showImageOptions() {
        val active = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (active !is ImageOptionsFragment) {
            if (active != null) {
                hideOptions()
            }
            FragmentTransactions.addFragment(
                supportFragmentManager,
                R.id.editor_options_fragment,
                ImageOptionsFragment.newInstance(),
                "ImageOptionsFragment"
            )
        } else {
            active.onSelectionChanged()
        }
        recyclerViewContainer.visibility = View.GONE
    }

    /**
     * Does nothing while a template fragment is open; without a selected image the template id 0
     * is passed.
     */
    private fun showTemplateOptions(apply: Boolean) {
        if (supportFragmentManager.findFragmentByTag("ImageTemplateOptionsFragment") != null) return

        val view = draggableLayout.findSelectedView(ImageDraggableView::class.java)

        FragmentTransactions.addFragment(
            supportFragmentManager,
            R.id.editor_options_fragment,
            ApplyTemplateFragment.newInstance(view?.templateId ?: 0, apply),
            "ImageTemplateOptionsFragment"
        )
    }

    override fun onLayerChanged() {
    }

    /**
     * Packs the mode, the selected child index, every layer's cookie and the history uuid under
     * the keys that onInit and onRestoreState read back.
     */
    override fun createStateBundle(): Bundle {
        val outState = Bundle()
        outState.putInt("MODE", mode.ordinal)
        outState.putInt("SELECTED_VIEW_INDEX", draggableLayout.indexOfChild(draggableLayout.selectedView))
        outState.putParcelableArrayList("PARCELABLE_COOKIES", draggableLayout.cookies)
        outState.putString("HISTORY_COPY_UUID", historyCopyUuid)
        return outState
    }

    /**
     * The pair is recorded only if onPairRemoved stored a "before" pair. Each after-item is
     * linked to its own before-item, and the pending pair is cleared either way.
     */
    override fun onPairAdded(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        val before = pendingHistoryPair
        if (before != null) {
            pair.first.parent = before.first
            pair.second.parent = before.second
            historyStack.pushPair(pair)
        }
        pendingHistoryPair = null
    }

    /**
     * The button state comes from hasHistory rather than the passed value, and only a text options
     * fragment is updated.
     */
    override fun setUndoEnabled(enabled: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (fragment is TextOptionsFragment) {
            fragment.setUndoButtonEnabled(historyStack.hasHistory())
        }
    }

    /**
     * Returns at once when onInit has not started the job yet or the job has finished.
     */
    override suspend fun awaitReady() {
        initJob?.join()
    }

    /**
     * Duplicates the selected sticker with its current cookies, moved by twice the default image
     * offset; with no selected sticker nothing happens.
     */
    override fun onCloneElement() {
        val stickerView = draggableLayout.findSelectedView(SingleStickerView::class.java) ?: return
        lifecycleScope.launch {
            val clipart = StickersStore.getInstance().getClipart(stickerView.stickerId) ?: return@launch
            val shift = ImageDraggableView.DEFAULT_OFFSET * 2f
            addSticker(clipart, stickerView.component.toCookies(), PointF(shift, shift))
        }
    }

    override fun onCloneClick() {
        cloneSelected()
    }

    /**
     * Only stores the pair; it is recorded when onPairAdded follows.
     */
    override fun onPairRemoved(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        pendingHistoryPair = pair
    }

    /**
     * Prefers the layout's previous text selection and otherwise falls back to the topmost
     * unselected text view, or null.
     */
    override fun getPreviousComponent(): Any? {
        draggableLayout.previousSelectedTextView?.component?.let {
            return it
        }
        val textEditorView = draggableLayout.children
            .filterIsInstance<CollageTextEditorView>()
            .lastOrNull { !it.isSelected }
        return textEditorView?.component
    }

    /**
     * Undo works on the parent ("before") items: ADD re-creates the text, CHANGE_LAYER puts both
     * views back at their recorded indices, REMOVE deletes the selected view, and any other event
     * is applied to the matching text view.
     */
    override fun onUndo(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        val first = pair.first
        when (first.parent?.event) {
            "ADD" -> {
                lifecycleScope.launch {
                    // The cookie comes from the parent item, so a removed text comes back as it
                    // was before removal.
                    val cookie = (first.parent as? TextHistoryItem)?.cookie ?: return@launch
                    addTextView(cookie)
                }
                return
            }

            "CHANGE_LAYER" -> {
                val second = pair.second
                // Both views must still be present; if either was removed the layer change is
                // skipped.
                val draggableUndo = draggableLayout.children.firstOrNull {
                    getViewUniqueId(it) == first.parent!!.uniqueId
                }
                val draggableRedo = draggableLayout.children.firstOrNull {
                    getViewUniqueId(it) == second.parent!!.uniqueId
                }
                if (draggableUndo != null && draggableRedo != null) {
                    val undoHistoryItem = first.parent as ChangeLayerHistoryItem
                    val redoHistoryItem = second.parent as ChangeLayerHistoryItem
                    draggableLayout.removeView(draggableUndo)
                    // The first view is reinserted before the second, so the second index is
                    // applied to the list as left by the first move.
                    draggableLayout.addView(draggableUndo, undoHistoryItem.layerIndex)
                    draggableLayout.removeView(draggableRedo)
                    draggableLayout.addView(draggableRedo, redoHistoryItem.layerIndex)
                }
                return
            }

            "REMOVE" -> {
                // removeText acts on whatever view is selected, not on an id. Undoing a clone
                // therefore relies on the clone still being selected, which addTextView arranges
                // by default.
                removeText(false)
                return
            }
        }
        // Other events find the text view whose id matches the item and apply it there; nothing
        // happens when that text is gone.
        draggableLayout.children.filterIsInstance<CollageTextEditorView>().firstOrNull {
            it.component.uniqueId == first.uniqueId
        }?.let { textEditorView ->
            textEditorView.applyItem(first)
            syncTextOptionsIfNeeded()
            notifyHistoryChanged()
        }
    }

    /**
     * Touch is changed on every layer except the selected one; removeText enables it before a
     * removal and disables it again in EDIT mode.
     */
    override fun setOtherLayersTouchable(enabled: Boolean) {
        draggableLayout.children.forEach { child ->
            if (child != draggableLayout.selectedView) {
                when (child) {
                    is CollageTextEditorView -> child.setTouchEnabled(enabled)
                    is SingleStickerView -> child.setTouchEnabled(enabled)
                    is ImageDraggableView -> child.setTouchEnabled(enabled)
                }
            }
        }
    }

    /**
     * A billing manager is created with a listener that ignores every event and is stored for the
     * base activity.
     */
    override fun startBillingManager() {
        val manager = BillingManagerFactory.createBillingManager(this)
        manager.addBillingListener(object : BillingManager.BillingListener {
            override fun onConnected() {}

            override fun onPurchaseFailed() {}

            override fun onPurchased(skus: List<String>, restore: Boolean) {}

            override fun onPremiumChanged() {}

            override fun onNetworkError() {}
        })
        billingManager = manager
    }

    /**
     * Only stores the item; onAfterHistoryChange decides whether to push it.
     */
    override fun onBeforeHistoryChange(item: BaseHistoryItem) {
        pendingHistoryItem = item
    }

    override fun onItemChanged(item: BaseHistoryItem) {
        onBeforeHistoryChange(item)
    }

    /**
     * Both history-item callbacks route into the before/after pair handling.
     */
    override fun onItemSelected(item: BaseHistoryItem) {
        onAfterHistoryChange(item)
    }

    /**
     * A push changes what undo and redo can do, so the buttons are refreshed.
     */
    override fun onStateChanged() {
        onBottomBarCreated()
    }

    override fun onDismissed() {
    }

    /**
     * Only text removals are recorded in history, as an ADD before and a REMOVE after, which
     * onUndo reverses. Touch is enabled on every view while this view is removed, then
     * disabled again on the others in EDIT mode.
     */
    override fun removeText(addToHistory: Boolean) {
        // Example flow: removing a text records ADD before and REMOVE after, so undo re-adds it
        // and redo removes it again.
        val selectedView = draggableLayout.selectedView
        if (selectedView != null) {
            if (addToHistory && selectedView is CollageTextEditorView) {
                onBeforeHistoryChange(createTextHistoryItem("ADD", selectedView.component.cookie))
                onAfterHistoryChange(createTextHistoryItem("REMOVE", selectedView.component.cookie))
            }
            setOtherLayersTouchable(true)
            selectedView.isSelected = false
            draggableLayout.removeView(selectedView)
            // The view is detached first and then released.
            draggableLayout.releaseView(selectedView)
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)

        // Select another view unless the text options stay open after the last text was removed
        // with undo still available, or another kind of options fragment is shown
        val selectNext = if (fragment == null) {
            true
        } else if (fragment is TextOptionsFragment &&
            (draggableLayout.children.any { it is CollageTextEditorView } || !historyStack.canUndo())
        ) {
            true
        } else {
            // With another kind of options fragment shown, only element and image options lead to
            // a new selection.
            fragment is ElementOptionsFragment || fragment is ImageOptionsFragment
        }

        if (selectNext) {
            selectAfterRemove(selectedView)
            // Removing an image also closes its options after the new selection.
            if (selectedView is ImageDraggableView) {
                hideOptions()
            }
        } else if (fragment is TextOptionsFragment) {
            // A text fragment that stays open is told the text is gone instead.
            fragment.onTextRemoved()
        }

        if (mode == Mode.EDIT) {
            setOtherLayersTouchable(false)
        }
        refreshMenus()
        // Removal always ends on a rebuilt main menu.
        showMainMenu()
    }

    /**
     * Redo works on the "after" items, mirroring onUndo: ADD re-creates text, CHANGE_LAYER moves
     * views to their new indices, REMOVE deletes the selected view, and other events restore the
     * matching text view.
     */
    override fun onApply(pair: Pair<BaseHistoryItem, BaseHistoryItem>) {
        val first = pair.first
        when (first.event) {
            "ADD" -> {
                lifecycleScope.launch {
                    val cookie = (first as? TextHistoryItem)?.cookie ?: return@launch
                    addTextView(cookie)
                }
                return
            }

            "CHANGE_LAYER" -> {
                val second = pair.second
                val draggableUndo = draggableLayout.children.firstOrNull {
                    getViewUniqueId(it) == first.uniqueId
                }
                val draggableRedo = draggableLayout.children.firstOrNull {
                    getViewUniqueId(it) == second.uniqueId
                }
                if (draggableUndo != null && draggableRedo != null) {
                    val undoHistoryItem = first as ChangeLayerHistoryItem
                    val redoHistoryItem = second as ChangeLayerHistoryItem
                    draggableLayout.removeView(draggableUndo)
                    draggableLayout.addView(draggableUndo, undoHistoryItem.layerIndex)
                    draggableLayout.removeView(draggableRedo)
                    draggableLayout.addView(draggableRedo, redoHistoryItem.layerIndex)
                }
                return
            }

            "REMOVE" -> {
                removeText(false)
                return
            }
        }
        draggableLayout.children.filterIsInstance<CollageTextEditorView>().firstOrNull {
            it.component.uniqueId == first.uniqueId
        }?.let { textEditorView ->
            textEditorView.restoreItem(first)
            syncTextOptionsIfNeeded()
            notifyHistoryChanged()
        }
    }

    /**
     * Waits for initJob, then adds the text in EDIT mode and tells an open text fragment about it.
     */
    override suspend fun onAddText(textCookie: TextCookie?) {
        awaitReady()
        mode = Mode.EDIT
        addTextView(textCookie)
        val optionsFragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)

        if (optionsFragment is TextOptionsFragment) {
            optionsFragment.onTextAdded()
        }
    }

    /**
     * Tapping a text opens its options without the selection refresh and with the keyboard forced
     * when the fragment is new.
     */
    override fun onTextClick() {
        mode = Mode.EDIT
        showTextOptions(withEditorPanel = false, createNew = true)
    }

    override fun onBringToFront() {
        bringSelectedToFront()
    }

    override fun onSendBackward() {
        moveSelectedDown()
    }

    /**
     * Reacts to layout selection changes: the open options fragment is told first, then the
     * fragment that matches the new selection is shown, and the menus are rebuilt at the end.
     */
    override fun onSelectionChanged(view: View?, selected: Boolean) {
        val selectedView = draggableLayout.selectedView
        if (view != null) {
            val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
            if (fragment is BaseOptionsFragment2<*>) {
                fragment.onSelectionChanged()
            }
        }
        // When an image is deselected in EDIT mode and something else now holds the selection, the
        // image options close and the edit menu is shown instead.
        if (mode == Mode.EDIT && view is ImageDraggableView && selectedView !is ImageDraggableView &&
            supportFragmentManager.findFragmentById(R.id.editor_options_fragment) is ImageOptionsFragment
        ) {
            mode = Mode.NONE
            hideOptions()
            showEditMenu()
            return
        }
        when (selectedView) {
            is CollageTextEditorView -> {
                if (mode == Mode.EDIT) {
                    showTextOptions(view is CollageTextEditorView, textAdded)
                    textAdded = false
                }
            }

            is SingleStickerView -> {
                if (mode == Mode.EDIT) {
                    showElementOptions()
                }
            }

            is ImageDraggableView -> {
                // Images open their options in EDIT mode or while the edit menu is showing.
                if (mode == Mode.EDIT || isEditAdapterActive()) {
                    showImageOptions()
                }
            }

            else -> {
                if (isEditAdapterActive()) {
                    showMainMenu()
                }
                hideOptions()
            }
        }
        refreshMenus()
    }

    /**
     * Uses the same index rule as the backward entry in buildEditMenuItems.
     */
    override fun canMoveDown(): Boolean {
        if (draggableLayout.selectedView != null) {
            val selectedViewIndex = draggableLayout.indexOfChild(draggableLayout.selectedView)
            val isHasBgImage = draggableLayout.hasBackgroundView()
            if (isHasBgImage && selectedViewIndex > 1 || !isHasBgImage && selectedViewIndex > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Runs on every exit path; the shared history is reset and the pack manager's selection is
     * cleared after the base finish.
     */
    override fun finish() {
        super.finish()
        historyStack.reset(false)
        AppCore.getPackManager<PackItem<*>, Any>().clearSelected()
    }

    /**
     * The history snapshot and the state bundle are saved so onInit can rebuild the editor if the
     * activity is recreated after the delegate's screen.
     */
    override fun onReplaceImageClick() {
        collageEditDelegate.replaceImage(true)
        historyStack.saveSnapshot(historyCopyUuid)
        AppCore.getFileStore().save("DelegateBundleKey", createStateBundle())
    }

    /**
     * Returns null unless the current component is a text component.
     */
    override fun createHistoryItem(event: String): BaseHistoryItem? {
        val component = getCurrentComponent() as? EditorTextComponent ?: return null
        return createTextHistoryItem(event, component.cookie)
    }

    override fun setRedoEnabled(enabled: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
        if (fragment is TextOptionsFragment) {
            fragment.setRedoButtonEnabled(enabled)
        }
    }

    override fun onRemoveClick() {
        removeText(true)
    }

    /**
     * Pushes an item linked to the pending item. Items of different classes, or equal items, are
     * pushed only when their events differ; other items of the same class are always pushed.
     */
    override fun onAfterHistoryChange(item: BaseHistoryItem) {
        val cached = pendingHistoryItem
        if (cached != null) {
            if (item.javaClass != cached.javaClass || item == cached) {
                if (item.event != cached.event) {
                    item.parent = cached
                    historyStack.push(item)
                }
            } else {
                item.parent = cached
                historyStack.push(item)
            }
        }
        // The pending item is cleared only by an item of its own class, so one of another class
        // leaves it waiting.
        if (item.javaClass == pendingHistoryItem?.javaClass) {
            pendingHistoryItem = null
        }
    }

    override fun onAddStickerClick() {
        showStickerChooserForLastCategory()
    }

    /**
     * Returns null on an empty layout; selected images and no selection both give the layout
     * itself.
     */
    override fun getCurrentComponent(): Any? {
        if (draggableLayout.childCount == 0) {
            return null
        }
        return when (val selectedView = draggableLayout.selectedView) {
            is CollageTextEditorView -> selectedView.component
            is SingleStickerView -> selectedView.component
            else -> draggableLayout
        }
    }

    override fun onUndo() {
        historyStack.undo()
    }

    /**
     * The layout's change flags are handled and cleared before the result is routed by request
     * code.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selectedView = draggableLayout.findSelectedView(SingleStickerView::class.java)
        // A selection reset during the other screen picks a new selection based on the selected
        // sticker, or on none.
        if (draggableLayout.wasSelectionReset()) {
            selectAfterRemove(selectedView)
        }
        if (draggableLayout.wasTextChanged()) {
            val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
            if (fragment is TextOptionsFragment) {
                fragment.refreshChildPacks()
            }
        }
        if (draggableLayout.wasElementChanged()) {
            val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
            if (fragment is ElementOptionsFragment) {
                fragment.refreshElements()
            }
        }
        draggableLayout.clearChangeFlags()
        // Code 106 is the sticker chooser started by showStickerChooser; all other codes wait for
        // initJob and go to the edit delegate and then to the open options fragment.
        if (requestCode == 106) {
            onStickerChooserResult(resultCode, data)
        } else {
            lifecycleScope.launch {
                awaitReady()
                collageEditDelegate.handleActivityResult(requestCode, resultCode, data)
                val fragment = supportFragmentManager.findFragmentById(R.id.editor_options_fragment)
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The main bottom bar's camera and open-file buttons.
            R.id.camera_button -> cameraPhotoHandler.pickMedia()
            R.id.open_file_button -> photoPickerHandler.showMediaPicker()
        }
    }

    /**
     * setContentView runs before onInit so findViews can find the views, and attachHistory runs
     * before any restore can push items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getStringExtra("source_screen")
        photoPickerHandler.setSourceScreenName(source ?: "DecorDesign")
        setContentView(R.layout.activity_sticker_constructor)
        ResourceUtils.applyScreenOrientation(this)
        setupBackPressedCallback()
        // Cancelling the content dialog also dismisses progress.
        contentDialog.setOnCancelListener { dismissProgressDialog() }
        // The aspect ratio is backed up and set to ratio id 0 here; onSaved restores the backup.
        AspectRatio.getInstance().backup()
        AspectRatio.getInstance().setRatioId(0)
        attachHistory()
        onInit(savedInstanceState)
    }

    /**
     * Clears the static grid painter and the history listeners so nothing shared keeps pointing at
     * this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        GridPainter.clear()
        GridPainter.instance = null
        detachHistory()
    }

    @Suppress("DEPRECATION")
    override fun onBack() {
        onBackPressed()
    }

    /**
     * The cookie gets a new unique id before being added, so the copy is tracked on its own in
     * history.
     */
    override fun onCloneText() {
        val component = getCurrentComponent() as? EditorTextComponent ?: return
        val textCookie: TextCookie? = component.cookie
        if (textCookie != null) {
            textCookie.setUniqueId(UUID.randomUUID())
            lifecycleScope.launch {
                val textView = addTextView(textCookie, true)
                // Recorded as REMOVE before and ADD after, the reverse of a removal, so undo
                // deletes the selected clone and redo adds it again.
                onBeforeHistoryChange(createTextHistoryItem("REMOVE", textView.component.cookie))
                onAfterHistoryChange(createTextHistoryItem("ADD", textView.component.cookie))
            }
        }
    }

    override fun onRedo() {
        historyStack.redo()
    }

    /**
     * Applied to every text layer at once.
     */
    override fun setTextDoubleClickEnabled(enabled: Boolean) {
        draggableLayout.children.filterIsInstance<CollageTextEditorView>().forEach { child ->
            child.component.setDoubleTapEnabled(enabled)
        }
    }

    /**
     * Hands the selected image's data to the delegate, then saves the history snapshot and the
     * state bundle so the editor can be rebuilt afterwards; nothing happens without a selected
     * image.
     */
    override fun onImageEditClick() {
        val selectedImageView = draggableLayout.selectedView as? ImageDraggableView ?: return
        showProgress()
        lifecycleScope.launch {
            val data = selectedImageView.toData()
            collageEditDelegate.editBackground(data)
            historyStack.saveSnapshot(historyCopyUuid)
            AppCore.getFileStore().save("DelegateBundleKey", createStateBundle())
            dismissProgressDialog()
        }
    }

    /**
     * Also called from onStateChanged, so the undo and redo buttons follow each change to the
     * stack.
     */
    override fun onBottomBarCreated() {
        setUndoEnabled(historyStack.canUndo())
        setRedoEnabled(historyStack.canRedo())
    }

    /**
     * True when a selected view is below the top index.
     */
    override fun canMoveUp(): Boolean {
        if (draggableLayout.selectedView != null) {
            val selectedViewIndex = draggableLayout.indexOfChild(draggableLayout.selectedView)
            if (selectedViewIndex < draggableLayout.childCount - 1) {
                return true
            }
        }
        return false
    }

    /**
     * Told by trySave and processSave how saving the sticker goes.
     */
    private interface CloseListener {
        fun onStart()

        fun onError(e: Throwable)

        fun onSaved(photoPath: PhotoPath)
    }

    companion object {
        /**
         * Both are static, so queued files and history are shared across instances and outlive any
         * one activity.
         */
        private val filesToRemove = ArrayList<String>()
        private val historyStack = HistoryStack<BaseHistoryItem>()

        private enum class Mode {
            NONE,
            EDIT
        }
    }
}
