/*
 * Hosts a sticker editor over the current photo. It places clipart on a StickersView, shows an
 * options panel for the selected sticker, and either renders the stickers into the photo session
 * or hands their cookies back to a calling app. The activity starts in one of three ways: an edit
 * action from another app, a plain open driven by intent extras, or a restore from saved state.
 * Each way defers work that needs the view's size until the view has been laid out. Picking
 * stickers goes through a separate tabs activity whose result comes back under the EDITOR_STICKER
 * request code. Saving may first be held up by a locked-pack check, which calls save() again once
 * it completes.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.palette.graphics.Palette
import app.listeners.HistoryListener
import app.model.MiniatureModelPi
import app.overlay.TouchOverlayController
import app.resources.DimenRes
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds2
import app.billing.BillingManagerFactory
import com.ixlevia.telmelix.ads.BaseAdController
import com.ixlevia.telmelix.algorithm.SvgRenderAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Clipart
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.lazyView
import com.ixlevia.telmelix.utils.ActivityHelper
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.FavoriteStickers
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.PSFileProvider
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.glide.provider.CookieProvider
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.GridPainter
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.components.StickersView
import com.ixlevia.telmelix.visual.fragment.BaseOptionsFragment2
import com.ixlevia.telmelix.visual.fragment.ElementOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import app.cache.EffectTracker
import org.jacoco.core.data.Pfk.PvPlZ
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import org.json.JSONArray
import java.io.File
import java.io.Serializable
import java.util.Vector
import listeners.BackPressHandler
import listeners.CloseListener
import wh.ElementActionListener
import callbacks.FragmentHost
import callbacks.TextEditCallback
import callbacks.UserAgentSource

class EditorStickersActivity : BaseActivity(),
    FragmentHost,
    View.OnClickListener,
    UserAgentSource,
    TextEditCallback,
    CloseListener,
    ElementActionListener,
    View.OnLayoutChangeListener,
    BaseAdController.RewardListener,
    HistoryListener<TouchOverlayController> {

    /**
     * True once the activity was started by an edit action or restored as such; it switches
     * onClose and save to the path that returns cookies to the caller instead of writing an
     * operation.
     */
    private var isOpenedFromAnotherApp = false
    private var anotherAppPackageName: String? = null
    /**
     * Cookies sent by the calling app, kept as JSON; after undoLastSticker runs, this holds every
     * entry except the last one, which now lives on the view.
     */
    private var anotherAppCookies: JSONArray? = null
    /**
     * Chooses between the decor and sticker edit actions for the result intent built in
     * saveAndReturnCookies.
     */
    private var decorMode = false
    private var palette: Palette? = null
    /**
     * -1 means no sticker has been recorded yet; openStickerCategory then falls back to the active
     * element's id.
     */
    private var lastAddedStickerId = -1
    /**
     * Extra space taken from the bottom, set by onRewardEarned and subtracted in updateViewHeight.
     */
    private var bottomOffset = 0
    /**
     * Filled by loadPalette in descending population order.
     */
    private val swatches = ArrayList<Palette.Swatch>()
    private val stickersView: StickersView by lazyView(IdResources.stickersView)
    private val bottomBar: BottomBar by lazyView(IdResources.bottomBar)
    /**
     * Content height minus the bottom bar height; it stays 0 until measured, and onLayoutChange
     * skips resizing while it is 0.
     */
    private var availableHeight = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activityStickers)
        ResourceUtils.applyScreenOrientation(this)
        setOperationTitle(ResourceIds2.stickersTitle)
        ActivityHelper.onActivityStart(this)
        registerBackHandler()
        val contentView = findViewById<View>(IdResources.mainLayout)
        // Height can only be read after layout, so an already laid-out view is measured at once
        // and otherwise a one-shot listener measures it on the first layout pass.
        if (contentView.isLaidOut && !contentView.isLayoutRequested) {
            availableHeight = findViewById<View>(android.R.id.content).height - resources.getDimension(DimenRes.bottomBarHeight)
        } else {
            contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first so the measurement runs only on the first layout.
                    view.removeOnLayoutChangeListener(this)
                    availableHeight = findViewById<View>(android.R.id.content).height - resources.getDimension(DimenRes.bottomBarHeight)
                }
            })
        }
        // DISABLE_TRANSFORM stops touch editing of the stickers; the same flag is also passed to
        // the options panel.
        if (getExtraFlag("DISABLE_TRANSFORM")) {
            stickersView.disableTouch()
        }
        GridPainter.instance = findViewById(IdResources.gridPainter)
        stickersView.setSelectionChangedListener(this)
        // A fresh start chooses between the external edit path and the plain open; a recreated
        // activity rebuilds only from the saved bundle, so intent extras are not replayed.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(25))
            if (isEditAction(intent.action)) {
                onActionEdit(intent.extras!!)
            } else {
                onSimpleOpen()
            }
        } else {
            onRestoreState(savedInstanceState)
        }
        // These run on every creation, including after a restore.
        loadPalette()
        setupBottomBar()
        ActivityHelper.addRewardListener(this)
        packDialogManager.addStateListener(this)
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    /**
     * Leaving the screen goes ahead only when there is no options panel, or when the panel is a
     * BackPressHandler whose onBackPressed returns true; otherwise back does nothing more here.
     */
    private fun handleBack() {
        val rightPanel = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
        val backHandled = rightPanel == null ||
                (rightPanel is BackPressHandler && rightPanel.onBackPressed())
        if (!backHandled) return
        // With no edits, or with stickers that match the stored operation, the activity finishes
        // at once; otherwise a dialog offers to save or discard.
        if (!stickersView.hasChanges || !hasUnsavedChanges()) {
            finish()
        } else {
            val listener = object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() { save() }
                override fun onNegativeClick() { finish() }
            }
            SimpleDialogFragment.newBuilder()
                .setTitleId(ResourceIds2.exitDialogTitle)
                .setMessageId(ResourceIds2.exitDialogMessage)
                .setPositiveTextId(ResourceIds2.exitDialogSave)
                .setNegativeTextId(ResourceIds2.exitDialogDiscard)
                .build()
                .setButtonListener(listener)
                .show(this)
        }
    }

    /**
     * Palette generation is asynchronous; the callback stores the palette and re-sorts swatches by
     * descending population, for example populations 10, 50 and 30 become 50, 30, 10. Any
     * exception while reading the session bitmap is swallowed, which leaves the palette null.
     */
    private fun loadPalette() {
        try {
            val photo = PhotoHolderManager.getInstance().getSession2()
            Palette.Builder(photo.bitmap).apply {
                maximumColorCount(24)
                generate { palette ->
                    if (palette == null) return@generate
                    this@EditorStickersActivity.palette = palette
                    swatches.clear()
                    swatches.addAll(palette.swatches)
                    swatches.sortWith { o1, o2 -> o2.population - o1.population }
                }
            }
        } catch (ignore: Exception) {}
    }

    private fun setupBottomBar() {
        bottomBar.removeAllViews()
        // HIDE_MULTIPLY_ADD removes the add button; the spacer and the apply button are always
        // added.
        if (!getExtraFlag("HIDE_MULTIPLY_ADD")) {
            bottomBar.addAddButton()
        }
        bottomBar.addEmptyLayout()
        bottomBar.addApplyButton()
    }

    /**
     * Returns false when there are no extras or the key is absent.
     */
    private fun getExtraFlag(key: String): Boolean {
        return intent.extras?.getBoolean(key) ?: false
    }

    /**
     * A missing or malformed cookie string yields an empty array, so callers can test length()
     * instead of null.
     */
    private fun parseCookies(extras: Bundle): JSONArray {
        return try {
            JSONArray(extras.getString(PARAM_COOKIE))
        } catch (ignore: Exception) {
            JSONArray()
        }
    }

    private fun isEditAction(action: String?) =
        action == ACTION_EDIT_STICKER || action == ACTION_EDIT_DECOR

    private fun isEditPresetOperation() =
        intent.getBooleanExtra(EDIT_PRESET_OPERATION, false)


    /**
     * A sticker set that was never saved (operationPosition -1) always counts as changed;
     * otherwise the stored operation's cookie is compared by != against one built from the current
     * view stickers with the same false flag that doSave uses.
     */
    private fun hasUnsavedChanges() =
        operationPosition == -1 || AppCore.getOperationsManager().getOperation(operationPosition).cookie() != 
            StickerOperationCookie(stickersView.getSvgCookiesList(), false)

    /**
     * Runs on Dispatchers.Default. The caller ignores the returned image and reads the new
     * session's bitmap through getSession2 after this returns.
     */
    private suspend fun loadPhoto(path: String?): EditableImage {
        return withContext(Dispatchers.Default) {
            // As in TextEditorActivity: the path becomes the selection, then a fresh session loads it.
            AppCore.getPreferences().putString("SELECTED_URI", "")
            AppCore.getPreferences().putString("SELECTED_PATH", path)
            PhotoHolderManager.getInstance().clear()
            PhotoHolderManager.getInstance().obtainSession(true)
        }
    }

    /**
     * Caller-app entry: the package name and cookies are kept for the reply. The photo is loaded
     * off the main thread and copied into the view before any sticker is placed.
     */
    private fun onActionEdit(extras: Bundle) {
        isOpenedFromAnotherApp = true
        anotherAppPackageName = extras.getString(EXTRA_POSTERS_PACKAGE_NAME)
        anotherAppCookies = parseCookies(extras)
        val isNew = extras.getBoolean(EXTRA_IS_NEW)
        lifecycleScope.launch {
            loadPhoto(extras.getString(EXTRA_FILE_PATH))
            stickersView.setBitmap(BitmapUtils2.copyBitmap(PhotoHolderManager.getInstance().getSession2().bitmap))
            // A new request goes straight to the picker; otherwise, when cookies were sent, the
            // last one is moved onto the view for editing.
            if (isNew) {
                openStickerCategory()
            } else if (anotherAppCookies!!.length() > 0) {
                val versionCode = extras.getInt(EXTRA_CP_VERSION_CODE)
                var isDecor = false
                // Version code 0 (also what getInt returns when the extra is missing) means the
                // caller did not mark decor stickers, so decor is inferred: the last cookie counts
                // as decor when its clipart exists and isImage() is true.
                if (versionCode == 0) {
                    val lastJson = anotherAppCookies!!.optJSONObject(anotherAppCookies!!.length() - 1)
                    val lastCookie = SvgCookies(lastJson)
                    val clipart = StickersStore.getInstance().getClipart(lastCookie.id)
                    isDecor = clipart != null && clipart.isImage()
                }
                decorMode = isDecor
                undoLastSticker(isDecor, versionCode)
                showElementOptions()
            }
        }
    }

    /**
     * Restores the fields written by getStateToSave; a missing or unparsable cookie string leaves
     * anotherAppCookies null.
     */
    private fun onRestoreState(savedInstanceState: Bundle) {
        lastAddedStickerId = savedInstanceState.getInt(EXTRA_STICKER_ID, -1)
        operationPosition = savedInstanceState.getInt(EXTRA_OPERATION_POSITION)
        isOpenedFromAnotherApp = savedInstanceState.getBoolean(EXTRA_IS_OPENED_FROM_ANOTHER_APP)
        anotherAppPackageName = savedInstanceState.getString(EXTRA_ANOTHER_APP_PACKAGE_NAME)
        anotherAppCookies = savedInstanceState.getString(EXTRA_ANOTHER_APP_COOKIES)?.let { runCatching { JSONArray(it) }.getOrNull() }
        val cookies = savedInstanceState.getSerializable(EXTRA_STICKER_COOKIES)
        // Stickers are positioned relative to the view's size, so restoring waits for a layout
        // pass when none has happened yet.
        if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
            lifecycleScope.launch {
                restoreStickers(cookies)
            }
        } else {
            stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    lifecycleScope.launch {
                        restoreStickers(cookies)
                    }
                }
            })
        }
    }

    /**
     * Sets the background first, then re-adds each saved sticker; entries that are not SvgCookies,
     * or whose clipart is no longer in StickersStore, are skipped.
     */
    private suspend fun restoreStickers(cookies: Serializable?) {
        setViewBitmap()
        (cookies as? Vector<*>)?.forEach { item ->
            val svgCookies = item as? SvgCookies ?: return@forEach
            val clipart = StickersStore.getInstance().getClipart(svgCookies.id) ?: return@forEach
            addStickerToView(clipart, svgCookies)
        }
    }

    private fun onSimpleOpen() {
        // The design activity is launched first when asked for; the rest of this method still
        // runs, and its result comes back through onActivityResult under EDITOR_STICKER.
        if (intent.getBooleanExtra(OPEN_CONSTRUCTOR, false)) {
            openConstructor()
        }
        lifecycleScope.launch {
            setViewBitmap()
            // Extras are checked in a fixed order: preset edit, then several cookies, then one
            // edited cookie, then an operation position; only the first match is used.
            if (isEditPresetOperation()) {
                undoLastOperation()
            } else {
                if (intent.hasExtra(MULTI_STICKER_COOKIE)) {
                    val parcelables = intent.getParcelableArrayExtra(MULTI_STICKER_COOKIE)
                    // Every entry is cast to SvgCookies, so this extra must hold only that type.
                    val cookies = parcelables!!.map { it as SvgCookies }.toList()
                    if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
                        for (cookies in cookies) {
                            val clipart = StickersStore.getInstance().getClipart(cookies.id) ?: continue
                            addStickerToView(clipart, cookies)
                        }
                        showElementOptions()
                    } else {
                        stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                view.removeOnLayoutChangeListener(this)
                                for (svgCookies in cookies) {
                                    val clipart = StickersStore.getInstance().getClipart(svgCookies.id) ?: continue
                                    addStickerToView(clipart, svgCookies)
                                }
                                showElementOptions()
                            }
                        })
                    }
                } else if (intent.hasExtra(EDITED_STICKER_COOKIE)) {
                    // This path calls addClipart directly rather than addStickerToView, so it
                    // shows no error toast and applies no default color; a missing clipart ends
                    // the coroutine.
                    intent.getStringExtra(EDITED_STICKER_COOKIE)?.let {
                        val cookies = SvgCookies(it)
                        val clipart = StickersStore.getInstance().getClipart(cookies.id) ?: return@launch
                        stickersView.addClipart(clipart, cookies)
                        showElementOptions()
                    }
                } else {
                    // -1 means no stored operation to edit, so the launching intent is treated
                    // like a picker result and handleIntent reads its id extra.
                    val operationPosition = intent.getIntExtra(OPERATION_POSITION, -1)
                    if (operationPosition == -1) {
                        if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
                            handleIntent(intent)
                        } else {
                            stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                    view.removeOnLayoutChangeListener(this)
                                    handleIntent(intent)
                                }
                            })
                        }
                    } else {
                        restoreOperation(operationPosition)
                    }
                }
            }
        }
    }

    /**
     * In portrait the options panel sits below the stickers, so its height is subtracted whenever
     * a panel is attached. For example, availableHeight 1600 with a 400 panel and a bottomOffset
     * of 100 fits the view to 1100; in landscape the same case gives 1500.
     */
    private fun updateViewHeight() {
        val rightPanelHeight =
            if (!AppCore.isLandscape() && supportFragmentManager.findFragmentById(IdResources.fragmentLayout) != null) {
                resources.getDimensionPixelSize(DimenRes.optionsPanelHeight)
            } else 0
        stickersView.fitBoundsToHeight(availableHeight - rightPanelHeight - bottomOffset)
    }

    /**
     * Failures to start the design activity are ignored, leaving the editor open as it was.
     */
    private fun openConstructor() {
        try {
            startActivityForResult(Intent(this, EditorDecorDesignActivity::class.java), EDITOR_STICKER)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Reuses a panel that is already shown by telling it that the selection changed; otherwise it
     * adds a new panel, configured from the same intent flags used for the bottom bar.
     */
    private fun showElementOptions() {
        val currentFragment = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
        if (currentFragment is ElementOptionsFragment) {
            currentFragment.onSelectionChanged()
        } else {
            FragmentTransactions.replaceFragmentNow(
                supportFragmentManager,
                IdResources.fragmentLayout,
                ElementOptionsFragment.newInstance(
                    false,
                    !getExtraFlag("HIDE_MULTIPLY_ADD"),
                    !getExtraFlag("HIDE_MULTIPLY_ADD"),
                    !getExtraFlag("HIDE_FAVORITE"),
                    getExtraFlag("DISABLE_TRANSFORM"),
                    !getExtraFlag("HIDE_MULTIPLY_ADD"),
                    showForwardButton = intent.getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false)
                ),
                "ElementOptionsFragment"
            )
            // Posted so the view measures again after the new panel has taken its space.
            stickersView.post { stickersView.requestLayout() }
        }
    }

    /**
     * Picks the picker category from the last sticker. Example: the favorite preference is on but
     * there are no favorites, so the preference is reset to "0", the category becomes 0, and the
     * last line turns 0 into -1.
     */
    private fun openStickerCategory() {
        val defaultId = -1
        if (lastAddedStickerId == defaultId) {
            // When nothing was recorded yet, the selected sticker's cookie id is used, or -1 if
            // nothing is selected.
            lastAddedStickerId = stickersView.activeElement?.cookieId ?: defaultId
        }
        val categoryId = when {
            AppCore.getPreferences().getBoolean(APP_PREF_LAST_IS_FAVORITE) ->
                if (FavoriteStickers.getInstance().isEmpty) {
                    AppCore.getPreferences().putString(APP_PREF_LAST_IS_FAVORITE, "0")
                    0
                } else {
                    -100
                }
            StickersStore.isStickerInstalled(lastAddedStickerId) ->
                -99
            StickersStore.isUserStickerId(lastAddedStickerId) ->
                if (StickersStore.getInstance().hasCustomStickers()) {
                    -101
                } else {
                    defaultId
                }
            else -> {
                // For any other sticker, its pack is opened only if that pack is purchased;
                // otherwise the default -1 is used.
                val packId = StickersStore.getInstance().findPackIdFor(lastAddedStickerId)
                if (AppCore.getPackManager<PackItem<Any>, Any>().isPurchasedPack(packId)) {
                    packId
                } else {
                    defaultId
                }
            }
        }
        startStickersTabs(if (categoryId != 0) categoryId else defaultId)
    }

    /**
     * When opened by another app, every original extra is passed through to the picker; otherwise
     * the tags and my-stickers sections are enabled. The picker's result is handled in
     * onActivityResult.
     */
    private fun startStickersTabs(stickerPackId: Int) {
        val intent = Intent(this, StickersSwipeyTabsActivity::class.java)
        
        val extras = this.intent.extras
        if (extras != null && isOpenedFromAnotherApp) {
            intent.putExtras(extras)
        } else {
            intent.putExtra("SHOW_TAGS", true)
            intent.putExtra("SHOW_MY_STICKERS", true)
        }
        
        intent.putExtra(PvPlZ.commandKey, EDITOR_STICKER)
        intent.putExtra(EXTRA_PACK_ID, stickerPackId)
        intent.putExtra(KEY_LAST_STICKER_ID, lastAddedStickerId)
        // The last-used tab comes from preferences, with 700 when none is stored.
        intent.putExtra("tab", AppCore.getPreferences().getIntWithDefault(APP_PREF_LAST_TAB, 700))
        startActivityForResult(intent, EDITOR_STICKER)
    }

    // moves the last cookie of the other app from the list onto the view
    private fun undoLastSticker(hasDecorSticker: Boolean, cpVersionCode: Int) {
        // Precondition: anotherAppCookies is non-null. Example: with three cookies, indices 0 and
        // 1 are kept in the new array and index 2 is placed on the view. If its clipart is
        // missing, that cookie is dropped from both places.
        val lastJson = anotherAppCookies!!.optJSONObject(anotherAppCookies!!.length() - 1)
        val copy = JSONArray()
        for (i in 0 until anotherAppCookies!!.length() - 1) {
            copy.put(anotherAppCookies!!.optJSONObject(i))
        }
        anotherAppCookies = copy
        lastJson?.let {
            val cookies = SvgCookies(it)
            // Only version 0 callers have their decor flag overwritten with the inferred value.
            if (cpVersionCode == 0) {
                cookies.isDecor = hasDecorSticker
            }
            val clipart = StickersStore.getInstance().getClipart(cookies.id) ?: return
            stickersView.addClipart(clipart, cookies)
        }
    }

    /**
     * Adds stickers from a copy of the operation's cookie so that edits on the view do not change
     * the stored operation; ids missing from StickersStore are skipped. The layout-deferred branch
     * repeats the same steps once the view has a size.
     */
    private fun applyOperation(operation: Operation) {
        if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
            val operationCookie = operation.cookie() as StickerOperationCookie
            val cookies = operationCookie.cloneObject().svgCookies
            for (i in 0 until cookies.size) {
                val svgCookie = SvgCookies(cookies[i])
                val clipart = StickersStore.getInstance().getClipart(svgCookie.id)
                if (clipart != null) {
                    addStickerToView(clipart, svgCookie)
                }
            }
            showElementOptions()
        } else {
            stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    val operationCookie = operation.cookie() as StickerOperationCookie
                    val cookies = operationCookie.cloneObject().svgCookies
                    for (i in 0 until cookies.size) {
                        val svgCookie = SvgCookies(cookies[i])
                        val clipart = StickersStore.getInstance().getClipart(svgCookie.id)
                        if (clipart != null) {
                            addStickerToView(clipart, svgCookie)
                        }
                    }
                    showElementOptions()
                }
            })
        }
    }

    /**
     * Only an operation of type 25, the type doSave writes, is reopened. Storing its position
     * makes hasUnsavedChanges compare against it and makes doSave replace it instead of appending.
     */
    private fun restoreOperation(operationPosition: Int) {
        val operation = AppCore.getOperationsManager().getOperation(operationPosition)
        
        if (operation != null && operation.type() == 25) {
            super.operationPosition = operationPosition
            applyOperation(operation)
        }
    }

    /**
     * Loads the last recorded operation onto the view and then clears the whole operation history,
     * so saving afterwards starts a new list with this operation.
     */
    private fun undoLastOperation() {
        if (!AppCore.getOperationsManager().isEmpty()) {
            val history = ArrayList(AppCore.getOperationsManager().getOperations())
            applyOperation(history[history.size - 1])
            AppCore.getOperationsManager().clear()
        }
    }

    override fun onOptionsApplied() {
        openStickerCategory()
    }

    /**
     * Stickers whose source has gone while the picker was open are removed first. A successful
     * pick is added once the view is laid out; a cancelled pick that leaves no stickers also
     * removes the options panel. Other request codes are forwarded to the panel fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDITOR_STICKER) {
            stickersView.removeMissingStickers()
            if (resultCode == RESULT_OK && data != null) {
                if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
                    handleIntent(data)
                } else {
                    stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            view.removeOnLayoutChangeListener(this)
                            handleIntent(data)
                        }
                    })
                }
            } else if (stickersView.stickerCount == 0) {
                val optionsFragment = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
                if (optionsFragment != null) {
                    FragmentTransactions.removeFragmentNow(supportFragmentManager, optionsFragment)
                    stickersView.requestLayout()
                }
            }
        } else {
            supportFragmentManager.findFragmentById(IdResources.fragmentLayout)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The picked id is stored in lastAddedStickerId even when its clipart is missing, which then
     * ends the method. When CookieProvider has saved settings for the id, a fresh cookie copies
     * them and resets the position fields; with no saved settings, null is passed and the view
     * uses its defaults.
     */
    private fun handleIntent(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            val id = extras.getInt("id", -1)
            lastAddedStickerId = id
            val clipart = StickersStore.getInstance().getClipart(id) ?: return
            AppCore.getPreferences().putInt(APP_PREF_LAST_STICKER_ID, id)
            val cookies = CookieProvider.getCookies(id)?.let {
                SvgCookies(id).apply {
                    copy(it)
                    x = 0f
                    y = 0f
                    diff = 2f
                    // Float.MIN_VALUE is the smallest positive float, not a negative value.
                    leftOffset = Float.MIN_VALUE
                    topOffset = Float.MIN_VALUE
                }
            }
            if (addStickerToView(clipart, cookies)) {
                showElementOptions()
            }
        }
    }

    /**
     * Returns false and shows a toast when the view rejects the clipart. The toast goes through
     * runOnUiThread because callers also run inside coroutines and layout callbacks.
     */
    private fun addStickerToView(clipart: Clipart, cookies: SvgCookies?): Boolean {
        val touchOverlay = stickersView.addClipart(clipart, cookies)
        if (touchOverlay == null) {
            runOnUiThread { AppToast.show(bottomBar, ResourceIds2.stickerAddError) }
            return false
        }
        // new single-colored stickers get a default color
        if (!clipart.isImage() && cookies == null && touchOverlay.cookies.svgDocument.isSolid() && (StickersStore.isStickerInstalled(clipart.id) || touchOverlay.cookies.svgDocument.isBlackColor())) {
            touchOverlay.setNewColor(-135969)
        }
        return true
    }

    /**
     * Stickers from a pack that changed state are removed from the view.
     */
    override fun onElementSetChanged(packListItem: PackListItem) {
        stickersView.removeStickersOfPack(packListItem)
    }

    /**
     * Mirrors onRestoreState key for key; the caller-app cookies are written only when present, so
     * a restore reads null for them otherwise.
     */
    override fun getStateToSave(): Bundle? {
        val outState = Bundle()
        outState.putInt(EXTRA_STICKER_ID, lastAddedStickerId)
        outState.putSerializable(EXTRA_STICKER_COOKIES, stickersView.getSvgCookiesList())
        outState.putBoolean(EXTRA_IS_OPENED_FROM_ANOTHER_APP, isOpenedFromAnotherApp)
        outState.putString(EXTRA_ANOTHER_APP_PACKAGE_NAME, anotherAppPackageName)
        outState.putInt(EXTRA_OPERATION_POSITION, operationPosition)
        if (anotherAppCookies != null) {
            outState.putString(EXTRA_ANOTHER_APP_COOKIES, anotherAppCookies.toString())
        }
        return outState
    }

    override fun onStickersReset() {
        stickersView.resetSelection()
        val fragment = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
        if (fragment is BaseOptionsFragment2<*>) {
            fragment.onSelectionCleared()
        }
    }

    /**
     * Resets the stored border size to -50 and the selected sticker's state. The panel is removed
     * once no stickers remain; otherwise it is told the selection changed.
     */
    override fun onOptionsDismissed(changed: Boolean) {
        AppCore.getPreferences().putInt(APP_PREF_STICKER_BORDER_SIZE, -50)
        stickersView.activeElement?.resetState()
        val fragment = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
        if (stickersView.stickerCount == 0) {
            if (fragment != null) {
                FragmentTransactions.removeFragmentNow(supportFragmentManager, fragment)
                stickersView.requestLayout()
            }
        } else if (fragment is BaseOptionsFragment2<*>) {
            fragment.onSelectionChanged()
        }
    }

    /**
     * With no stickers or no unsaved changes the activity just finishes, and a caller app gets
     * RESULT_CANCELED after the shared photo is cleared; otherwise it saves.
     */
    override fun onClose() {
        if (stickersView.stickerCount <= 0 || !hasUnsavedChanges()) {
            if (isOpenedFromAnotherApp) {
                PhotoHolderManager.getInstance().clear()
                setResult(RESULT_CANCELED)
            }
            finish()
        } else {
            save()
        }
    }

    /**
     * Outside debug builds, and unless the ad-allow preference is set, the first sticker from a
     * locked pack (pack id above 0) hands control to the check, which is given save() to run again
     * afterwards; the rest of save waits for that.
     */
    private fun save() {
        if (!FeatureFlags.IS_DEBUG && !AppCore.getPreferences().getBoolean(APP_PREF_ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN)) {
            for (cookies in stickersView.getSvgCookiesList()) {
                val id = cookies.id
                val packId = StickersStore.getInstance().getClipart(id).packId
                if (packId > 0 && AppCore.getPackManager<PackItem<Any>, Any>().isLocked(packId)) {
                    AppCore.getOrCreateVisualView().check(this, packId, id) { save() }
                    return
                }
            }
        }

        // Callers that asked for cookies, or post-processing when some sticker has a screen-mode
        // SVG, get the cookie array under PARAM_COOKIE and nothing is drawn into the photo.
        val returnCookies = intent.getBooleanExtra("RETURN_RESULT_WITH_COOKIES", false)
        val applyPostProcess = intent.getBooleanExtra("APPLY_POST_PROCESS", false) && stickersView.getSvgCookiesList().any { it.hasScreenModeSvg() }
        if (applyPostProcess || returnCookies) {
            val data = Intent().apply {
                putExtra(PARAM_COOKIE, stickersView.getSvgCookiesList().toTypedArray())
            }
            setResult(RESULT_OK, data)
            finish()
            return
        }

        if (isOpenedFromAnotherApp) {
            saveAndReturnCookies()
        } else {
            showProgress()
            // Rendering runs on Dispatchers.Default behind a progress dialog.
            lifecycleScope.launch(Dispatchers.Default) {
                doSave()
            }
        }
    }

    /**
     * Draws every sticker into a mutable copy of the session bitmap, stores a copy of the result
     * in the session, and adds a new operation or replaces the one at operationPosition. A null
     * bitmap is only reported, yet the activity still returns RESULT_OK with the incoming pack id,
     * which defaults to 0.
     */
    private fun doSave() {
        val cookies = stickersView.getSvgCookiesList()
        val operation = Operation(25, StickerOperationCookie(cookies, false))
        
        val session = PhotoHolderManager.getInstance().obtainSession(true)
        var photo = session.bitmap
        if (photo != null) {
            if (!photo.isMutable) {
                photo = photo.copy(Bitmap.Config.ARGB_8888, true)
            }
            for (i in 0 until cookies.size) {
                SvgRenderAlgorithm.drawSvg(photo, cookies.elementAt(i))
            }
            session.setBitmap2(Bitmap.createBitmap(photo), null)
            if (operationPosition == -1) {
                AppCore.getOperationsManager().addOperation(operation, photo)
            } else {
                AppCore.getOperationsManager().replaceOperation(operationPosition, operation, photo)
            }
            logSaveEvent(operation.name())
        } else {
            Logger2.INSTANCE.reportError(Exception("EditorStickersActivity: doSave photo.bitmap is null"), "errMsg " + PhotoHolderManager.getInstance().getLastError())
        }

        val intent = Intent()
        intent.putExtra(EXTRA_PACK_ID, this.intent.getIntExtra(EXTRA_PACK_ID, 0))
        setResult(RESULT_OK, intent)
        
        dismissProgressDialog()
        finish()
    }

    /**
     * Starts from the caller's remaining cookies and skips null entries, then appends every
     * sticker on the view with a readable URI. For example, three incoming cookies, with the last
     * moved onto the view and one more sticker added, give 2 + 2 = 4 entries.
     */
    private fun saveAndReturnCookies() {
        val jsonArray = JSONArray()
        for (i in 0 until anotherAppCookies!!.length()) {
            val json = anotherAppCookies!!.optJSONObject(i)
            if (json != null) {
                jsonArray.put(json)
            }
        }

        for (cookies in stickersView.getSvgCookiesList()) {
            val id = cookies.id
            val clipart = StickersStore.getInstance().getClipart(id)
            try {
                val uri: Uri
                // Installed stickers are addressed as app resources; others are shared through the
                // file provider. Either way the caller package gets read permission on the URI.
                if (StickersStore.isStickerInstalled(clipart.id)) {
                    uri = Uri.parse("android.resource://$packageName/${clipart.resId}")
                } else {
                    uri = PSFileProvider.getUriForFile(this, "com.ixlevia.telmelix.provider", File(clipart.path!!))
                }

                applicationContext.grantUriPermission(anotherAppPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                cookies.uri = uri
                jsonArray.put(cookies.makeJSON())
            } catch (e: Exception) {
                Logger2.INSTANCE.logError(e)
            }
        }

        // The reply uses the same action the caller used, chosen from decorMode.
        val resultIntent = Intent(if (decorMode) ACTION_EDIT_DECOR else ACTION_EDIT_STICKER).apply {
            putExtra(PARAM_COOKIE, jsonArray.toString())
        }
        
        setResult(RESULT_OK, resultIntent)
        
        PhotoHolderManager.getInstance().clear()
        finish()
    }

    /** The options' delete and clone act on the selected sticker, which StickersView keeps on top. */
    override fun onRemoveClick() {
        stickersView.removeTopSticker()
        // Dismissing afterwards removes the panel when that was the last sticker.
        onOptionsDismissed(true)
    }

    /**
     * The click handler shares this path.
     */
    override fun onCloneElement() = stickersView.duplicateTopSticker()

    override fun onCloneClick() = onCloneElement()

    override fun onAddStickerClick() = openStickerCategory()

    /** Stickers are the only layers here: there is no image to replace or edit. */
    override fun onReplaceImageClick() = Unit

    override fun onImageEditClick() = Unit

    override fun onLayerChanged() = stickersView.invalidate()

    /**
     * The !! holds because getStateToSave here always builds and returns a bundle.
     */
    override fun createStateBundle(): Bundle = getStateToSave()!!

    override fun onClick(view: View) {
        when (view.id) {
            com.ixlevia.telmelix.R.id.bottom_bar_add_button -> openStickerCategory()
            IdResources.bottom_bar_apply_button -> onClose()
        }
    }

    /**
     * This listener is the activity itself, attached in onResume and removed in onPause; it
     * resizes only after availableHeight has been measured.
     */
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (availableHeight > 0) {
            updateViewHeight()
        }
    }

    /**
     * The payload becomes the bottom offset that updateViewHeight applies on the next layout.
     */
    override fun onRewardEarned(payload: Int) {
        bottomOffset = payload
        stickersView.requestLayout()
    }

    override fun startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this)
    }

    /**
     * Clears the tracker entries for MiniatureModelPi each time the activity finishes, whatever
     * path led here.
     */
    override fun finish() {
        super.finish()
        EffectTracker.obtain().clearForClass(MiniatureModelPi::class.java)
    }

    override fun onDestroy() {
        packDialogManager.removeStateListener(this)
        super.onDestroy()
        ActivityHelper.registerListener(this)
    }

    override fun onPause() {
        super.onPause()
        stickersView.removeOnLayoutChangeListener(this)
    }

    /**
     * A session modified while the activity was in the background is reloaded into the view.
     */
    override fun onResume() {
        super.onResume()
        stickersView.addOnLayoutChangeListener(this)
        if (PhotoHolderManager.getInstance().obtainSession(false).isModified()) {
            lifecycleScope.launch {
                setViewBitmap()
            }
        }
    }

    /**
     * The copy is made off the main thread; setting it on the view waits for layout when the view
     * has no size yet.
     */
    private suspend fun setViewBitmap() {
        coroutineScope {
            val bitmap = withContext(Dispatchers.Default) {
                BitmapUtils2.copyBitmap(PhotoHolderManager.getInstance().getSession2().bitmap)
            }
            if (stickersView.isLaidOut && !stickersView.isLayoutRequested) {
                stickersView.setBitmap(bitmap)
            } else {
                stickersView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        view.removeOnLayoutChangeListener(this)
                        stickersView.setBitmap(bitmap)
                    }
                })
            }
        }
    }

    override fun getCurrentComponent(): Any? {
        return stickersView.activeElement
    }

    /**
     * Prepares the panel's editor and refreshes its selection state whenever the history listener
     * fires.
     */
    override fun onHistoryChanged(touchOverlay: TouchOverlayController, selected: Boolean) {
        val fragment = supportFragmentManager.findFragmentById(IdResources.fragmentLayout)
        if (fragment is BaseOptionsFragment2<*>) {
            if (touchOverlay != null) fragment.onPrepareEditor()
            fragment.onSelectionChanged()
        }
    }

    companion object {
        /**
         * Used both to read the caller's cookie string and to return cookies in results.
         */
        private const val PARAM_COOKIE = "PS_EXTRA_COOKIE"

        private const val EXTRA_STICKER_ID = "LAST_ADDED_STICKER_ID"
        private const val EXTRA_STICKER_COOKIES = "STICKER_COOKIES"
        private const val EXTRA_FILE_PATH = "PS_EXTRA_FILE_PATH"
        private const val EXTRA_IS_NEW = "PS_EXTRA_IS_NEW"
        private const val EXTRA_POSTERS_PACKAGE_NAME = "PS_EXTRA_POSTERS_PACKAGE_NAME"
        private const val EXTRA_CP_VERSION_CODE = "CP_VERSION_CODE"
        private const val EXTRA_IS_OPENED_FROM_ANOTHER_APP = "IS_OPENED_FROM_ANOTHER_APP"
        private const val EXTRA_ANOTHER_APP_PACKAGE_NAME = "ANOTHER_APP_PACKAGE_NAME"
        private const val EXTRA_ANOTHER_APP_COOKIES = "ANOTHER_APP_COOKIES"
        /**
         * Has the same value as OPERATION_POSITION; this one is the saved-state key, and the other
         * is the intent extra key.
         */
        private const val EXTRA_OPERATION_POSITION = "OPERATION_POSITION"
        private const val EXTRA_PACK_ID = "packId"

        private const val ACTION_EDIT_STICKER = "com.ixlevia.telmelix.action.EDIT_STICKER"
        private const val ACTION_EDIT_DECOR = "com.ixlevia.telmelix.action.EDIT_DECOR"

        private const val APP_PREF_LAST_STICKER_ID = "LAST_STICKER_ID"
        private const val APP_PREF_STICKER_BORDER_SIZE = "STICKER_BORDER_SIZE"
        private const val APP_PREF_LAST_TAB = "LAST_STICKERS_TAB"
        private const val APP_PREF_LAST_IS_FAVORITE = "IS_LAST_CATEGORY_FAVORITE"
        private const val APP_PREF_ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN = "ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN"

        /**
         * Request code shared by the picker and the design activity, so both results pass through
         * handleIntent.
         */
        private const val EDITOR_STICKER = 41
        private const val KEY_LAST_STICKER_ID = "KEY_LAST_STICKER_ID"
        private const val OPEN_CONSTRUCTOR = "OPEN_CONSTRUCTOR"
        private const val MULTI_STICKER_COOKIE = "MULTI_STICKER_COOKIE"
        private const val EDITED_STICKER_COOKIE = "EDITED_STICKER_COOKIE"
        private const val EDIT_PRESET_OPERATION = "EDIT_PRESET_OPERATION"
        private const val OPERATION_POSITION = "OPERATION_POSITION"
    }
}
