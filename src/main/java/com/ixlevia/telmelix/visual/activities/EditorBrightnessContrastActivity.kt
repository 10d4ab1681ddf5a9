/*
 * Runs a brightness and contrast editor whose effect is limited to a chosen selection shape and a
 * brushed mask, then stores the result as an operation. onCreate seeds the view models from an
 * existing operation's cookie, or on recreation only reloads the component's undo and redo
 * histories. The mask transform waits in maskCookie until the component reports its image is
 * loaded, and only then are the LiveData observers attached. From then on, sliders and the
 * selection list write copies of the settings into brightnessViewModel, and applySettings pushes
 * each distinct value into the component. Confirm and back either switch panels, finish without
 * writing, or save the component's cookie and result bitmap through the operations manager and the
 * photo session.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityEditorBrightnessContrastBinding
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.utils.extensions.setSliderValueRange
import com.ixlevia.telmelix.utils.extensions.signedToString
import com.ixlevia.telmelix.utils.replaceFragmentWithBackStack
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent
import com.ixlevia.telmelix.visual.components.slider.MiddlePointBackgroundDrawer
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.BrightnessContrastSettings
import com.ixlevia.telmelix.visual.viewmodel.BrightnessContrastViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.posters.utils.ColorUtils
import app.adapters.TextImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlin.math.PI

/**
 * Registers itself as the component's load listener, so onLoaded marks the point where mask
 * transforms and observers can be applied.
 */
class EditorBrightnessContrastActivity : BaseActivity(), BaseLayersPhotoView.LoadListener {
    private val binding by ViewBindingProperty(this, ActivityEditorBrightnessContrastBinding::inflate)

    /**
     * Both view models come from viewModels(), so they keep their state across recreation, and
     * onCreate only reloads component histories in that case.
     */
    private val maskSettingsViewModel by viewModels<MaskSettingsViewModel>()
    private val brightnessViewModel by viewModels<BrightnessContrastViewModel>()

    /**
     * Backs the selection-shape list; items are built by createSelectionItems and clicks are
     * handled in setupSelectionList.
     */
    private val itemAdapter = ItemAdapter<TextImageItem>()
    private val fastAdapter = FastAdapter.with(itemAdapter)

