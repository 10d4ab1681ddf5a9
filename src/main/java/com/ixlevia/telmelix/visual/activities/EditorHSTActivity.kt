/*
 * Runs the editor for operation 41. On a fresh start it logs the open event and either undoes the
 * last step of a preset or restores the operation at its position. After that it mirrors
 * view-model LiveData into the operations component and into the fragment shown. The editor mode
 * picks the fragment: mask and correction fragments replace the divider slot on the back stack and
 * hide the options container, while HST options replace the options container without a back-stack
 * entry. Back presses pop that stack first. Otherwise they ask about discarding if the undo
 * history changed, or just finish. Save states from the view model finish the activity.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityHstBinding
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.fragment.HSTOptionsFragment
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorHSTState
import com.ixlevia.telmelix.visual.viewmodel.EditorHSTViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorHSTViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.EditorTemperatureMode
import listeners.FragmentCallbackC
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Listens to its own fragment back stack and implements FragmentCallbackC, whose progress callback
 * is left empty.
 */
class EditorHSTActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener, FragmentCallbackC {
    private val binding: ActivityHstBinding by ViewBindingProperty(this, ActivityHstBinding::inflate)
    private val viewModel: EditorHSTViewModel by viewModels { EditorHSTViewModelFactory(this) }
    /**
     * Pending delayed erase of the filter layer, kept so that every new HST value can cancel an
     * erase that has not run yet.
     */
    private var hstJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ColorUtils.applyTheme(this)
        setTitleText(binding.recyclerPanel.title, R.string.retouch)

        registerBackPressCallback()

