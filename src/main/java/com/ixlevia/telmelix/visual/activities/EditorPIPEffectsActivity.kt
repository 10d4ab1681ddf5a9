/*
 * An Android activity that hosts a picture-in-picture poster editor. It puts the current session
 * image into posterLayout and can restore a stored operation's cookies into the view model. It
 * then applies effects, frames, background textures, flips and zoom to the poster in response to
 * the view model's LiveData. Observers are attached only after the poster is laid out and the pack
 * manager has initialized, so every handler runs against a ready poster. A state field in the view
 * model drives the progress dialog, saving, the purchase check and the save-or-finish prompt.
 * Saving exports the poster's cookies and a result bitmap, stores them as a new or replacement
 * operation, and finishes with RESULT_OK.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.billing.BillingManagerFactory
import callbacks.ContentSelectionCallback
import listeners.FragmentCallbackC
import listener.LayerClickListener
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.Frame
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PIPEffectCookies
import app.binding.PosterEditorBinding as ActivityPipEffectsBinding
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.IntArrayPool
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.activity_result_api.PickMediaHandler
import com.ixlevia.telmelix.utils.activity_result_api.ImagePickRequest
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.utils.stats.StatsReporter
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.fragment.PipEffectBackgroundsFragment
import com.ixlevia.telmelix.visual.fragment.PipEffectFramesFragment
import com.ixlevia.telmelix.visual.fragment.FramesDirections
import com.ixlevia.telmelix.visual.fragment.PipEffectsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModel
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModelState
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import ui.geometry.FontDownloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the content-selection, fragment and layer-click callback for its fragments, and routes
 * each callback into the shared view model or straight into posterLayout.
 */
class EditorPIPEffectsActivity : BaseActivity(), ContentSelectionCallback, FragmentCallbackC, LayerClickListener {
    private val binding by ViewBindingProperty(this, ActivityPipEffectsBinding::inflate)
    private val pipViewModel: PipEffectsViewModel by viewModels()
    /**
     * Holds the latest background-texture job, so that a new texture change cancels the one still
     * running before it starts.
     */
    private var textureChangeJob: Job? = null

    /**
     * Looked up again on each access rather than cached. The fragment container must hold a
     * NavHostFragment, or the cast throws ClassCastException.
     */
    private val navHost: NavController
        get() {
            val navHostFragment = supportFragmentManager
                .findFragmentById(binding.fragmentContainer.id) as NavHostFragment
            return navHostFragment.navController
        }

    /**
     * Selected URIs go to handleSelectedUris. The progress shown here when processing finishes is
     * dismissed later by onReplacePhotoResult.
     */
    private val pickMediaHandler = ImagePickRequest(this, 1199) { uris: List<Uri> ->
        handleSelectedUris(uris)
    }.apply {
        resultListener = object : PickMediaHandler.ProcessingListener {
            override fun onProcessingFinished() {
                showProgress()
            }
        }
    }

    /**
     * Links the poster's bitmap-decoding flag to the progress dialog and forwards background
     * texture and flip changes from the view model to the poster.
     */
    private fun observeEditorLiveData() {
        binding.posterLayout.decodeBitmapsInProgressLiveData.observe(this) {
            handleProcessingChange(it)
        }
        pipViewModel.backgroundTextureIdChanges.observe(this) { textureId ->
            handleBackgroundTextureChange(textureId)
        }
        pipViewModel.backgroundTextureFlipHChanges.observe(this) { isFlipOn ->
            handleBackgroundFlipHorizontal(isFlipOn)
        }
        pipViewModel.backgroundTextureFlipVChanges.observe(this) { isFlipOn ->
            handleBackgroundFlipVertical(isFlipOn)
        }
    }

    private fun handleProcessingChange(isProcessing: Boolean) {
        if (isProcessing) showProgress() else dismissProgressDialog()
    }