    /**
     * Carries the cookie from restore or saved state until onLoaded applies its offset, scale and
     * flips, and is null afterwards.
     */
    private var maskCookie: MaskAlgorithmCookie? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.includeBottom.toolbar, R.string.edit_mask)

        // Every system back press is routed to handleBackPress, which decides between popping
        // fragments, switching panels, finishing or asking.
        registerBackCallback()

        // Defaults run only on first creation; an opacity of 50 becomes progress 100 in
        // applyOpacity.
        if (savedInstanceState == null) {
            maskSettingsViewModel.setOpacity(50f)
            logOpenEvent(Operation.name(40))

            val operations = AppCore.getOperationsManager()
            // With the flag set and a non-empty queue, the newest queued operation is restored and
            // the queue cleared; otherwise the operation at operationPosition is used, and a null
            // lookup leaves defaults.
            val shouldRestoreFromQueue = intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
            if (shouldRestoreFromQueue && !operations.isEmpty) {
                val lastOperation = operations.operations[operations.operations.size - 1]
                restoreOperation(lastOperation)
                operations.clear()
            } else {
                restoreOperationAt(operationPosition)
            }
        } else {
            // On recreation the view models still hold their settings, so only the cookie's undo
            // and redo histories go back into the component; the cookie is also kept for its
            // transform in onLoaded.
            maskCookie = (savedInstanceState.getSerializable("COOKIES") as? MaskAlgorithmCookie)?.also {
                binding.brightnessComponent.apply {
                    setUndoHistory(it.undoHistory)
                    setRedoHistory(it.redoHistory)
                    markDirty()
                }
            }
        }

        // These run after the restore because setupSliders reads the restored brightness and
        // contrast, and setupBottomBar reads hasChanges.
        setupImageListener()
        setupRecycler()
        setupSelectionList()
        setupSliders()
        setupBottomBar()
        observeBackStack()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val component = binding.brightnessComponent
        // The redo history is put on the cookie here so that onCreate can reload both histories
        // from the "COOKIES" key.
        val cookie = component.getCookie()
        cookie.redoHistory = component.getRedoHistory()
        outState.putSerializable("COOKIES", cookie)
    }

    /**
     * Runs once the component has its image; the transform is applied now rather than at restore
     * time, and observers start only after that.
     */
    override fun onLoaded() {
        maskCookie?.let { cookie ->
            binding.brightnessComponent.setMaskTransform(
                cookie.offsetX,
                cookie.offsetY,
                cookie.scale,
                cookie.isFlipH,
                cookie.isFlipV
            )
        }

        // Cleared so that a later load does not reapply a stale transform.
        maskCookie = null

        observeViewModels()
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.brightnessComponent.release()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    private fun observeBackStack() {
        supportFragmentManager.addOnBackStackChangedListener(EditorBrightnessContrastFragmentListener(this))
    }

    private fun updateProgressByBackStack() {
        // The slider panel shows only while no fragment is on the back stack: opening mask
        // settings gives a count of 1 and hides it, popping back to 0 shows it again.
        binding.progressesLayout.isVisible =
            supportFragmentManager.backStackEntryCount == 0
    }

    private fun setupImageListener() {
        binding.brightnessComponent.setOnLoadListener(this)
    }

    private fun setupRecycler() {
        binding.recyclerView.apply {
            RecyclerUtils.setItemSpacing(this, resources.getDimensionPixelSize(R.dimen.growing_spacing))
            itemAnimator = null
            adapter = fastAdapter
        }
    }

    /**
     * Item ids 1 to 4 choose square, circle, horizontal line and vertical line; each click stores
     * a settings copy, which applySettings then sends to the component.
     */
    private fun setupSelectionList() {
        itemAdapter.set(createSelectionItems())

        fastAdapter.onClickListener = onClick@{ _, _, item, _ ->
            val brush = binding.brightnessComponent

            when (item.identifier.toInt()) {
                1 -> {
                    val type = BrightnessContrastComponent.SelectionType.SQUARE

                    // The selection is reset only when the shape type changes, so tapping the
                    // current shape again keeps the drawn selection.
                    if (type != brightnessViewModel.settings.selectionType) {
                        brush.resetSelection()
                    }

                    brightnessViewModel.settings = brightnessViewModel.settings.copy(selectionType = type)
                }
                2 -> {
                    val type = BrightnessContrastComponent.SelectionType.CIRCLE

                    if (type != brightnessViewModel.settings.selectionType) {
                        brush.resetSelection()
                    }

                    // The circle starts from the component's current center point at the moment of
                    // the click.
                    brightnessViewModel.settings = brightnessViewModel.settings.copy(
                            selectionType = type,
                            centerPointX = brush.centerPoint.x,
                            centerPointY = brush.centerPoint.y
                        )
                }
                3 -> {
                    val type = BrightnessContrastComponent.SelectionType.LINE

                    if (type != brightnessViewModel.settings.selectionType) {
                        brush.resetSelection()
                    }

                    // Id 3 is the horizontal-line item, so the angle is 0; the line is centered on
                    // the component's current center.
                    brightnessViewModel.settings = brightnessViewModel.settings.copy(
                            selectionType = type,
                            angleRadian = 0f,
                            centerPointX = brush.centerPoint.x,
                            centerPointY = brush.centerPoint.y
                        )

                    // The line item is deselected right after it is applied.
                    fastAdapter.getSelectExtension().deselect()
                }
                4 -> {
                    val type = BrightnessContrastComponent.SelectionType.LINE

                    if (type != brightnessViewModel.settings.selectionType) {
                        brush.resetSelection()
                    }

                    // Id 4 is the vertical-line item: the same LINE type as id 3 with the angle
                    // set to π/2 ≈ 1.5708 radians.
                    brightnessViewModel.settings = brightnessViewModel.settings.copy(
                            selectionType = type,
                            angleRadian = PI.toFloat() / 2,
                            centerPointX = brush.centerPoint.x,
                            centerPointY = brush.centerPoint.y
                        )

                    fastAdapter.getSelectExtension().deselect()
                }
            }

            // Returning false leaves the click unconsumed for the adapter's own handling.
            return@onClick false
        }

        // Items are not selectable and only one may be selected, so the list acts as a set of
        // actions rather than a persistent choice.
        fastAdapter.getSelectExtension().apply {
            isSelectable = false
            multiSelect = false
        }
    }

    private fun setupSliders() {
        binding.brightnessSlider.apply {
            // Range −50 to 50 in steps of 1; each value becomes an Int, so 12.0 is stored as
            // brightness 12.
            setSliderValueRange(-50f, 50f, 1f)
            addValueListener { _, value, fromUser ->
                brightnessViewModel.settings = brightnessViewModel.settings.copy(
                        brightness = value.toInt()
                    )
            }

            labelBehavior = 2
            backgroundDrawer = MiddlePointBackgroundDrawer(0f)

            // Starts from the view model's value, so restored or recreated settings show on the
            // slider.
            value = brightnessViewModel.settings.brightness.toFloat()
        }

        binding.contrastSlider.apply {
            // Same range and rounding as brightness, writing only the contrast field of a new
            // settings copy.
            setSliderValueRange(-50f, 50f, 1f)
            addValueListener { _, value, fromUser ->
                brightnessViewModel.settings = brightnessViewModel.settings.copy(
                        contrast = value.toInt()
                    )
            }

            labelBehavior = 2
            backgroundDrawer = MiddlePointBackgroundDrawer(0f)

            value = brightnessViewModel.settings.contrast.toFloat()
        }
    }

    /**
     * Listeners are kept as fields so both bottom bar layouts reuse the same instances each time
     * the bar is rebuilt.
     */
    private val onCloseSelectionListener = View.OnClickListener {
        showEditorContent()
    }

    private val onOpenMaskSettingsListener = View.OnClickListener {
        openMaskSettings()
    }

    private val onOpenMaskCorrectionSettingsListener = View.OnClickListener {
        openMaskCorrectionSettings()
    }

    private val onOpenMaskSettingsWithPreview = View.OnClickListener {
        openMaskSettingsWithPreview()
    }

    private val onConfirmListener = View.OnClickListener {
        handleConfirm()
    }

    private val onResetListener = View.OnClickListener {
        resetSettings()
    }

    /**
     * Rebuilt from scratch each time the slider panel is shown; removeAllViews keeps earlier
     * buttons from piling up.
     */
    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()

            addResetButton(onResetListener)

            addSelectionButton(onCloseSelectionListener)

            addEmptyLayout(View.generateViewId())

            addMaskCorrectionButton(onOpenMaskCorrectionSettingsListener)
            addMaskButton(onOpenMaskSettingsListener)
            addSettingsButton(onOpenMaskSettingsWithPreview)

            addEmptyLayout(View.generateViewId())
            addFixedSpacer(View.generateViewId())

            addApplyButton(onConfirmListener)

            // The bar is disabled while the view model reports no changes, and applySettings keeps
            // this state current.
            setDisabled(!brightnessViewModel.hasChanges())
        }
    }

    /**
     * While the selection list is open, only an apply button is offered, and handleConfirm then
     * returns to the sliders.
     */
    private fun setupSimpleBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()

            addEmptyLayout()
            addApplyButton(onConfirmListener)
        }
    }

    /**
     * The branch order matters: apply on the selection list only switches panels, and with nothing
     * new to store the activity closes without writing an operation.
     */
    private fun handleConfirm() {
        when {
            isSelectionListVisible() -> {
                showProgressView()
            }

            !brightnessViewModel.hasChanges() || !hasUnsavedChanges() -> {
                finish()
            }

            else -> {
                saveAndFinish()
            }
        }
    }

    /**
     * Zeroes the view model, both sliders and the drawn selection together.
     */
    private fun resetSettings() {
        binding.apply {
            brightnessViewModel.resetSettings()
            binding.brightnessSlider.value = 0f
            binding.contrastSlider.value = 0f
            brightnessComponent.resetSelection()
        }
    }

    /**
     * Both mask panels replace the same secondaryLayout container with a back stack entry, which
     * hides the sliders through the back stack listener.
     */
    private fun openMaskCorrectionSettings() {
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.secondaryLayout,
            MaskCorrectionSettingsFragment.newInstance(),
            "MaskCorrectionSettingsFragment"
        )
    }

    private fun openMaskSettings() {
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.secondaryLayout,
            MaskSettingsFragment.newInstance(false, true),
            "MaskSettingsFragment"
        )
    }

    /**
     * Same fragment as openMaskSettings, differing only in the first newInstance flag.
     */
    private fun openMaskSettingsWithPreview() {
        supportFragmentManager.replaceFragmentWithBackStack(
            R.id.secondaryLayout,
            MaskSettingsFragment.newInstance(true, true),
            "MaskSettingsFragment"
        )
    }

    private fun observeViewModels() {
        // distinctUntilChanged skips settings equal to the last ones, so the same value does not
        // repeat the component update, hint and bar update.
        brightnessViewModel.getSettingsLiveData().distinctUntilChanged().observe(this, ::applySettings)

        maskSettingsViewModel.brushIdLiveData.observe(this, ::applyBrushSize)
        maskSettingsViewModel.brushModeLiveData.observe(this, ::applyBrushMode)
        maskSettingsViewModel.maskSettingsLiveData.observe(this, ::applyMaskSettingsFromModel)
        maskSettingsViewModel.opacityLiveData.observe(this, ::applyOpacity)
    }

    private fun applySettings(settings: BrightnessContrastSettings) {
        binding.apply {
            brightnessComponent.apply {
                angle = settings.angleRadian
                selectionType = settings.selectionType
                coefRadius2 = settings.coefRadius2

                // The center is applied only when both coordinates are set, so settings without a
                // center leave the component's center unchanged.
                if (settings.centerPointX != null && settings.centerPointY != null) {
                    setCenter(PointF(settings.centerPointX, settings.centerPointY))
                }

                // Brightness and contrast always reach the component, so a reset to zero clears the
                // preview; the review hint shows only when there are changes.
                setBrightnessAndContrast(settings.brightness, settings.contrast)
                if (brightnessViewModel.hasChanges()) {
                    TapToReviewHelp.showTapToReviewHelp(this@EditorBrightnessContrastActivity)
                }

                // hasChanges drives the bar state and the component's isModified, so they stay in
                // step with the sliders.
                binding.bottomBar.setDisabled(!brightnessViewModel.hasChanges())

                isModified = brightnessViewModel.hasChanges()

                binding.contrastValue.text = settings.contrast.signedToString()

                binding.brightnessValue.text = settings.brightness.signedToString()
            }

        }
    }

    /**
     * Takes the brush for this id from the shared store; if the component already has a brush, its
     * mode is copied over so a size change keeps the current mode.
     */
    private fun applyBrushSize(brushId: Int) {
        val brush = binding.brightnessComponent
        val brushSource = MCBrushStore.getInstance().getBrushById(brushId)

        if (brush.hasBrush()) {
            brushSource.mode = brush.brushMode
        }

        brush.defaultBrush = brushSource
    }

    private fun applyBrushMode(mode: MCBrush.Mode) {
        binding.brightnessComponent.brushMode = mode
    }

    private fun applyMaskSettingsFromModel(settings: MaskSettings) {
        applyMaskSettingsToView(settings)
    }

    private fun applyOpacity(progress: Float) {
        // Progress is offset by 50 before conversion, matching the −50 in restoreOperation, so a
        // restored alpha maps back to the same alpha.
        val alpha = ColorUtils.floatProgressToAlpha(progress + 50)
        binding.brightnessComponent.setMaskAlpha(alpha)
    }

    /**
     * Operation position −1 means a new operation, which always counts as unsaved; otherwise the
     * stored cookie is compared with the component's current one.
     */
    private fun hasUnsavedChanges(): Boolean {
        val position = operationPosition
        if (position == -1) {
            return true
        }

        val operations = AppCore.getOperationsManager()
        val currentCookie = operations.getOperation(position).cookie()
        val newCookie = binding.brightnessComponent.getCookie()

        return currentCookie != newCookie
    }

    private fun applyMaskSettingsToView(settings: MaskSettings) {
        val brush = binding.brightnessComponent

        // Both flags are computed before any update, because updating the mask id also changes the
        // component's id and inversion state.
        val maskIdChanged = brush.staticMaskId != settings.maskId
        val invertChanged = brush.isStaticMaskInverted != settings.isMaskInverted

        val newId = settings.maskId

        // A new mask id carries its own inversion flag, so a separate invert is needed only when
        // the id is unchanged.
        if (maskIdChanged) {
            brush.updateStaticMaskId(newId, false, settings.isMaskInverted)
        } else if (invertChanged) {
            brush.invertStaticMask(settings.isMaskInverted)
        }

        brush.maskFlipH = settings.isFlipH
        brush.maskFlipV = settings.isFlipV

        // A new mask also clears any brushed paths.
        if (maskIdChanged) {
            brush.clearPaths()
        }

        brush.invalidate()
    }

    /**
     * The visible recycler container means the selection list panel is open instead of the
     * sliders.
     */
    private fun isSelectionListVisible(): Boolean {
        return binding.recyclerViewContainer.isVisible
    }

    /**
     * Switches back to sliders and rebuilds the full bar; showEditorContent does the reverse with
     * the simple bar.
     */
    private fun showProgressView() {
        binding.recyclerViewContainer.isVisible = false
        binding.progressesLayout.isVisible = true
        setupBottomBar()
    }

    private fun showEditorContent() {
        binding.recyclerViewContainer.isVisible = true
        binding.progressesLayout.isVisible = false
        setupSimpleBottomBar()
    }

    /**
     * Position −1 appends a new operation; any other position replaces the operation being edited.
     */
    private fun applyOperation(operation: Operation, bitmap: Bitmap) {
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
    }

    /**
     * Reads the cookie's float attrs in one of two layouts, sets brightnessViewModel, then
     * restores mask state into both the view model and the component.
     */
    private fun restoreOperation(operation: Operation) {
        val cookie = operation.cookie() as MaskAlgorithmCookie
        val restoredSettings = cookie.attrs as FloatArray

        // Attrs with 8 values are stored by this editor; other layouts depend on the operation type
        if (restoredSettings.size == 8) {
            // Eight-value layout: 0 brightness, 1 contrast, 2 selection type index, 3 and 4
            // center, 6 radius coefficient, 7 angle in degrees.
            val brightness = restoredSettings[0].toInt()
            val contrast = restoredSettings[1].toInt()
            val selectionType = restoredSettings[2].toInt()
            val centerPointX = restoredSettings[3]
            val centerPointY = restoredSettings[4]
            val coefRadius2 = restoredSettings[6]
            // Degrees are negated and converted, so a stored 90 becomes −π/2 ≈ −1.5708 radians.
            val angle = -Math.toRadians(restoredSettings[7].toDouble()).toFloat()

            val component = BrightnessContrastComponent.SelectionType.entries.let {
                it[selectionType]
            }

            brightnessViewModel.settings = BrightnessContrastSettings(
                    brightness = brightness,
                    contrast = contrast,
                    selectionType = component,
                    angleRadian = angle,
                    coefRadius2 = coefRadius2,
                    centerPointX = centerPointX,
                    centerPointY = centerPointY,
                )
        } else {
            // In the other layout value 0 is brightness for type 3 and contrast for type 4; the
            // other field is 0, and both are 0 for any other type.
            val brightness = if (operation.type() == 3) {
                restoredSettings[0].toInt()
            } else {
                0
            }

            val contrast = if (operation.type() == 4) {
                restoredSettings[0].toInt()
            } else {
                0
            }

            // Each center coordinate is divided by its paired value: 540 over 1080 gives 0.5.
            val centerPointX = restoredSettings[1] / restoredSettings[8]
            val centerPointY = restoredSettings[2] / restoredSettings[9]
            // The stored index is shifted by one before it indexes SelectionType.entries, so a
            // stored 0 selects entries[1].
            val selectionType = restoredSettings[7].toInt() + 1

            val angle = restoredSettings[10]
            val coefRadius2 = restoredSettings[12]

            val component = BrightnessContrastComponent.SelectionType.entries.let {
                it[selectionType]
            }

            brightnessViewModel.settings = BrightnessContrastSettings(
                    brightness = brightness,
                    contrast = contrast,
                    selectionType = component,
                    angleRadian = -Math.toRadians(angle.toDouble()).toFloat(),
                    centerPointX = centerPointX,
                    centerPointY = centerPointY,
                    coefRadius2 = coefRadius2
                )
        }

        val settings = maskSettingsViewModel
        val maskId = cookie.maskId
        val isFlipH = cookie.isFlipH
        val isFlipV = cookie.isFlipV
        val isMaskInverted = cookie.isMaskInverted
        val undoHistory = cookie.undoHistory

        // The mask view model gets the id, flips, inversion and undo history, and opacity goes
        // back to the view model's −50 offset scale.
        settings.setMaskState(maskId, isFlipH, isFlipV, isMaskInverted, undoHistory)
        settings.setOpacity(
            ColorUtils.alphaToProgressFloat(cookie.maskOpacity) - 50
        )

        val binding = binding
        // The component gets its mask and undo history now, while the transform waits for onLoaded
        // through maskCookie.
        binding.brightnessComponent.apply {
            setStaticMaskParams(cookie.maskId, true, cookie.isMaskInverted)
            setUndoHistory(cookie.undoHistory)
            markDirty()
        }

        maskCookie = cookie
    }

    private fun restoreOperationAt(position: Int): Boolean {
        // Returns false without changing anything when the operations manager has no operation at
        // this position.
        val operation = AppCore.getOperationsManager().getOperation(position) ?: return false
        restoreOperation(operation)
        return true
    }

    /**
     * Identifiers must match the ids 1 to 4 handled in setupSelectionList.
     */
    private fun createSelectionItems(): List<TextImageItem> {
        return listOf(
            TextImageItem(1, R.string.selection_square, R.drawable.ic_selection_square),
            TextImageItem(2, R.string.selection_circle, R.drawable.ic_selection_circle),
            TextImageItem(3, R.string.selection_horizontal_line, R.drawable.ic_selection_horizontal_line),
            TextImageItem(4, R.string.selection_vertical_line, R.drawable.ic_selection_vertical_line),
        )
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.changes)
            .setMessageId(R.string.save_alert)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Saving from the dialog follows the same path as the apply button.
                override fun onPositiveClick() {
                    saveAndFinish()
                }

                // Cancel finishes without saving and also resets the mask view model when this was
                // a new operation.
                override fun onNegativeClick() {
                    val position = operationPosition
                    if (position == -1) {
                        maskSettingsViewModel.reset()
                    }
                    finish()
                }
            })
            .show(this)
    }

    /**
     * Shows progress, builds operation code 40 from the component's cookie with the mask view
     * model's uuid, stores it, updates the photo session bitmap, then finishes with RESULT_OK.
     */
    private fun saveAndFinish() {
        showProgress()
        lifecycleScope.launch(Dispatchers.Main) {
            val brightness = binding.brightnessComponent
            val cookie = brightness.getCookie()
            val resultBitmap = brightness.getResultBitmap()
            val operation = Operation(40, cookie, maskSettingsViewModel.uuid)

            // The operation is stored before the session bitmap is replaced.
            applyOperation(operation, resultBitmap)

            val session = PhotoHolderManager.getInstance().obtainSession(false)
            // The colour statistics of the session's bitmap go onto the cookie before setBitmap2 runs.
            cookie.setColorsStat(session.bitmap)
            session.setBitmap2(resultBitmap, null)

            logSaveEvent(operation.name())
            dismissProgressDialog()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Same order as handleConfirm, except that when there is something to save, the user is asked
     * instead of saving.
     */
    private fun handleBackPress() {
        when {
            supportFragmentManager.backStackEntryCount > 0 -> {
                // An open mask panel is closed first, which also shows the sliders again through
                // the back stack listener.
                supportFragmentManager.popBackStack()
            }

            binding.recyclerViewContainer.isVisible -> {
                showProgressView()
            }

            !brightnessViewModel.hasChanges() || !hasUnsavedChanges() -> {
                finish()
            }

            else -> {
                showDiscardDialog()
            }
        }
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: EditorBrightnessContrastActivity) {
            activity.updateProgressByBackStack()
        }
    }
}
