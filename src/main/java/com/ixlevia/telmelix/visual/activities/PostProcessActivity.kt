/*
 * Hosts the post-processing step for a text or sticker operation. It first launches the matching
 * editor for a result, then shows the returned cookies as layers over the session photo, lets the
 * user mask and animate them, and writes one operation back to the operations manager. Editor
 * results go through handleTextResult or handleStickerResult into PostProcessViewModel and then
 * initPreviewWithCookies, which waits for layout before building layers and applying the mask
 * bitmap. View-model observers are attached only after the mask view reports onLoaded. A back
 * press posts a Failure, which reopens the editor with the current cookies, while a Success saves
 * the operation and finishes.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.ixlevia.clipstudio.data.Interval
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.MaskedImageAlgorithm
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MultiTextCookie
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeHelper
import com.ixlevia.telmelix.utils.extensions.toVector
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView.LoadListener
import com.ixlevia.telmelix.visual.components.EditorFilterComponent
import com.github.chrisbanes.photoview.PhotoView
import com.ixlevia.telmelix.visual.layouts.VideoPreviewOverlay
import com.ixlevia.telmelix.visual.layouts.VideoPreviewOverlay.OverlayItemListener
import com.ixlevia.telmelix.visual.viewmodel.ApplyResult
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.PendingAction
import com.ixlevia.telmelix.visual.viewmodel.PostProcessViewModel
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.ui.layer.BaseLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.HistoryListener
import logging.Logger2
import org.json.JSONArray
import org.json.JSONException
import app.serialization.PreviewGsonHolder
import com.ixlevia.posters.data.cookie.LayerCookie
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Implements three callbacks: HistoryListener for overlay selection changes, OverlayItemListener
 * for edits made to a layer, and LoadListener for when the mask view has finished loading.
 */