    /**
     * A texture id of -1 means nothing is selected, and changes are skipped while the poster has a
     * refresh pending. In effect mode (an effect id set and frames mode off), the area rectangles
     * are exported before the texture swap and restored after it, so that a new background keeps
     * the user's area placement. The work runs on Dispatchers.Default.
     */
    private fun handleBackgroundTextureChange(textureId: Int?) {
        if (textureId != -1 && !binding.posterLayout.isRefreshPending) {
            textureChangeJob?.cancel()
            textureChangeJob = lifecycleScope.launch(Dispatchers.Default) {
                val cookies = if (pipViewModel.effectId != -1 && !pipViewModel.isModeFrames) {
                    binding.posterLayout.exportCookies(false)
                } else null
                binding.posterLayout.setBgTextureId(textureId!!)
                cookies?.let { binding.posterLayout.restoreAreaRects(it) }
            }
        }
    }

    private fun handleBackgroundFlipHorizontal(isFlipOn: Boolean) {
        binding.posterLayout.setBackgroundFlipHorizontally(isFlipOn)
    }

    private fun handleBackgroundFlipVertical(isFlipOn: Boolean) {
        binding.posterLayout.setBackgroundFlipVertically(isFlipOn)
    }

    /**
     * Links effect selection, image flips, main-area focus, zoom and the adjust-size mode from the
     * view model to the poster.
     */
    private fun observeImageLiveData() {
        pipViewModel.effectIdChanges.observe(this) { effectId ->
            handleFrameSelection(effectId)
        }
        pipViewModel.imageFlipHChanges.observe(this) { isFlipOn ->
            handleImageFlipHorizontal(isFlipOn)
        }
        pipViewModel.imageFlipVChanges.observe(this) { isFlipOn ->
            handleImageFlipVertical(isFlipOn)
        }
        pipViewModel.mainAreaActiveChanges.observe(this) { isMainAreaActive ->
            handleMainAreaActive(isMainAreaActive)
        }
        pipViewModel.zoomModeChanges.observe(this) { isZoomModeEnabled ->
            handleZoomMode(isZoomModeEnabled)
        }
        pipViewModel.isAdjustFrontImageSizeModeLiveData.observe(this) { isEnabled ->
            handleApplyChanges(isEnabled)
        }
    }

    /**
     * An id of -1 means no selection. Otherwise frames mode shows the frame, and effect mode
     * applies the effect without keeping the previous area rectangles.
     */
    private fun handleFrameSelection(effectId: Int?) {
        if (effectId != -1) {
            if (pipViewModel.isModeFrames) setPipFrame(effectId!!)
            else applyPipEffect(effectId!!, false)
        }
    }

    private fun handleImageFlipHorizontal(isFlipOn: Boolean) {
        binding.posterLayout.setImageFlipHorizontally(isFlipOn)
    }

    private fun handleImageFlipVertical(isFlipOn: Boolean) {
        binding.posterLayout.setImageFlipVertically(isFlipOn)
    }

    private fun handleMainAreaActive(isActive: Boolean) {
        binding.posterLayout.setMainAreaActive(isActive)
    }

    /**
     * Zoom is toggled only when an effect is selected and the poster already has a controller, so
     * early emissions are ignored.
     */
    private fun handleZoomMode(isActive: Boolean) {
        if (pipViewModel.effectId != -1 && binding.posterLayout.hasPosterController()) {
            binding.posterLayout.isZoomMode = isActive
        }
    }

    /**
     * Re-applies the current effect with its rectangles kept, and only when the requested mode
     * differs from the poster's current keep-area-sizes flag. An emission with an unchanged value
     * therefore does not rebuild the poster. Frames mode never takes this path.
     */
    private fun handleApplyChanges(isEnabled: Boolean) {
        if (pipViewModel.effectId != -1 &&
            binding.posterLayout.isKeepAreaSizes != isEnabled &&
            !pipViewModel.isModeFrames
        ) {
            applyPipEffect(pipViewModel.effectId, true)
        }
    }

    private fun observeViewState() {
        pipViewModel.stateChanges.observe(this) { state ->
            handleViewState(state)
        }
    }