        // The position comes from the "operation" extra, with 41 when the extra is absent.
        viewModel.currentPosition = intent.getIntExtra("operation", 41)
        // Only a fresh start logs the open event and replays undo or restore; a recreated activity
        // skips both and relies on the view model's existing state.
        if (savedInstanceState == null || savedInstanceState.isEmpty) {
            logOpenEvent(Operation.name(41))

            // A preset is edited from its last step, which needs at least one step to be present.
            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false) && !AppCore.getOperationsManager().isEmpty()) {
                viewModel.undo()
            } else {
                viewModel.restoreOperation(operationPosition)
            }
        }

        // Cookie parameters are pushed into the component before the observers are attached, so
        // the first mask settings are compared against the restored mask id.
        setupViews()
        observeViewModel()
        registerBackStackListener()
    }

    override fun onProgressChanged(scrollBar: CustomScrollBar) {}

    /**
     * An empty stack means no mask fragment is open, so the mode returns to HST, and the mode
     * observer then shows the HST options again.
     */
    override fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.editorMode = EditorTemperatureMode.HST
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The operations component is released only after the base class has torn down.
        binding.operationsComponent.release()
    }

    private fun observeViewModel() {
        viewModel.observeState().observe(this) { state -> applyEditorState(state) }
        viewModel.getEditorModeLiveData().observe(this) { mode -> applyTemperatureMode(mode) }
        viewModel.getTemperatureLiveData().observe(this) { temperature -> onHSTChanged(temperature) }
        viewModel.getChangedLiveData().observe(this) { isChanged -> setControlsEnabled(isChanged) }
        // Wraps the mask settings in DefaultValueLiveData, given 1 when a saved mask cookie exists
        // and 0 otherwise.
        DefaultValueLiveData(viewModel.maskSettingsViewModel.maskSettingsLiveData, if (viewModel.getMaskCookieValue() != null) 1 else 0)
            .observe(this) { settings -> applyMaskSettings(settings) }
        viewModel.maskSettingsViewModel.brushIdLiveData.observe(this) { brushId ->
            binding.operationsComponent.apply {
                val brush = MCBrushStore.getInstance().getBrushById(brushId)
                // When the component already holds a brush, the new brush takes over its current
                // mode; otherwise the new brush keeps its own mode.
                if (hasBrush()) {
                    brush.mode = brushMode
                }
                setDefaultBrush(brush)
            }
        }
        viewModel.maskSettingsViewModel.opacityLiveData.observe(this) { size ->
            binding.operationsComponent.setMaskAlpha((size.toInt() + 50).toBrushSize())
        }
        viewModel.maskSettingsViewModel.brushModeLiveData.observe(this) { mode ->
            binding.operationsComponent.brushMode = mode
        }
    }

    private fun setControlsEnabled(isEnabled: Boolean) {
        // The apply button is left out, so it stays usable whatever the changed flag says.
        for (view in binding.bottomBar.controlsExceptApplyButton) {
            view.isEnabled = isEnabled
        }
    }

    private fun applyTemperatureMode(mode: EditorTemperatureMode) {
        when (mode) {
            EditorTemperatureMode.MASK -> showMaskSettingsFragment(false)
            EditorTemperatureMode.TEXT_MASK -> showMaskSettingsFragment(true)
            EditorTemperatureMode.HST -> showHstOptionsFragment()
            EditorTemperatureMode.EDIT -> showMaskCorrectionFragment()
        }
    }

    private fun onHSTChanged(hst: FloatArray) {
        // Any erase still waiting is cancelled first, so only the latest value decides what
        // happens.
        hstJob?.cancel()

        // Default values erase the filter after a 250 ms pause, which a quick non-default value
        // can still cancel. Any other value starts the mask task at once.
        if (hst.contentEquals(EditorHSTViewModel.getDefaultTemperatures())) {
            hstJob = lifecycleScope.launch {
                delay(250)
                with(binding.operationsComponent) {
                    eraseFilterLayer()
                    setModified(false)
                }
            }
        } else {
            binding.operationsComponent.startMaskTask(41, hst)
            TapToReviewHelp.showTapToReviewHelp(this@EditorHSTActivity)
        }
    }

    private fun applyMaskSettings(settings: MaskSettings) {
        binding.operationsComponent.apply {
            // Both differences are taken from the component's current state before anything is
            // updated.
            val maskIdChanged = staticMaskId != settings.maskId
            val invertedChanged = isStaticMaskInverted != settings.inverted

            val newMaskId = settings.maskId

            // A new mask id already receives the inverted flag, so inversion is applied on its own
            // only when the id is unchanged.
            when {
                maskIdChanged -> updateStaticMaskId(newMaskId, false, settings.inverted)
                invertedChanged -> invertStaticMask(settings.inverted)
            }

            maskFlipH = settings.flipH
            maskFlipV = settings.flipV

            // Drawn paths are cleared only when the mask itself changes; a flip or inversion keeps
            // them.
            if (maskIdChanged) {
                clearPaths()
            }

            invalidate()
        }
    }

    private fun returnResultAndFinish() {
        val operationName = Operation.name(41)
        // The save is logged before the progress dialog is closed and RESULT_OK is returned.
        logSaveEvent(operationName)

        dismissProgressDialog()
        setResult(RESULT_OK)
        finish()
    }

    private fun applyEditorState(state: EditorHSTState) {
        when (state) {
            EditorHSTState.IDLE -> dismissProgressDialog()
            EditorHSTState.WORKING -> showProgress()
            EditorHSTState.FINISH_CHANGE_SAVED -> returnResultAndFinish()
            EditorHSTState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun setOptionsContainerVisible(isVisible: Boolean) {
        // The component's end margin (landscape) or bottom margin (portrait) is 0 while the
        // container is visible and the hover dimension while it is hidden.
        val marginFrame = if (AppCore.isLandscape()) {
            resources.getDimensionPixelSize(R.dimen.hover_opt_width_landscape)
        } else {
            resources.getDimensionPixelSize(R.dimen.hover_opt_height)
        }

        val set = ConstraintSet()
        // The current constraints are cloned so that only this one margin changes when the set is
        // applied.
        set.clone(binding.contentLayout)
        set.setMargin(
            binding.operationsComponent.id,
            if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM,
            if (isVisible) 0 else marginFrame
        )
        set.applyTo(binding.contentLayout)

        binding.optionsFragmentContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setupViews() {
        supportFragmentManager.addOnBackStackChangedListener(this)

        // A saved cookie restores the mask id, fit, inversion and undo history and marks the
        // component modified. The mask transform is applied once loading finishes, and only when
        // operationPosition is not -1.
        viewModel.getMaskCookieValue()?.let { cookie ->
            with(binding.operationsComponent) {
                setOnLoadListener {
                    if (operationPosition != -1) {
                        setMaskTransform(cookie.offsetX, cookie.offsetY, cookie.scale, cookie.isFlipH, cookie.isFlipV)
                    }
                }

                setModified(true)
                setStaticMaskParams(cookie.maskId, cookie.isMaskFit, cookie.isMaskInverted)
                setUndoHistory(cookie.undoHistory)
                markDirty()
            }
        }

        // Bar order is reset, spacer, edit, mask, text, spacer, apply; each spacer gets a freshly
        // generated view id.
        with(binding.bottomBar) {
            addResetButton { viewModel.reset() }
            addEmptyLayout(View.generateViewId())
            addEditButton { viewModel.setEditMode() }
            addMaskButton { viewModel.setMaskMode() }
            addTextButton { viewModel.setTextMaskMode() }
            addEmptyLayout(View.generateViewId())
            addApplyButton {
                // The component's cookie is passed to the view model as the result to save.
                val cookie = binding.operationsComponent.cookie as MaskAlgorithmCookie
                viewModel.save(cookie)
            }
        }

        // Controls start disabled until the changed LiveData first reports true.
        setControlsEnabled(false)
    }

    private fun showMaskCorrectionFragment() {
        val tag = MaskCorrectionSettingsFragment::class.java.simpleName

        // An existing fragment is reused by tag, and one already shown is not added again (the mode
        // is delivered again after recreation), so back closes it at once.
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: MaskCorrectionSettingsFragment.newInstance()

        val transaction = supportFragmentManager.beginTransaction().apply {
            replace(binding.dividerView.id, fragment, tag)
            addToBackStack("javaClass")
        }
        if (!fragment.isAdded) transaction.commit()

        setOptionsContainerVisible(false)
    }

    private fun showMaskSettingsFragment(isText: Boolean) {
        // The text variant gets its own tag, so it is found separately from the plain mask
        // fragment.
        val tag = MaskSettingsFragment::class.java.simpleName + if (isText) "Text" else ""

        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: MaskSettingsFragment.newInstance(isText).apply {
            // The progress label formatter is set only on a newly created fragment, not on one
            // found by tag.
            setValueFormatter(::formatProgressLabel)
        }

        val transaction = supportFragmentManager.beginTransaction().apply {
            replace(binding.dividerView.id, fragment, tag)
            addToBackStack("javaClass")
        }
        // As in the correction fragment, an already added fragment gets no second transaction.
        if (!fragment.isAdded) transaction.commit()

        setOptionsContainerVisible(false)
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.confirmation_title)
            .setMessageId(R.string.discard_changes_message)
            .setPositiveTextId(R.string.accept_button)
            .setNegativeTextId(R.string.cancel)
            .build()
            .apply {
                setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                    // Saving here finishes through the view model's FINISH states instead of a
                    // direct finish.
                    override fun onPositiveClick() {
                        val cookie = binding.operationsComponent.cookie as MaskAlgorithmCookie
                        viewModel.save(cookie)
                    }

                    override fun onNegativeClick() {
                        // For a new operation (position -1) the mask settings are reset before
                        // leaving without saving.
                        if (operationPosition == -1) {
                            viewModel.maskSettingsViewModel.reset()
                        }
                        finish()
                    }
                })
            }
            .show(this)
    }

    private fun showHstOptionsFragment() {
        // The HST fragment is reused by tag and committed without a back-stack entry, so back
        // never pops it.
        val hstFragment = supportFragmentManager.findFragmentByTag(HSTOptionsFragment::class.java.simpleName)
            ?: HSTOptionsFragment()

        supportFragmentManager.commit {
            replace(binding.optionsFragmentContainer.id,
                hstFragment,
                hstFragment::class.java.simpleName
            )
        }
    }

    private fun registerBackPressCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    private fun registerBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener(EditorHstFragmentListener(this))
    }

    private fun handleBackPress() {
        // An open fragment is closed first; the discard check runs only once the back stack is
        // empty.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        } else {
            // The view model compares the component's undo history to decide whether anything
            // would be lost.
            val hasChanges = viewModel.hasChanges(binding.operationsComponent.undoHistory)
            if (hasChanges) {
                showDiscardDialog()
            } else {
                finish()
            }
        }
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: EditorHSTActivity) {
            // Brings the options container back and removes the component's margin once every
            // back-stack fragment has been popped.
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.setOptionsContainerVisible(true)
            }
        }

        private fun formatProgressLabel(progress: Float): String {
            // Labels are shifted by 50 and truncated, so -12.7 becomes 37.3 and shows as "37".
            return "%d".format((progress + 50).toInt())
        }

        // Maps a 0..100 progress value to a 0..255 alpha value
        private fun Int.toBrushSize(): Int {
            return (2.55f * this).roundToInt()
        }
    }
}
