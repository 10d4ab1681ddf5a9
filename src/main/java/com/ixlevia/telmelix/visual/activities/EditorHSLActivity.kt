/*
 * Hosts an HSL (hue, saturation, lightness) editor view with a bottom bar of actions and an
 * options area that switches between an HSL options panel and mask fragments. The view model's
 * LiveData streams drive everything: state, editor mode, HSL values, the change flag and the mask
 * and brush settings are each observed and pushed into binding.editorHsl. Mask fragments are
 * pushed on the back stack. When the back stack empties, the mode returns to HSL and the options
 * panel is shown again. Saving hands the editor's cookie to the view model, and the activity
 * finishes when the state reports a finish.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityHslBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.fragment.HSLOptionsFragment
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorHSLState
import com.ixlevia.telmelix.visual.viewmodel.EditorHSLViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorHSLViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.EditorMode
import com.ixlevia.telmelix.visual.viewmodel.OptionsHSLViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import listeners.FragmentCallbackC

class EditorHSLActivity :
    BaseActivity(),
    FragmentManager.OnBackStackChangedListener,
    FragmentCallbackC {

    private val binding by ViewBindingProperty(this, ActivityHslBinding::inflate)
    private val viewModel by viewModels<EditorHSLViewModel> {
        EditorHSLViewModelFactory(this)
    }
    /**
     * Pending coroutine that restores the original image after the values return to their
     * defaults. Every new set of values cancels it, so only the latest emission takes effect.
     */
    private var delayJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)

        setTitleText(binding.panel.toolbar, R.string.editor_hsl)
        setupBackHandler()

        // The undo or restore runs only on a fresh start, where the bundle is null or empty, and
        // not again when the activity is recreated.
        if (savedInstanceState == null || savedInstanceState.isEmpty) {
            logOpenEvent(Operation.name(41))

            // When opened to edit a preset and the operations manager has entries, the last
            // operation is undone. Otherwise the operation at operationPosition is restored.
            val isEditActionFromPresets = intent.getBooleanExtra("EDIT_PRESET_OPERATION", false)
            if (isEditActionFromPresets && !AppCore.getOperationsManager().isEmpty()) {
                viewModel.undo()
            } else {
                viewModel.restoreOperation(operationPosition)
            }
        }

        // setupListeners ends by disabling the controls. The hasChangesLiveData observer
        // registered next is what enables them again.
        setupListeners()
        observeViewModel()
        addBackStackListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after super.onDestroy so the editor view's resources are released as the activity
        // goes away.
        binding.editorHsl.release()
    }

    private fun observeViewModel() {
        viewModel.stateLiveData.observe(this) { onStateChanged(it) }
        viewModel.editorModeLiveData.observe(this) { onModeChanged(it) }
        viewModel.optionsViewModel.valuesStream.observe(this) { forwardHstChanged(it) }
        viewModel.hasChangesLiveData.observe(this) { onProcessingChanged(it) }
        // isEdit is true when the view model holds a mask cookie. It is passed together with the
        // mask settings stream to DefaultValueLiveData.
        val isEdit = viewModel.maskCookie != null
        DefaultValueLiveData(
            viewModel.maskSettingsViewModel.maskSettingsLiveData, isEdit
        ).observe(this) { onMaskSettingsChanged(it) }

        viewModel.maskSettingsViewModel.brushIdLiveData.observe(this) { onBrushSizeChanged(it) }
        viewModel.maskSettingsViewModel.opacityLiveData.observe(this) { onOpacityChanged(it) }
        viewModel.maskSettingsViewModel.brushModeLiveData.observe(this) { onBrushModeChanged(it) }
    }

    private fun onStateChanged(state: EditorHSLState) {
        handleState(state)
    }

    private fun onModeChanged(mode: EditorMode) {
        applyEditorMode(mode)
    }

    private fun forwardHstChanged(hst: IntArray) {
        onHSTChanged(hst)
    }

    private fun onProcessingChanged(value: Boolean) {
        setControlsEnabled(value)
    }

    private fun onMaskSettingsChanged(settings: MaskSettings) {
        applyMaskSettings(settings)
    }

    /**
     * The id selects a brush from MCBrushStore. If the editor already has a brush, its current
     * mode is copied onto the new one, so switching brushes keeps the mode.
     */
    private fun onBrushSizeChanged(id: Int) {
        val hsl = binding.editorHsl
        hsl.defaultBrush = MCBrushStore.getInstance()
            .getBrushById(id)
            .apply {
                if (hsl.hasBrush()) setMode(hsl.brushMode)
            }
    }

    private fun onOpacityChanged(progress: Float) {
        // The progress is shifted by 50 and then scaled to a byte. Progress -50 gives 0, and
        // progress 50 gives 100, then 100 × 2.55 = 255.
        val alpha = progressToByte(progress.toInt() + 50)
        binding.editorHsl.maskAlpha = alpha
    }

    private fun onBrushModeChanged(mode: MCBrush.Mode) {
        binding.editorHsl.brushMode = mode
    }

    private fun setControlsEnabled(enabled: Boolean) {
        // The apply button is left out of this list, so it stays usable whatever the change flag
        // says.
        binding.bottomBar.controlsExceptApplyButton.forEach {
            it.isEnabled = enabled
        }
    }

    private fun applyEditorMode(mode: EditorMode) {
        when (mode) {
            EditorMode.HSL -> showHslOptions()
            EditorMode.TEXT_MASK -> showMaskSettings(true)
            EditorMode.MASK -> showMaskSettings(false)
            EditorMode.EDIT -> showMaskCorrection()
        }
    }

    /**
     * A new value always cancels a pending restore first. Non-default values are applied straight
     * to the preview. If a non-default value arrives within the 250 ms wait, the restore never
     * runs.
     */
    private fun onHSTChanged(hst: IntArray) {
        delayJob?.cancel()
        if (!hst.contentEquals(OptionsHSLViewModel.defaultValues)) {
            binding.editorHsl.applyHslValues(hst)
            TapToReviewHelp.showTapToReviewHelp(this)
        } else {
            // Values are back at their defaults: drop the preview after a short pause
            delayJob = lifecycleScope.launch {
                delay(250)
                binding.editorHsl.restoreOriginal()
                binding.editorHsl.isModified = false
            }
        }
    }

    private fun applyMaskSettings(settings: MaskSettings) {
        binding.editorHsl.apply {
            // Changing the mask takes precedence. setMask already receives the inversion flag, so
            // setMaskInverted is called only when the mask id is unchanged but the inversion
            // differs.
            val maskChanged = staticMaskId != settings.maskId
            val inversionChanged = isMaskInverted() != settings.isInverted
            val newMaskId = settings.maskId

            when {
                maskChanged -> setMask(newMaskId, false, settings.isInverted)
                inversionChanged -> setMaskInverted(settings.isInverted)
            }

            // The flip flags are written on every emission. updateMask runs only for a new mask,
            // and every path ends with invalidate.
            maskFlipH = settings.isFlipH
            maskFlipV = settings.isFlipV

            if (maskChanged) updateMask()
            invalidate()
        }
    }

    private fun setOptionsVisible(visible: Boolean) {
        // The options panel sits at the end in landscape and at the bottom in portrait, so both
        // the panel size and the constrained side depend on the orientation.
        val panelSizeResId =
            if (AppCore.isLandscape()) R.dimen.image_preparation_panel_width
            else R.dimen.bottom_bar_height
        val panelSize = resources.getDimensionPixelSize(panelSizeResId)

        fun getValue(isVisible: Boolean, bb: Int): Int = if (isVisible) 0 else bb

        ConstraintSet().apply {
            clone(binding.content)
            val side = if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM
            // The editor's margin on that side is 0 while the options are visible and equal to the
            // panel size while they are hidden.
            val margin = getValue(visible, panelSize)
            setMargin(binding.editorHsl.id, side, margin)
            applyTo(binding.content)
        }

        binding.optionsFragmentContainer.isVisible = visible
    }

    private fun handleState(state: EditorHSLState) {
        // IDLE dismisses the progress dialog and WORKING shows it. FINISH_CHANGE_SAVED finishes
        // with RESULT_OK, while FINISH_NOTHING_TO_SAVE finishes without setting a result.
        when (state) {
            EditorHSLState.IDLE -> dismissProgressDialog()
            EditorHSLState.WORKING -> showProgress()
            EditorHSLState.FINISH_CHANGE_SAVED -> finishWithSavedChanges()
            EditorHSLState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun finishWithSavedChanges() {
        logSaveEvent(Operation.name(133))
        dismissProgressDialog()
        setResult(RESULT_OK)
        finish()
    }

    private fun setupListeners() {
        supportFragmentManager.addOnBackStackChangedListener(this)

        val cookie = viewModel.maskCookie
        // This branch runs only when editing an existing mask cookie. The cookie's transform is
        // applied once the image loads, and the editor is marked modified. The mask is then set up
        // from the cookie, and its undo history is restored and replayed.
        if (cookie != null) {
            binding.editorHsl.apply {
                setOnLoadListener { migrateCookie(cookie) }
                isModified = true
                initMask(
                    cookie.getMaskId(),
                    cookie.isMaskFit,
                    cookie.isMaskInverted
                )
                undoHistory = cookie.undoHistory
                applyUndoHistory()
            }
        }

        // The buttons are added left to right: reset, spacer, edit, mask, text, spacer, apply.
        // Each spacer gets a freshly generated view id.
        binding.bottomBar.apply {
            addResetButton(::onResetClick)
            addEmptyLayout(View.generateViewId())
            addEditButton(::onFirstActionClick)
            addMaskButton(::onSecondActionClick)
            addTextButton(::onThirdActionClick)
            addEmptyLayout(View.generateViewId())
            addApplyButton(::onSaveCookieClick)
        }

        setControlsEnabled(false)
    }

    private fun onSaveCookieClick(v: View) {
        val cookie = binding.editorHsl.cookie
        viewModel.save(cookie)
    }

    private fun onResetClick(view: View) {
        viewModel.reset()
    }

    private fun onFirstActionClick(view: View) {
        viewModel.openEditMode()
    }

    private fun onSecondActionClick(view: View) {
        viewModel.openMaskMode()
    }

    private fun onThirdActionClick(view: View) {
        viewModel.openTextMaskMode()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) = Unit

    private fun migrateCookie(cookies: MaskAlgorithmCookie) {
        // The stored offset, scale and flips are applied only when operationPosition is not -1.
        if (operationPosition != -1) {
            binding.editorHsl.setTransform(
                cookies.getOffsetX(),
                cookies.getOffsetY(),
                cookies.getScale(),
                cookies.isFlipH,
                cookies.isFlipV
            )
        }
    }

    // Navigation
    private fun ensureHSLOptionsFragment(): Fragment {
        // An existing fragment is reused by its tag. The HSL options replace the container without
        // a back stack entry, so they form the base of the back stack.
        return supportFragmentManager.findFragmentByTag(HSLOptionsFragment::class.java.simpleName)
            ?: HSLOptionsFragment()
    }

    private fun showHslOptions() {
        val fragment = ensureHSLOptionsFragment()
        supportFragmentManager.commit {
            replace(
                binding.optionsFragmentContainer.id,
                fragment,
                fragment::class.java.simpleName
            )
        }
    }

    private fun ensureMaskFragment(): Fragment {
        val tag = MaskCorrectionSettingsFragment::class.java.simpleName
        return supportFragmentManager.findFragmentByTag(tag)
            ?: MaskCorrectionSettingsFragment.newInstance()
    }

    private fun showMaskCorrection() {
        val fragment = ensureMaskFragment()
        val tag = MaskCorrectionSettingsFragment::class.java.simpleName

        // The fragment is committed only if it is not already added. It replaces the divider
        // container and is pushed on the back stack, so Back pops it and the back stack listeners
        // then restore HSL mode and the options panel.
        if (!fragment.isAdded) supportFragmentManager.commit {
            replace(binding.divider.id, fragment, tag)
            addToBackStack("javaClass")
        }

        setOptionsVisible(false)
    }

    private fun ensureMaskSettingsFragment(isTextMask: Boolean): Fragment {
        // The tag ends with the flag, for example MaskSettingsFragmenttrue and
        // MaskSettingsFragmentfalse, so text masks and image masks each keep their own fragment.
        val tag = MaskSettingsFragment::class.java.simpleName + isTextMask
        return supportFragmentManager.findFragmentByTag(tag)
            ?: MaskSettingsFragment.newInstance(isTextMask).apply {
                // The formatter is attached only to a newly created fragment. A fragment found by
                // tag (one for each isTextMask) is reused as is.
                setValueFormatter { formatProgress(it) }
            }
    }

    private fun showMaskSettings(isTextMask: Boolean) {
        val fragment = ensureMaskSettingsFragment(isTextMask)
        val tag = MaskSettingsFragment::class.java.simpleName + isTextMask

        if (!fragment.isAdded) supportFragmentManager.commit {
            replace(binding.divider.id, fragment, tag)
            addToBackStack("javaClass")
        }

        setOptionsVisible(false)
    }

    private fun formatProgress(progress: Float): String {
        // Uses the same +50 shift as the opacity mapping, truncated toward zero. For example, 12.7
        // gives 62.7, which is shown as 62.
        return String.format("%d", (progress + 50).toInt())
    }

    // utils
    private fun progressToByte(progress: Int) = (progress * 2.55f).roundToInt()

    private fun setupBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    private fun addBackStackListener() {
        // Registered in addition to the listener added in setupListeners. An empty back stack
        // triggers both the mode reset and showing the options panel.
        supportFragmentManager.addOnBackStackChangedListener {
            updateOptionsVisibility()
        }
    }

    private fun updateOptionsVisibility() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            setOptionsVisible(true)
        }
    }

    override fun onBackStackChanged() {
        // Runs only once the last mask fragment has been popped, putting the view model back into
        // HSL mode.
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.editorMode = EditorMode.HSL
        }
    }

    private fun handleBack() {
        // Back first pops any open mask fragment. Only with an empty back stack does it check the
        // editor's undo history for changes, and it either asks to discard or finishes at once.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        } else {
            val model = viewModel
            val undoHistory = binding.editorHsl.undoHistory
            if (model.hasChanges(undoHistory)) {
                showDiscardDialog()
            } else {
                finish()
            }
        }
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.discard_all_question)
            .setMessageId(R.string.discard_all_warning)
            .setPositiveTextId(R.string.apply)
            .setNegativeTextId(R.string.discard)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Discard resets the mask settings only when operationPosition is -1, then
                // finishes without saving.
                override fun onNegativeClick() {
                    if (operationPosition == -1) {
                        viewModel.maskSettingsViewModel.reset()
                    }
                    finish()
                }

                override fun onPositiveClick() {
                    // Apply does not finish here. The activity closes when the view model's state
                    // reaches one of the finish states.
                    viewModel.save(binding.editorHsl.cookie)
                }
            }).show(this)
    }

}