    /**
     * Maps each view-model state to a UI action. A null state, or any value not listed, does
     * nothing.
     */
    private fun handleViewState(state: PipEffectsViewModelState?) {
        when (state) {
            PipEffectsViewModelState.IDLE -> dismissProgressDialog()
            PipEffectsViewModelState.WORKING -> showProgress()
            PipEffectsViewModelState.SAVE -> save()
            PipEffectsViewModelState.SHOW_PURCHASE_DIALOG -> showPurchaseDialog()
            PipEffectsViewModelState.ASK_TO_SAVE_OR_FINISH -> askToSaveOrFinish()
            PipEffectsViewModelState.FINISH_NOTHING_TO_SAVE -> finish()
            else -> {}
        }
    }

    /**
     * Called once, from setupMainImage, after layout and pack initialization. Observers registered
     * earlier receive their current values first.
     */
    private fun observeAllState() {
        observeViewState()
        observeImageLiveData()
        observeEditorLiveData()
    }

    /**
     * Builds a file path for the picked URI and grants read permission to this package. It then
     * replaces the photo of the area chosen in onLayerClick on a background dispatcher.
     * postInvalidate is used because the redraw is requested off the main thread.
     */
    private fun onReplacePhotoResult(data: Uri) {
        val photoPath = FileUtils.createPhotoPath(this, data)
        grantUriPermission(packageName, data, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        if (binding.posterLayout.hasPosterController()) {
            lifecycleScope.launch(Dispatchers.Default) {
                // replacePhotoIndex was set in onLayerClick before the picker opened.
                binding.posterLayout.setAreaPhoto(pipViewModel.replacePhotoIndex, photoPath)
                binding.posterLayout.postInvalidate()
                dismissProgressDialog()
            }
        }
    }

    /**
     * Waits for the pack manager before querying the frame and effect stores. It works on a clone
     * of the operation's cookies, so later edits do not change the stored operation. Texture,
     * blur, mode and adjust-size values are copied into the view model. The effect or frame id is
     * checked against its store: if cookies.id is no longer found, effect mode falls back to the
     * first listed effect and frames mode to the entry at index 2. The pack of the chosen item
     * becomes lastOpenedPack. The cloned cookies are returned for applying later.
     */
    private suspend fun parseOperation(operation: Operation): PIPEffectCookies {
        val packageStore = AppCore.getPackManager<PackItem<*>, Any>()
        packageStore.awaitInitialization()

        var cookies = operation.cookie() as PIPEffectCookies
        cookies = cookies.cloneObject()
        var textureId = cookies.textureId

        if (!TextureRepository.isAvailable(textureId)) {
            // Fall back to the default background texture
            textureId = 100001999
        }
        // Blur progress is taken from the cookies only when the blur flag is set. Otherwise the
        // view model keeps its current value.
        if (cookies.isNeedApplyBlur) {
            pipViewModel.blurProgress = cookies.blurLevel
        }
        pipViewModel.isAdjustFrontImageSizeMode = cookies.isAdjustFrontImageSizeMode
        pipViewModel.backgroundTextureId = textureId
        pipViewModel.isModeFrames = cookies.isModeFrames

        val effectId = if (cookies.isModeFrames) {
            var frame = FrameIdTable.getInstance().getItem(cookies.id)
            if (frame == null) {
                val frames = FrameIdTable.getInstance().getItemList()
                frame = frames[2] as Frame
            }
            pipViewModel.lastOpenedPack = FrameIdTable.getInstance().getPackIdForItem(frame.id)
            frame.id
        } else {
            var effect = PipEffectStore.instance.getItem(cookies.id)
            if (effect == null) {
                val effects = PipEffectStore.instance.getItemList()
                effect = effects.first()
            }
            pipViewModel.lastOpenedPack = PipEffectStore.instance.findPackIdForItem(effect.id)
            effect.id
        }
        pipViewModel.effectId = effectId
        return cookies
    }

    /**
     * Returns false when the operations manager has no operation at the position. onCreate then
     * falls back to the custom background texture.
     */
    private suspend fun parseOperationAt(position: Int): Boolean {
        val operationsManager = AppCore.getOperationsManager()
        val operation = operationsManager.getOperation(position)
        if (operation != null) {
            pipViewModel.cookies = parseOperation(operation)
            return true
        }
        return false
    }

    private fun handleSelectedUris(uriList: List<Uri>) {
        if (uriList.isNotEmpty()) onReplacePhotoResult(uriList.first())
    }

    /**
     * With nothing changed, finishes without setting a result. Otherwise the WORKING state shows
     * progress through handleViewState. The cookies (exported with true) and the result bitmap are
     * then built on a background dispatcher, stored as an operation, and placed into the photo
     * holder session as its new bitmap before the activity finishes with RESULT_OK.
     */
    private fun save() {
        if (hasUnsavedChanges()) {
            pipViewModel.state = PipEffectsViewModelState.WORKING
            lifecycleScope.launch(Dispatchers.Default) {
                val cookies = binding.posterLayout.exportCookies(true)
                val resultBitmap = binding.posterLayout.createResultBitmap()

                var op = Operation(14, cookies)
                storeOperation(op, resultBitmap)
                PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(resultBitmap, null)
                logSaveEvent(op.name())
                dismissProgressDialog()
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Pending cookies from a restored operation take priority over fresh ones built from
     * newEffectId. They are cleared at the end, so later selections always build fresh cookies.
     * Adjust-size mode is forced on for square-only effects, or when the user enabled it and the
     * front image cannot move. For example, enabled with move disallowed gives true, while enabled
     * with move allowed on a non-square effect gives false.
     */
    private fun applyPipEffect(newEffectId: Int, savePrevState: Boolean) {
        val cookies: PIPEffectCookies = pipViewModel.cookies ?: PIPEffectCookies.build(newEffectId)

        // Captured before the new cookies are applied, because applying them resets the area
        // rectangles.
        val prevState =
            if (savePrevState) binding.posterLayout.exportCookies(false) else null

        cookies.setIsAdjustFrontImageSizeMode(
            (pipViewModel.isAdjustFrontImageSizeMode && !cookies.isFrontImageMoveAllowed)
                    || cookies.onlySquareFormat()
        )

        binding.posterLayout.exitFrameMode()

        // On a fresh first apply the existing area photo paths are passed in, so the user's photos
        // carry over into the new effect. Restored or repeated applies pass null and the
        // isInitialized flag instead.
        if (!pipViewModel.isInitialized && pipViewModel.cookies == null) {
            val idList = binding.posterLayout.areaPhotoPathList
            binding.posterLayout.applyCookiesWithOptions(
                cookies,
                idList,
                false,
                cookies.isAdjustFrontImageSizeMode
            )
        } else {
            binding.posterLayout.applyCookiesWithOptions(
                cookies,
                null, pipViewModel.isInitialized,
                cookies.isAdjustFrontImageSizeMode
            )
        }

        if (savePrevState) binding.posterLayout.restoreAreaRects(prevState)

        // Syncs the view model with the applied cookies so that its flip, zoom and format flags
        // match the effect now on the poster. Zoom is always reset to off.
        pipViewModel.cookies = null
        pipViewModel.isInitialized = false
        pipViewModel.isFrontImageMoveAllowed = cookies.isFrontImageMoveAllowed
        pipViewModel.isAdjustFrontImageSizeMode = cookies.isAdjustFrontImageSizeMode
        pipViewModel.onlySquareFormat = cookies.onlySquareFormat()
        pipViewModel.isZoomMode = false
        pipViewModel.imageFlipH = cookies.isFrontFlipH
        pipViewModel.imageFlipV = cookies.isFrontFlipV
        pipViewModel.backgroundTextureFlipH = cookies.isBackFlipH
        pipViewModel.backgroundTextureFlipV = cookies.isBackFlipV
    }

    /**
     * Shows the frame, then restores the pending restored cookies once, only when they exist and
     * this is not a preset edit. Blur is started after a 100 ms delay, and only if the poster
     * reports that it has not been applied yet.
     */
    private fun setPipFrame(frameId: Int) {
        val poster = binding.posterLayout
        poster.showFrame(frameId)

        if (pipViewModel.cookies != null && !pipViewModel.isInitialized) {
            poster.restoreFrameState(pipViewModel.cookies)
            pipViewModel.cookies = null
        }

        pipViewModel.isInitialized = false
        val blurNotApplied = !poster.blurApplied
        if (blurNotApplied) {
            lifecycleScope.launch {
                delay(100)
                poster.startBlurTask(pipViewModel.blurProgress)
            }
        }
    }

    /**
     * Prepares the session bitmap for the main area and sets the current blur level before any
     * observer runs. State observation waits until the poster is laid out and packs are
     * initialized.
     */
    private fun setupMainImage() {
        val editableImage = PhotoHolderManager.getInstance().getSession2()
        binding.posterLayout.let { poster ->
            val bmpForMainArea = BitmapUtils2.prepareBaseBitmap(editableImage.bitmap)
            poster.setBaseBitmap(bmpForMainArea)
            poster.setBlurLevel(pipViewModel.blurProgress)
            lifecycleScope.launch {
                poster.awaitLaidOut()
                AppCore.getPackManager<PackItem<*>, Any>().awaitInitialization()
                observeAllState()
            }
        }
    }

    /**
     * Resets the state to IDLE before the check. The check's success callback sets SAVE, which
     * reaches save() through the state observer.
     */
    private fun showPurchaseDialog() {
        pipViewModel.state = PipEffectsViewModelState.IDLE
        StatsReporter.logApplyPaidItem(14, pipViewModel.effectId)
        AppCore.getOrCreateVisualView().check(
            this,
            pipViewModel.currentPackId,
            pipViewModel.effectId
        ) {
            onPurchaseSuccess()
        }
    }

    private fun onPurchaseSuccess() {
        pipViewModel.state = PipEffectsViewModelState.SAVE
    }

    /**
     * When nothing changed, finishes immediately. Otherwise "yes" goes through the purchase check
     * before saving, "cancel" finishes without saving, and any dismissal resets the state to IDLE.
     */
    private fun askToSaveOrFinish() {
        if (!hasUnsavedChanges()) {
            finish()
            return
        }

        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.attention)
            .setMessageId(R.string.save_changes_msg)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    showPurchaseDialog()
                }
            })
            .setOnDismissListener { onAskDismissed(it) }
            .show(this)
    }