class PostProcessActivity : BaseActivity(), HistoryListener<BaseLayer<*, *>?>, OverlayItemListener,
    LoadListener {
    private lateinit var previewOverlay: VideoPreviewOverlay
    private lateinit var photoView: PhotoView
    private lateinit var maskEditView: EditorFilterComponent
    private lateinit var rootLayout: View
    /**
     * Drives the animation preview on its own thread. It is replaced on each Confirm and cancelled
     * on Dismiss and in onDestroy.
     */
    private var playbackTimer: Timer? = null
    /**
     * Set by the first onLoaded, so a repeated onLoaded never registers the observers twice, which
     * would double every callback.
     */
    private var observersAttached = false

    private val viewModel: PostProcessViewModel by viewModels()

    // Launchers for editor results
    private val textEditorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            handleTextResult(result)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Same contract as the text launcher. Only OK results are parsed as sticker cookies.
     */
    private val stickerEditorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            handleStickerResult(result)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * The factory receives the caller's extras, or an empty Bundle when there are none, with the
     * remote-segmentation flag always forced to true.
     */
    private val maskViewModel: MaskSettingsViewModel by viewModels {
        val extras = intent.extras ?: Bundle()
        extras.putBoolean("IS_REMOTE_SEGMENTATION_ALLOWED_IN_INSTRUMENT", true)

        MaskSettingsViewModelFactory(this, extras)
    }

    /**
     * Three mask LiveData streams drive the mask view. When the view already has a brush, a newly
     * chosen brush takes over the view's current mode, so switching brushes keeps the user's mode.
     */
    private fun observeMaskSettings() {
        maskViewModel.brushIdLiveData.observe(this) { id ->
            maskEditView.setDefaultBrush(MCBrushStore.getInstance().getBrushById(id).apply {
                if (maskEditView.hasBrush()) {
                    setMode(maskEditView.brushMode)
                }
            })
        }
        maskViewModel.brushModeLiveData.observe(this) { mode ->
            maskEditView.brushMode = mode
        }
        maskViewModel.maskSettingsLiveData.observe(this) { applyMaskSettings(it) }
    }

    /**
     * Attached once, from onLoaded. These observers turn view-model state into overlay selection,
     * playback, layer cookies and editor navigation.
     */
    private fun observePostProcessState() {
        val vm = viewModel
        // The uuid is read through take(), and a null result selects nothing.
        vm.uuidEvent.observe(this) { oneShot ->
            oneShot?.take()?.let { previewOverlay.selectLayer(it) }
        }
        vm.previewCommands.observe(this) { handlePlaybackState(it) }
        vm.operationListData.observe(this) { ops ->
            ops.forEach {
                // Only operations of type 16 or 25 are pushed into the overlay. Their cookie is
                // cast to LayerCookie.
                if (it.type() == 16 || it.type() == 25) {
                    previewOverlay.applyLayerCookie(it.uuid, it.cookie() as LayerCookie)
                }
            }
        }
        // Success saves and finishes. Failure, which the back callback posts, reopens the editor
        // for the current OPERATION_TYPE with every current cookie. Pending toggles the animation
        // preview.
        vm.editorActions.observe(this) { event ->
            when (event) {
                is ApplyResult.Success -> saveOperationAndFinish()
                is ApplyResult.Failure -> {
                    if (intent.getIntExtra("OPERATION_TYPE", -1) == 18) {
                        val intent = Intent(this, TextEditorActivity::class.java)
                        val cookies = vm.textOperations.map { it.cookie() as TextCookie }
                        intent.putExtra("APPLY_POST_PROCESS", true)
                        intent.putExtra("MULTI_TEXT_COOKIE", cookies.toTypedArray())
                        intent.putExtra("RETURN_RESULT_WITH_COOKIES", true)

                        // indexOfFirst gives -1 when no text operation matches the edited uuid,
                        // including when that uuid is null.
                        val position = vm.textOperations.indexOfFirst { it.uuid == vm.editedOperationUuid.value }
                        intent.putExtra("SELECTED_TEXT_INDEX", position)

                        textEditorLauncher.launch(intent)
                    } else if (intent.getIntExtra("OPERATION_TYPE", -1) == 25) {
                        val intent = Intent(this, EditorStickersActivity::class.java)
                        val cookies = vm.svgOperations.map { it.cookie() as SvgCookies }

                        intent.putExtra("MULTI_STICKER_COOKIE", cookies.toTypedArray())
                        intent.putExtra("RETURN_RESULT_WITH_COOKIES", true)
                        intent.putExtra("HIDE_MULTIPLY_ADD", true)
                        intent.putExtra("APPLY_POST_PROCESS", true)

                        stickerEditorLauncher.launch(intent)
                    }
                }
                is ApplyResult.Pending -> vm.toggleAnimationPreview()
                else -> Unit
            }
        }
    }

    /**
     * The content view and views are bound before navigation and result listeners are set up,
     * because both listeners touch previewOverlay and maskEditView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_process)
        ThemeHelper.applyThemeByUiMode(this)
        ResourceUtils.applyScreenOrientation(this)

        rootLayout = findViewById(R.id.root)
        previewOverlay = findViewById(R.id.video_overlay)
        previewOverlay.setOverlayItemChangedListener(this)
        photoView = findViewById(R.id.base_photo)
        maskEditView = findViewById(R.id.mask_edit_view)
        maskEditView.setOnLoadListener(this)

        setupNavigation()
        registerMaskResultListener()

        // Restore state or start editor
        if (savedInstanceState == null) {
            // Editors are launched only on a fresh start. After recreation, the pending editor
            // result comes back to the re-registered launchers, so only preview and mask state are
            // rebuilt.
            val operationType = intent.getIntExtra("OPERATION_TYPE", -1)
            val intent = when (operationType) {
                18 -> Intent(this, TextEditorActivity::class.java).apply {
                    putExtra("APPLY_POST_PROCESS", true)
                    putExtra("RETURN_RESULT_WITH_COOKIES", true)
                }
                // For type 25, editing an existing operation opens EditorStickersActivity, while a
                // new one opens StickersSwipeyTabsActivity. Any other type returns from onCreate
                // here.
                25 -> if (operationPosition != -1) {
                    Intent(this, EditorStickersActivity::class.java).apply {
                        putExtra("APPLY_POST_PROCESS", true)
                        putExtra("RETURN_RESULT_WITH_COOKIES", true)
                    }
                } else {
                    Intent(this, StickersSwipeyTabsActivity::class.java).apply {
                        putExtra("APPLY_POST_PROCESS", true)
                        putExtra("RETURN_RESULT_WITH_COOKIES", true)
                    }
                }
                else -> return
            }
            // An existing operation has its mask restored from a copy and its position forwarded.
            // A new one starts from a default mask state and receives all of this activity's
            // extras.
            if (operationPosition != -1) {
                restoreMaskFromOperation(AppCore.getOperationsManager().getOperationCopyAt(operationPosition))
                intent.putExtra("OPERATION_POSITION", operationPosition)
            } else {
                maskViewModel.setMaskState(1, false, false, false, emptyList())
                intent.putExtras(getIntent().extras ?: Bundle())
            }

            when (operationType) {
                18 -> textEditorLauncher.launch(intent)
                25 -> stickerEditorLauncher.launch(intent)
            }
        } else {
            // Recreation path: the mask cookie stored in onSaveInstanceState gives back the undo
            // and redo histories.
            val maskAlgorithmCookie = viewModel.maskCookies
            maskAlgorithmCookie?.let {
                maskEditView.setUndoHistory(it.undoHistory)
                maskEditView.setRedoHistory(it.redoHistory)
                maskEditView.markDirty()
            }

            // Restore preview layers
            val layers = viewModel.operationList
            // Every saved operation's cookie is cast to LayerCookie before the preview is rebuilt
            // from them.
            val cookies = layers.map { it.cookie() as LayerCookie }
            initPreviewWithCookies(cookies)
        }


        // Back never finishes directly. It posts Failure, and the editorActions observer then
        // reopens the editor.
        onBackPressedDispatcher.addCallback {
            viewModel.postEditorAction(ApplyResult.Failure())
        }
    }

    /**
     * The cookie is kept in the view model, which survives configuration changes. Its redo history
     * is set from the view before it is stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Save mask state
        val cookie = maskEditView.cookie as MaskAlgorithmCookie
        cookie.redoHistory = maskEditView.redoHistory
        viewModel.maskCookies = cookie

        super.onSaveInstanceState(outState)
    }

    /**
     * The cookie type follows the operation type, and any other type leaves the mask untouched.
     * The offset, scale and flip transform is not applied here. It waits in viewModel.maskCookies
     * until onLoaded.
     */
    private fun restoreMaskFromOperation(operation: Operation) {
        val maskCookie = when (operation.type()) {
            18 -> (operation.cookie() as MultiTextCookie).maskAlgorithmCookie
            25 -> (operation.cookie() as StickerOperationCookie).maskAlgorithmCookie
            else -> null
        }
        maskCookie?.let {
            maskViewModel.setMaskState(
                it.maskId,
                it.isFlipH,
                it.isFlipV,
                it.isMaskInverted,
                it.undoHistory
            )
            // The view's modified flag, static mask parameters and undo history are restored
            // directly, in addition to the view-model state set above.
            maskEditView.setModified(true)
            maskEditView.setStaticMaskParams(it.maskId, it.isMaskFit, it.isMaskInverted)
            maskEditView.setUndoHistory(it.undoHistory)
            maskEditView.markDirty()
            viewModel.maskCookies = it
        }
    }

    private fun applyMaskSettings(settings: MaskSettings) {
        // Both differences are computed before anything changes. updateStaticMaskId already takes the
        // inversion, so inversion is applied separately only when the mask stays the same. The
        // transform is reset only for a new mask, so toggling flip or invert keeps the user's
        // position.
        val maskChanged = maskEditView.staticMaskId != settings.maskId
        val invertChanged = maskEditView.isStaticMaskInverted() != settings.inverted
        // Example: same maskId with inverted going from true to false gives maskChanged false and
        // invertChanged true, so only invertStaticMask(false) runs and the transform is kept.
        if (maskChanged) {
            maskEditView.updateStaticMaskId(settings.maskId, false, settings.inverted)
        } else if (invertChanged) {
            maskEditView.invertStaticMask(settings.inverted)
        }
        maskEditView.setMaskFlipH(settings.flipH)
        maskEditView.setMaskFlipV(settings.flipV)
        if (maskChanged) {
            maskEditView.resetMaskTransform()
        }
        maskEditView.invalidate()
    }

    /**
     * Each destination change re-derives the overlay mode. The mask-edit destination switches to
     * mask editing, the animate destination shows every layer with skip intervals, and
     * OPERATION_TYPE picks which layer type takes touches.
     */
    private fun setupNavigation() {
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        fragment.navController.addOnDestinationChangedListener { _, destination, _ ->
            Logger2.log("onDestinationChanged: ${destination.displayName}")
            if (destination.id == R.id.editMaskFragment) {
                showMaskEditMode()
            }
            previewOverlay.showAllLayersWithSkipIntervals = destination.id == R.id.animateFragment
            previewOverlay.touchEnabledLayerType = (when (intent.getIntExtra("OPERATION_TYPE", -1)) {
                18 -> VideoPreviewOverlay.LayerType.TEXT
                25 -> VideoPreviewOverlay.LayerType.STICKER
                else -> null
            })
            previewOverlay.invalidate()
        }
    }

    /**
     * Touch on the overlay is enabled only while a layer is selected. item is the layer that lost the
     * selection: null on the first selection.
     */
    override fun onHistoryChanged(item: BaseLayer<*, *>?, fromUser: Boolean) {
        // The overlay's current selection decides the result, not item. Clearing the selection
        // gives a null uuid and turns overlay touch off.
        val selectedLayer = previewOverlay.selected
        val currentLayerId = selectedLayer?.uuid
        viewModel.setEditedOperationUuid(currentLayerId)
        previewOverlay.touchEnabled = currentLayerId != null
    }

    /**
     * For an existing operation, the saved mask transform is applied once and the mask is pushed
     * to the layers. The stored cookie is then cleared so a later load does not apply it again.
     */
    override fun onLoaded() {
        if (operationPosition != -1) {
            viewModel.maskCookies?.let {
                maskEditView.setMaskTransform(it.offsetX, it.offsetY, it.scale, it.isFlipH, it.isFlipV)
                applyMaskToOperations()
            }
            viewModel.maskCookies = null
        }
        if (!observersAttached) {
            observersAttached = true
            observePostProcessState()
            observeMaskSettings()
        }
    }

    /**
     * The mask view receives a preview-resolution masked bitmap of the overlay while in scale mode
     * and is then switched to edit mode. The overlay and photo are hidden so only the mask view
     * draws.
     */
    private fun showMaskEditMode() {
        maskEditView.setMode(BaseLayersPhotoView.Mode.MODE_SCALE_MASK)
        maskEditView.setFilteredLayerBitmap(previewOverlay.createMaskedBitmap(false))
        maskEditView.visibility = View.VISIBLE
        maskEditView.invalidate()
        maskEditView.setMode(BaseLayersPhotoView.Mode.MODE_EDIT_MASK)
        previewOverlay.visibility = View.GONE
        photoView.visibility = View.GONE
    }

    /**
     * The mask view becomes INVISIBLE rather than GONE, so it keeps its laid-out size while
     * hidden.
     */
    private fun showPreviewMode() {
        previewOverlay.visibility = View.VISIBLE
        photoView.visibility = View.VISIBLE
        maskEditView.visibility = View.INVISIBLE
        maskEditView.setMode(BaseLayersPhotoView.Mode.MODE_SCALE_MASK)
    }

    /**
     * Runs on the main-thread lifecycle scope. The photo loads only after the root is laid out,
     * and layers are built only once photoView has valid geometry, because the overlay page is
     * sized from photoView's display rect.
     */
    private fun initPreviewWithCookies(cookies: List<LayerCookie?>) {
        lifecycleScope.launch {
            rootLayout.awaitLaidOut()

            setImageBitmap()

            // Keeps the overlay matched to the displayed image on every later layout. Example: a
            // rect with left 0, top 240 and size 1080×810.6 gives a 1080×810 page shifted 240 px
            // down, because toInt truncates.
            photoView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                photoView.getDisplayRect()?.let {
                    previewOverlay.resizePage(it.width().toInt(), it.height().toInt())
                    previewOverlay.translationX = it.left
                    previewOverlay.translationY = it.top
                    previewOverlay.invalidate()
                }
            }

            // Aligns the overlay the same way, then builds the layers in a new coroutine. A null
            // display rect skips both steps.
            val runnable = {
                photoView.getDisplayRect()?.let {
                    previewOverlay.resizePage(it.width().toInt(), it.height().toInt())
                    previewOverlay.translationX = it.left
                    previewOverlay.translationY = it.top

                    lifecycleScope.launch {
                        applyCookieLayers(cookies)
                    }
                }
            }

            // A laid-out view with no pending layout request already has valid bounds. Otherwise
            // the next layout pass is awaited.
            if (photoView.isLaidOut && !photoView.isLayoutRequested) {
                previewOverlay.post { runnable() }
            } else {
                photoView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, l: Int, t: Int, r: Int, b: Int,
                        oldL: Int, oldT: Int, oldR: Int, oldB: Int
                    ){
                        // Removes itself so the cookies are applied only once.
                        v.removeOnLayoutChangeListener(this)
                        previewOverlay.post { runnable() }
                    }
                })
            }
        }
    }

    /**
     * Reconciles the overlay with the cookie list. A known uuid has its cookie re-applied, an
     * unknown one gets a new layer, and null or other cookie types are skipped.
     */
    private fun applyCookieLayers(cookies: List<LayerCookie?>) {
        val restoredLayerIds = mutableListOf<UUID>()

        cookies.forEach { cookie ->
            when (cookie) {
                is TextCookie -> {
                    restoredLayerIds.add(cookie.uniqueId)
                    if (previewOverlay.containsLayer(cookie.uniqueId)) {
                        previewOverlay.applyLayerCookie(cookie.uniqueId, cookie)
                    } else {
                        previewOverlay.addTextLayer().apply {
                            // New text layers are created without a frame and with animation
                            // progress -1, while new sticker layers get their outline disabled.
                            textComponent.setFrameEnabled(false)
                            uuid = cookie.uniqueId
                            applyCookie(cookie)
                            this.animation?.progress = -1f
                        }
                    }
                }

                is SvgCookies -> {
                    restoredLayerIds.add(cookie.uniqueId)
                    if (previewOverlay.containsLayer(cookie.uniqueId)) {
                        previewOverlay.applyLayerCookie(cookie.uniqueId, cookie)
                    } else {
                        val layer = previewOverlay.addSvgLayer(cookie, cookie.uniqueId)
                        layer?.renderer?.setOutlineEnabled(false)
                        layer?.animation?.progress = -1f
                    }
                }
            }
        }

        // Overlay layers whose uuid is absent from the cookies are removed, so after this the
        // overlay holds only the given layers.
        previewOverlay.layers.forEach {
            if (!restoredLayerIds.contains(it.uuid)) {
                previewOverlay.removeLayer(it)
            }
        }

        // With none selected, the first layer is selected through the history path: onHistoryChanged
        // then names the edited operation (the animation screen's) and lets the overlay take touches.
        if (previewOverlay.selected == null) {
            previewOverlay.layers.firstOrNull()?.let { previewOverlay.selectLayer(it) }
        }

        // The mask is applied only once the overlay has a size, because applyMaskToOperations does
        // nothing at zero width or height.
        if (previewOverlay.isLaidOut && !previewOverlay.isLayoutRequested) {
            applyMaskToOperations()
            previewOverlay.invalidate()
        } else {
            previewOverlay.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, l: Int, t: Int, r: Int, b: Int,
                    oldL: Int, oldT: Int, oldR: Int, oldB: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    applyMaskToOperations()
                    previewOverlay.invalidate()
                }
            })
        }
    }

    /**
     * Needs both a filter bitmap in the mask view and a non-zero overlay size. One mask is scaled
     * to the overlay's size, and that same bitmap object is passed to every text and sticker
     * layer.
     */
    private fun applyMaskToOperations() {
        if (maskEditView.hasFilterBitmap()) {
            if (previewOverlay.width > 0 && previewOverlay.height > 0) {
                val cookie = maskEditView.cookie as MaskAlgorithmCookie

                val cookieBitmap = MaskedImageAlgorithm.createScaledMask(
                    cookie,
                    PhotoHolderManager.getInstance().obtainSession(true),
                    previewOverlay.width,
                    previewOverlay.height
                )

                viewModel.textOperations.forEach {
                    previewOverlay.setLayerBitmap(it.uuid, cookieBitmap)
                }

                viewModel.svgOperations.forEach {
                    previewOverlay.setLayerBitmap(it.uuid, cookieBitmap)
                }
            }
        }
    }

    /**
     * A missing extra or text that is not a JSON array yields length 0, so the result is ignored
     * and the activity stays open. Cookies without an animation get NONE, with an interval from 0
     * to Long.MAX_VALUE.
     */
    private fun handleTextResult(result: ActivityResult) {
        val json = result.data?.getStringExtra("PS_EXTRA_COOKIE") ?: ""
        if (parseJsonArray(json).length() != 0) {
            val cookies = PreviewGsonHolder.gson.fromJson(json, Array<TextCookie>::class.java).apply {
                forEach {
                    if (it.animation == null) {
                        it.animation = Animation(AnimationType.NONE)
                        it.interval = Interval(0, Long.MAX_VALUE)
                    }
                }
            }
            // The view model is reset before the new cookies are stored, so operations from an
            // earlier editor pass are dropped.
            viewModel.reset()
            viewModel.setTextCookies(cookies)
            initPreviewWithCookies(cookies.toList())
        }
    }

    /**
     * A missing cookie array counts as a successful finish with no operation saved. Each element
     * is cast to SvgCookies.
     */
    private fun handleStickerResult(result: ActivityResult) {
        val cookies = result.data
            ?.getParcelableArrayExtra("PS_EXTRA_COOKIE")
            ?.map { it as SvgCookies }
            ?.apply {
                forEach {
                    if (it.animation == null) {
                        it.animation = Animation(AnimationType.NONE)
                        it.interval = Interval(0, Long.MAX_VALUE)
                    }
                }
            } ?: run {
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        viewModel.reset()
        viewModel.setSvgCookies(cookies)
        initPreviewWithCookies(cookies)
    }

    /**
     * Any malformed input becomes an empty array instead of throwing.
     */
    private fun parseJsonArray(json: String): JSONArray = try {
        JSONArray(json)
    } catch (_: JSONException) {
        JSONArray()
    }

    /**
     * The mask cookie is attached only when the mask has undo history. An operationPosition of -1
     * adds a new operation, and any other value replaces the one at that position. Types other
     * than 18 and 25 save nothing but still return RESULT_OK.
     */
    private fun saveOperationAndFinish() {
        var hasAnimation = false
        val op = when (intent.getIntExtra("OPERATION_TYPE", -1)) {
            18 -> {
                val cookie = MultiTextCookie(ArrayList(viewModel.textOperations.map { it.cookie() as TextCookie }), 0).apply {
                    if (maskEditView.undoHistory.isNotEmpty()) {
                        this.maskAlgorithmCookie = maskEditView.cookie as MaskAlgorithmCookie
                    }
                }
                hasAnimation = cookie.hasAnimation()
                Operation(18, cookie)
            }
            25 -> {
                val cookie = StickerOperationCookie(
                    viewModel.svgOperations.map { it.cookie() as SvgCookies }.toVector(),
                    false
                ).apply {
                    if (maskEditView.undoHistory.isNotEmpty()) {
                        this.maskAlgorithmCookie = maskEditView.cookie as MaskAlgorithmCookie
                    }
                }
                hasAnimation = cookie.hasAnimation()
                Operation(25, cookie)
            }
            else -> null
        }
        op?.let {
            val bmp = captureResultBitmap(hasAnimation)
            if (operationPosition == -1)
                AppCore.getOperationsManager().addOperation(it, bmp, hasAnimation)
            else AppCore.getOperationsManager().replaceOperation(operationPosition, it, bmp, hasAnimation)
            logSaveEvent(it.name())
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The session bitmap is read on the IO dispatcher and then set back on the main thread. Both
     * views receive the same bitmap object.
     */
    private suspend fun setImageBitmap() {
        val photo = withContext(Dispatchers.IO) {
            PhotoHolderManager.getInstance().obtainSession(true).bitmap
        }

        previewOverlay.setPhotoBitmap(photo)
        photoView.setImageBitmap(photo)
    }

    /**
     * Without animation, the high-resolution overlay is stretched over a mutable ARGB_8888 copy of
     * the session photo and stored in the session. For example, a 2000×1500 overlay on a 4000×3000
     * photo is drawn at twice the size. Any Throwable along the way returns the overlay bitmap
     * alone. With animation, only the overlay is returned.
     */
    private fun captureResultBitmap(hasAnimation: Boolean): Bitmap {
        val highRes = previewOverlay.createMaskedBitmap(true)
        if (!hasAnimation) {
            try {
                val vecBmp = PhotoHolderManager.getInstance().obtainSession(true).bitmap
                val result = vecBmp.copy(Bitmap.Config.ARGB_8888, true)
                Canvas(result).drawBitmap(
                    highRes, null, Rect(0, 0, result.width, result.height), null
                )
                PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(result, null)
                return result
            } catch (_: Throwable) {
                return highRes
            }
        }

        return highRes
    }

    /**
     * Confirm cancels any running timer and starts a new one, so only one timer ticks. Each 16 ms
     * tick adds 16 to elapsed and passes elapsed/total as progress. Example: with total 1000, the
     * 63rd tick reaches 1008, is clamped to 1000 with progress 1.0, and posts Dismiss.
     */
    private fun handlePlaybackState(state: PendingAction?) {
        if (state is PendingAction.Confirm) {
            keepScreenOn(true)
            previewOverlay.updateAnimations(true).also {
                previewOverlay.runAnimation = true
                var elapsed = 0L
                val total = viewModel.totalAnimationDuration
                viewModel.setAnimationEnabled(true)
                playbackTimer?.cancel()
                playbackTimer = Timer().apply {
                    scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            // elapsed is captured by the task and changed only on the timer
                            // thread.
                            elapsed += 16
                            if (elapsed >= total) {
                                elapsed = total
                                // The command's LiveData is set on the main thread only.
                                runOnUiThread { viewModel.postPreviewCommand(PendingAction.Dismiss()) }
                            }
                            previewOverlay.setTime(elapsed, elapsed.toFloat() / total)
                        }
                    }, 0, 16)
                }
            }
        } else if (state is PendingAction.Dismiss) {
            // Dismiss stops the timer, disables animation in the view model, releases the
            // keep-screen-on flag and stops the overlay animations.
            playbackTimer?.cancel()
            playbackTimer = null
            viewModel.setAnimationEnabled(false)
            keepScreenOn(false)
            previewOverlay.stopAnimations()
        }
    }

    /**
     * Bound to this activity's lifecycle. When the mask screen returns, the edited mask is pushed
     * to every layer and the preview views come back.
     */
    private fun registerMaskResultListener() {
        supportFragmentManager.setFragmentResultListener("MASK_RESULT", this) { key, bundle ->
            if (key == "MASK_RESULT") {
                applyMaskToOperations()
                showPreviewMode()
            }
        }
    }

    /**
     * The changed cookie is matched by uniqueId in the list for its type, stored on that operation
     * and handed to the view model. A cookie with no match is ignored.
     */
    override fun onOverlayItemChanged(item: LayerCookie) {
        // Update operations list when layer changes
        if (item is TextCookie) {
            viewModel.textOperations.find {  (it.cookie() as TextCookie).uniqueId == item.uniqueId }?.let {
                it.setCookie(item)
                viewModel.updateOperation(it)
            }
        } else if (item is SvgCookies) {
            viewModel.svgOperations.find {
                (it.cookie() as SvgCookies).uniqueId == item.uniqueId
            }?.let {
                it.setCookie(item)
                viewModel.updateOperation(it)
            }
        }
    }

    /**
     * Playback holds the screen on so the display does not sleep while the preview runs.
     */
    private fun keepScreenOn(on: Boolean) {
        if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Cancels the timer thread so that no tick touches the overlay after destruction.
     */
    override fun onDestroy() {
        playbackTimer?.cancel()
        playbackTimer = null
        super.onDestroy()
    }

    companion object
}
