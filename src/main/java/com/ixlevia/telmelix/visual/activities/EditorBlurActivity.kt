/*
 * Runs the blur editor screen: a photo view draws a blur layer through a mask, and an
 * EditorBlurViewModel holds the mode, blur level, mask settings and save state. The activity
 * subscribes to the view model only after the photo view reports it has loaded, and then pushes
 * each emission into the view or into the options and mask fragments. Bottom-bar buttons switch
 * modes through the view model. Mask and correction fragments go on the back stack, so popping
 * them restores the options panel and the BLUR mode. Saving hands the view's MaskAlgorithmCookie
 * to the view model, whose state stream then closes the screen.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityBlurBinding
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.BlurOptionsFragment
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorBlurMode
import com.ixlevia.telmelix.visual.viewmodel.EditorBlurState
import com.ixlevia.telmelix.visual.viewmodel.EditorBlurViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorBlurViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Vector

class EditorBlurActivity :
    BaseActivity(),
    BaseLayersPhotoView.LoadListener,
    FragmentManager.OnBackStackChangedListener {
    private val bindingDelegate = ViewBindingProperty(this, ActivityBlurBinding::inflate)
    private val binding by bindingDelegate

    private val viewModel: EditorBlurViewModel by viewModels { EditorBlurViewModelFactory(this) }

    /**
     * Holds only the delayed erase started for a zero blur level, so that a later level change can
     * cancel it.
     */
    private var blurJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ColorUtils.setupActivity(this)

        setTitleText(binding.toolbarLayout.toolbar, R.string.blur)
        registerBackPressed()

        // Logging and loading the operation run only on first creation; after recreation the view
        // model from viewModels() still holds its state.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(103))
            viewModel.loadOperation(operationPosition)
        }

        setupListeners()
        registerBackStackListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The photo view is released after the superclass teardown.
        binding.mainImage.release()
    }

    /**
     * Observers are attached only here, so that no mask, brush or blur emission reaches the photo
     * view before its image has loaded.
     */
    override fun onLoaded() {
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.editorModeStream.observe(this) { mode ->
            observeMode(mode)
        }
        viewModel.optionsViewModel.blurStream.observe(this) { level ->
            onBlurLevelChanged(level)
        }
        viewModel.stateStream.observe(this) { state ->
            observeState(state)
        }
        viewModel.hasChanges.observe(this) { hasChanges ->
            observeControlsEnabled(hasChanges)
        }
        // With a restored cookie the mask is already applied, so the first emission is skipped
        DefaultValueLiveData(
            viewModel.maskSettingsViewModel.maskSettingsLiveData,
            if (viewModel.localCookie != null) 1 else 0,
        ).observe(this) {
            observeMaskSettings(it)
        }
        viewModel.maskSettingsViewModel.brushIdLiveData.observe(this) {
            observeBrushId(it)
        }
        viewModel.maskSettingsViewModel.brushModeLiveData.observe(this) {
            observeBrushMode(it)
        }
        viewModel.maskSettingsViewModel.opacityLiveData.observe(this) {
            observeBlurSlider(it)
        }
    }

    private fun observeBlurSlider(strength: Float) {
        // Maps the mask panel's opacity range to a 0..1 blur value: −50 gives 0, 0 gives 0.5 and
        // 50 gives 1. showMaskSettings applies the inverse mapping.
        viewModel.optionsViewModel.blur = (strength + 50) / 100
    }

    private fun observeBrushMode(mode: MCBrush.Mode) {
        binding.mainImage.setBrushMode(mode)
    }

    private fun observeBrushId(id: Int) {
        val view = binding.mainImage
        val brush = MCBrushStore.getInstance().getBrushById(id)
        // When a brush already exists, its mode carries over to the newly picked brush, so
        // changing brushes keeps the current brush mode.
        if (view.hasBrush()) {
            brush.setMode(view.getBrushMode())
        }

        view.setDefaultBrush(brush)
    }

    private fun observeMaskSettings(data: MaskSettings) {
        applyMaskSettings(data)
    }

    private fun onBlurLevelChanged(value: Float) {
        // Any pending erase is cancelled first, so a positive level set within 250 ms of a zero
        // level is not wiped by the earlier job.
        blurJob?.cancel()

        val photoView = binding.mainImage
        if (value > 0f) {
            // A positive level starts mask task 103 with the level as its only parameter.
            photoView.startMaskTask(103, floatArrayOf(value))
            TapToReviewHelp.showTapToReviewHelp(this)
        } else {
            // At level zero the filter layer is erased and the view is marked unmodified, and the
            // same two steps run again 250 ms later inside the lifecycle scope, which cancels the
            // job if the activity is destroyed.
            blurJob =
                lifecycleScope.launch {
                    binding.mainImage.eraseFilterLayer()
                    binding.mainImage.setModified(false)
                    delay(250)
                    binding.mainImage.eraseFilterLayer()
                    binding.mainImage.setModified(false)
                }
        }
    }

    private fun observeState(state: EditorBlurState) {
        handleState(state)
    }

    private fun observeControlsEnabled(hasChanges: Boolean) {
        setControlsEnabled(hasChanges)
    }

    private fun setControlsEnabled(enabled: Boolean) {
        // Only the controls other than Apply follow hasChanges; the Apply button stays enabled.
        binding.bottomBar.controlsExceptApplyButton.forEach { it.isEnabled = enabled }
    }

    private fun showMode(mode: EditorBlurMode) {
        when (mode) {
            EditorBlurMode.BLUR -> showBlurOptions()
            EditorBlurMode.TEXT_MASK -> showMaskSettings(true)
            EditorBlurMode.MASK -> showMaskSettings(false)
            EditorBlurMode.EDIT -> showMaskCorrection()
        }
    }

    private fun applyMaskSettings(data: MaskSettings) {
        val view = binding.mainImage

        // Each difference is computed against the view's current static mask before anything is
        // changed, so the checks below see the old state.
        val maskChanged = view.getStaticMaskId() != data.maskId
        val staticChanged = view.isStaticMaskInverted() != data.inverted
        val selectedMaskId = data.maskId

        // updateStaticMaskId already receives the inverted flag, so invertStaticMask is needed only when
        // the mask itself stays the same.
        when {
            maskChanged -> view.updateStaticMaskId(selectedMaskId, false, data.inverted)
            staticChanged -> view.invertStaticMask(data.inverted)
        }

        // Flip flags are applied on every emission, because they are not part of either change
        // check.
        view.setMaskFlipH(data.flipH)
        view.setMaskFlipV(data.flipV)

        // The filter layer is rebuilt only for a new mask id; an inversion or a flip alone just
        // invalidates.
        if (maskChanged) {
            view.refreshFilterLayer()
        }

        view.invalidate()
    }

    private fun observeMode(mode: EditorBlurMode) {
        showMode(mode)
    }

    private fun handleState(state: EditorBlurState) {
        // WORKING shows progress and IDLE dismisses it. Of the two finish states, only
        // FINISH_CHANGE_SAVED logs a save event and sets RESULT_OK.
        when (state) {
            EditorBlurState.WORKING -> showProgress()
            EditorBlurState.FINISH_NOTHING_TO_SAVE -> finish()
            EditorBlurState.FINISH_CHANGE_SAVED -> finishWithResult()
            EditorBlurState.IDLE -> dismissProgressDialog()
        }
    }

    private fun setOptionsVisible(visible: Boolean) {
        // On tablets the options panel sits beside the image, so the END margin is adjusted; on
        // phones it sits below, so the BOTTOM margin is adjusted.
        val height = if (AppCore.isTabletLayout()) R.dimen.menu_width_tablet else R.dimen.editor_bottom_bar_height_phone

        val set = ConstraintSet()
        set.clone(binding.rootLayout)
        // A visible panel sets the image margin to 0. A hidden panel sets it to the panel
        // dimension's pixel size.
        set.setMargin(binding.mainImage.id, if (AppCore.isTabletLayout()) ConstraintSet.END else ConstraintSet.BOTTOM, if (visible) 0 else resources.getDimensionPixelSize(height))
        set.applyTo(binding.rootLayout)

        binding.optionsFragmentContainer.isVisible = visible
    }

    private fun finishWithResult() {
        logSaveEvent(Operation.name(103))
        dismissProgressDialog()
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupListeners() {
        supportFragmentManager.addOnBackStackChangedListener(this)
        binding.mainImage.setOnLoadListener(this)
        binding.mainImage.invalidate()
        // With a restored cookie, the saved mask id, flips, inversion and undo history go into
        // both the mask settings view model and the photo view. A missing history becomes an empty
        // Vector. markDirty is then called on the view.
        viewModel.localCookie?.let {
            viewModel.maskSettingsViewModel.setMaskState(it.getMaskId(), it.isFlipH(), it.isFlipV(), it.isMaskInverted(), it.getUndoHistory())

            binding.mainImage.setStaticMaskParams(it.getMaskId(), true, it.isMaskInverted())
            binding.mainImage.setMaskFlipH(it.isFlipH())
            binding.mainImage.setMaskFlipV(it.isFlipV())
            val photoView = binding.mainImage
            photoView.setUndoHistory(it.getUndoHistory() ?: Vector())
            photoView.setRedoHistory(it.getRedoHistory() ?: Vector())
            binding.mainImage.markDirty()
        }

        binding.bottomBar.apply {
            addMenuButton { viewModel.resetOptions() }
            addEmptyLayout(View.generateViewId())
            // The undo, redo and reset slots are used as mode switches: EDIT, MASK and TEXT_MASK.
            addUndoButton { viewModel.switchToEdit() }
            addRedoButton { viewModel.switchToMask() }
            addResetButton { viewModel.switchToTextMask() }
            addEmptyLayout(View.generateViewId())
            addApplyButton { onSaveMaskClick() }
        }
        // Controls start disabled until the hasChanges stream emits.
        setControlsEnabled(false)
    }

    private fun onSaveMaskClick() {
        // The cast assumes the view's cookie is a MaskAlgorithmCookie; any other type throws
        // ClassCastException.
        viewModel.save(binding.mainImage.getCookie() as MaskAlgorithmCookie)
    }

    private fun showBlurOptions() {
        val fragmentName = BlurOptionsFragment::class.java.simpleName
        val transaction = supportFragmentManager
        // An existing fragment is reused by its tag. The replace is not added to the back stack,
        // because this panel is the base level that popping returns to.
        var fragment = transaction.findFragmentByTag(fragmentName)

        if (fragment == null) {
            fragment = BlurOptionsFragment()
        }

        transaction.commit {
            replace(binding.optionsFragmentContainer.id, fragment, fragmentName)
        }
    }

    private fun showMaskCorrection() {
        val fragmentName =
            MaskCorrectionSettingsFragment::class.java.simpleName
        val transaction = supportFragmentManager
        var fragment = transaction.findFragmentByTag(fragmentName)

        if (fragment == null) {
            fragment = MaskCorrectionSettingsFragment.newInstance()
        }

        // Committing only when the fragment is not already added avoids stacking a second replace
        // on a repeated EDIT emission.
        if (!fragment.isAdded) transaction
            .commit {
                replace(binding.fragmentLayout.id, fragment, fragmentName)
                addToBackStack("javaClass")
            }
        setOptionsVisible(false)
    }

    private fun showMaskSettings(canEditMask: Boolean) {
        // Seeds the mask panel's opacity from the current blur. For example, blur 0.3 gives
        // opacity −20, which observeBlurSlider turns back into 0.3.
        viewModel.maskSettingsViewModel.setOpacity(viewModel.optionsViewModel.blur * 100 - 50)

        // The flag is part of the tag, so TEXT_MASK and MASK keep separate fragment instances,
        // tagged with "true" and "false" suffixes.
        val fragmentName = MaskSettingsFragment::class.java.simpleName + canEditMask
        val transaction = supportFragmentManager

        var fragment = transaction.findFragmentByTag(fragmentName) as MaskSettingsFragment?

        if (fragment == null) {
            fragment = MaskSettingsFragment.newInstance(canEditMask)
        }

        // The formatter is set on every call, including on a reused fragment.
        fragment.setValueFormatter { formatLevel(it) }

        if (!fragment.isAdded) transaction
            .commit {
                replace(binding.fragmentLayout.id, fragment, fragmentName)
                addToBackStack("javaClass")
            }
        setOptionsVisible(false)
    }

    /**
     * Shows opacity on a 0..100 scale. For example, −50 shows "0" and 20.7 shows "70", because
     * toInt truncates.
     */
    private fun formatLevel(value: Float): String = String.format("%d", (value + 50).toInt())

    override fun onBackStackChanged() {
        // Returning to an empty back stack switches the mode back to BLUR, which in turn shows the
        // blur options again.
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.editorMode = EditorBlurMode.BLUR
        }
    }

    private fun registerBackPressed() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPressed()
        }
    }

    private fun registerBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener(EditorBlurFragmentListener(this))
    }

    private fun handleBackPressed() {
        // Back pops an open mask or correction fragment first. Only at the base level does it
        // check the photo view's undo history for unsaved changes.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (viewModel.hasUnsavedChanges(binding.mainImage.getUndoHistory())) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.confirmation)
            .setMessageId(R.string.unsaved_changes)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(
                object : SimpleDialogFragment.ButtonListener() {
                    override fun onNegativeClick() {
                        // When operationPosition is −1, declining resets the mask settings before
                        // the screen closes.
                        if (operationPosition == -1) {
                            viewModel.maskSettingsViewModel.reset()
                        }
                        finish()
                    }

                    override fun onPositiveClick() {
                        // Confirming saves instead of finishing directly; the screen closes once
                        // the view model's state stream emits a finish state.
                        viewModel.save(binding.mainImage.getCookie() as MaskAlgorithmCookie)
                    }
                },
            ).show(this)
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: EditorBlurActivity) {
            // Options are shown again only when the last fragment has been popped.
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.setOptionsVisible(true)
            }
        }
    }
}