    private fun onAskDismissed(di: DialogInterface) {
        pipViewModel.state = PipEffectsViewModelState.IDLE
    }

    /**
     * An operationPosition of -1 appends a new operation. Any other value replaces the operation
     * at that position.
     */
    private fun storeOperation(operation: Operation, resultBitmap: Bitmap) {
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, resultBitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, resultBitmap)
        }
    }

    /**
     * A new operation (position -1) always counts as changed. An edited one counts as changed when
     * its stored cookie is not equal to the poster's current export.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (operationPosition == -1) {
            return true
        }
        return !AppCore.getOperationsManager().getOperation(operationPosition).cookie()
            .equals(binding.posterLayout.exportCookies(false))
    }

    /**
     * Creates the billing manager and, once setup succeeds, registers a billing listener whose
     * callbacks all do nothing.
     */
    override fun startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this)
        billingManager.addConnectionListener(object : BillingManager.SetupListener {
            override fun onSetupSuccess() {
                billingManager.addBillingListener(object : BillingManager.BillingListener {
                    override fun onConnected() {}

                    override fun onPurchaseFailed() {}

                    override fun onPurchased(skus: List<String>, restore: Boolean) {}

                    override fun onPremiumChanged() {}

                    override fun onNetworkError() {}
                })
            }

            override fun onSetupFailed() {}
        })
    }

    /**
     * Registers the session image as a custom texture on every creation. Extras are read only on
     * first creation, not after recreation. setupMainImage and the destination listener are set up
     * on every creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.controlsPanel.toolbar, R.string.pip_effect)

        val editableImage = PhotoHolderManager.getInstance().getSession2()
        val selectedBackground = TextureRepository.getInstance().addCustom(
            editableImage.sourcePath,
            editableImage.uri
        )

        if (savedInstanceState == null) {
            if (!intent.hasExtra("OPERATION_POSITION")) {
                StatsReporter.logOpenEditTool(14)
            }

            logOpenEvent(Operation.name(14))
            lifecycleScope.launch {
                pipViewModel.isInitialized = intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
                pipViewModel.lastOpenedPack = intent.getIntExtra("SELECTED_PACK_ID", -1)

                // Add-ons are shown on start only when no SELECTED_PACK_ID extra was supplied.
                pipViewModel.showAddonsOnStart = pipViewModel.lastOpenedPack == -1

                // For a preset edit, the last stored operation is parsed and the whole operations
                // list is cleared. Otherwise the operation at operationPosition is parsed, with
                // the custom texture as the fallback background.
                if (pipViewModel.isInitialized) {
                    val operationsManager = AppCore.getOperationsManager()
                    if (!operationsManager.isEmpty()) {
                        val temp = operationsManager.getOperations()
                        val operation = temp[temp.size - 1]
                        pipViewModel.cookies = parseOperation(operation)
                        operationsManager.clear()
                    }
                } else {
                    val opened = parseOperationAt(operationPosition)
                    if (!opened) pipViewModel.backgroundTextureId = selectedBackground
                }

                // Navigates to the frames screen when the restored cookies are in frames mode or
                // the caller asked for frames. Navigation is forced onto the main dispatcher.
                if (pipViewModel.isModeFrames || intent.getBooleanExtra("OPEN_FRAMES", false)) {
                    launch(Dispatchers.Main) {
                        val controller = navHost
                        controller.navigate(
                            FramesDirections.toFramesAction(
                                pipViewModel.lastOpenedPack
                            )
                        )
                    }
                }
            }
        }
        setupMainImage()

        // Entering the images fragment takes focus off the main area.
        navHost.addOnDestinationChangedListener { _, dest, _ ->
            if (dest.id == R.id.pipEffectImagesFragment) {
                pipViewModel.isMainAreaActive = false
            }
        }
    }

    /**
     * Releases the custom texture slot and the pooled int arrays before the base activity is
     * destroyed.
     */
    override fun onDestroy() {
        TextureRepository.getInstance().removeDefaultSlot()
        IntArrayPool.clearPool()
        super.onDestroy()
    }

    override fun onDownloadEventFinished(event: FontDownloadEvent) {
        dismissProgressDialog()
    }

    /**
     * Forwards the view type to the first child fragment of the nav host when it is one of the
     * three pip fragments. Any other fragment, or none, is ignored.
     */
    override fun onRefreshRequested(viewType: Int) {
        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment
        val navFragment = navHostFragment.childFragmentManager.fragments.firstOrNull()
        when (navFragment) {
            is PipEffectFramesFragment -> {
                navFragment.onViewTypeSelected(viewType)
            }

            is PipEffectBackgroundsFragment -> {
                navFragment.onViewTypeSelected(viewType)
            }

            is PipEffectsFragment -> {
                navFragment.onViewTypeSelected(viewType)
            }
        }
    }

    /**
     * Records which area to replace before opening the picker. onReplacePhotoResult reads this
     * index when the result arrives.
     */
    override fun onLayerClick(position: Int) {
        pipViewModel.replacePhotoIndex = position
        pickMediaHandler.pickMedia()
    }

    /**
     * Stores the slider value in the view model, so that setPipFrame and setupMainImage reuse it,
     * and restarts the blur with it.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {
        pipViewModel.blurProgress = scrollBar.progress
        binding.posterLayout.startBlurTask(pipViewModel.blurProgress)
    }

    companion object {
    }
}
