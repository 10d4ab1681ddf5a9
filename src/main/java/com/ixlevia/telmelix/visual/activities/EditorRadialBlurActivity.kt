/*
 * Hosts the radial blur editor: the view model holds the blur options, the current mode, the
 * processing state and the mask settings, and this activity observes each of them and pushes the
 * values into the RadialBlurView. Touches on the view report a new center back to the options
 * holder, whose stream then re-applies the options to the view. Mode changes swap the angle, mask
 * or mask-correction fragment. The apply button hands the view's result bitmap and cookie to the
 * view model, and the finish states it later emits close the activity.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitNextFrame
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityRadialBlurBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.RadialBlurView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragment.RadialBlurAngleOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorRadialBlurMode
import com.ixlevia.telmelix.visual.viewmodel.EditorRadialBlurState
import com.ixlevia.telmelix.visual.viewmodel.EditorRadialBlurViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorRadialBlurViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.RadialBlurOptions
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Vector

class EditorRadialBlurActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener {

    private val binding by ViewBindingProperty(this, ActivityRadialBlurBinding::inflate)

    private val viewModel by viewModels<EditorRadialBlurViewModel> {
        EditorRadialBlurViewModelFactory(this@EditorRadialBlurActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.bottomControls.toolbar, R.string.radial_blur)
        setupBackPressHandler()

        // The operation is loaded only on a fresh start; after recreation the view model already
        // holds it.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(126))
            viewModel.loadOperation(operationPosition)
        }

        setupViews()
        setupObservers()
        registerBackStackListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the blur view's resources once the activity is gone.
        binding.mainImage.release()
    }

    private fun setupViews() {
        supportFragmentManager.addOnBackStackChangedListener(this)
        setupMainImage()
        setupBottomBar()
    }

    private fun setupObservers() {
        with(viewModel) {
            modeLiveData.observe(this@EditorRadialBlurActivity) { showModeFragment(it) }
            optionsHolder.optionsStream.observe(this@EditorRadialBlurActivity) { applyOptions(it) }
            stateLiveData.observe(this@EditorRadialBlurActivity) { applyState(it) }
            controlsEnabledLiveData.observe(this@EditorRadialBlurActivity) { setControlsEnabled(it) }

            // with a restored cookie the mask settings are already applied to the view
            val shouldBeChanged = viewModel.maskCookie != null
            DefaultValueLiveData(maskSettingsViewModel.maskSettingsLiveData, shouldBeChanged)
                .observe(this@EditorRadialBlurActivity) { applyMaskSettings(it) }

            maskSettingsViewModel.brushIdLiveData.observe(this@EditorRadialBlurActivity) { brushId ->
                binding.mainImage.apply {
                    // When the view already has a brush, the new brush takes the current brush
                    // mode, so switching brushes keeps the mode.
                    val brush = MCBrushStore.getInstance().getBrushById(brushId)
                    if (hasBrush()) brush.setMode(brushMode)
                    defaultBrush = brush
                }
            }

            maskSettingsViewModel.brushModeLiveData.observe(this@EditorRadialBlurActivity) { mode -> binding.mainImage.brushMode = mode }
            // Maps the mask slider value onto the blur angle: opacity 50 gives (50 + 50) / 100 =
            // 1.0, and opacity 24.7 truncates to 24, giving 0.74.
            maskSettingsViewModel.opacityLiveData.observe(this@EditorRadialBlurActivity) { opacity ->
                optionsHolder.updateOptions(angle = (opacity.toInt() + 50) / 100F)
            }
        }
    }

    private fun setControlsEnabled(enabled: Boolean) {
        // The apply button is left out, so it stays usable while the other controls are disabled.
        binding.bottomBar.controlsExceptApplyButton.forEach { it.isEnabled = enabled }
    }

    private fun applyOptions(options: RadialBlurOptions) {
        // Every option change shows progress first; the view's algorithmFinishedListener returns
        // the state to IDLE once processing ends.
        viewModel.setState(EditorRadialBlurState.WORKING)
        binding.mainImage.applyParams(options.x, options.y, options.angle)
    }

    private fun showModeFragment(mode: EditorRadialBlurMode) {
        when (mode) {
            EditorRadialBlurMode.ANGLE -> showAngleFragment()
            EditorRadialBlurMode.TEXT_MASK -> showMaskFragment(true)
            EditorRadialBlurMode.MASK -> showMaskFragment(false)
            EditorRadialBlurMode.EDIT -> showMaskCorrectionFragment()
        }
    }

    private fun applyMaskSettings(settings: MaskSettings) {
        with(binding.mainImage) {
            // A new mask id reloads the mask with the requested inversion; inversion alone is
            // toggled only when the id is unchanged.
            val shouldBeChanged = staticMaskId != settings.maskId
            val shouldBeInverted = isStaticMaskInverted != settings.isMaskInverted
            val maskId = settings.maskId

            if (shouldBeChanged) {
                updateStaticMaskId(maskId, false, settings.isMaskInverted)
            } else if (shouldBeInverted) {
                invertStaticMask(settings.isMaskInverted)
            }

            maskFlipH = settings.isFlipH
            maskFlipV = settings.isFlipV

            // Paths drawn on the old mask are dropped only when the mask itself changed; flips are
            // reapplied on every call.
            if (shouldBeChanged) clearPaths()
            invalidate()
        }
    }

    private fun applyState(state: EditorRadialBlurState) {
        when (state) {
            EditorRadialBlurState.IDLE -> dismissProgressDialog()
            EditorRadialBlurState.WORKING -> showProgress()
            // A saved change finishes with RESULT_OK, while nothing to save finishes without
            // setting a result.
            EditorRadialBlurState.FINISH_CHANGE_SAVED -> finishWithResult()
            EditorRadialBlurState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun finishWithResult() {
        logSaveEvent(Operation.name(126))
        dismissProgressDialog()
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setupMainImage() {
        lifecycleScope.launch {
            // The stored center fraction is applied only after the view's next frame, in a
            // coroutine tied to the activity lifecycle.
            binding.mainImage.awaitNextFrame()

            viewModel.optionsHolder.options.run {
                binding.mainImage.setCenterFraction(x, y)
            }
        }

        // Dragging the center updates the options, which the optionsStream observer feeds back
        // into applyParams.
        binding.mainImage.listener = RadialBlurView.PositionListener { x, y -> viewModel.optionsHolder.updateOptions(x = x, y = y) }
        binding.mainImage.algorithmFinishedListener = RadialBlurView.AlgorithmFinishedListener { viewModel.setState(EditorRadialBlurState.IDLE) }

        binding.mainImage.invalidate()

        // restore loaded cookie
        viewModel.maskCookie?.let { cookie ->
            viewModel.maskSettingsViewModel.setMaskState(cookie.maskId, cookie.isFlipH, cookie.isFlipV, cookie.isMaskInverted, cookie.undoHistory)

            binding.mainImage.setStaticMaskParams(cookie.maskId, true, cookie.isMaskInverted)
            binding.mainImage.maskFlipH = cookie.isFlipH
            binding.mainImage.maskFlipV = cookie.isFlipV
            // Missing histories from the cookie become empty vectors, so the view never holds null
            // history.
            binding.mainImage.undoHistory = cookie.undoHistory ?: Vector()
            binding.mainImage.redoHistory = cookie.redoHistory ?: Vector()
            // Marks the view dirty after its mask state was set directly rather than through
            // applyMaskSettings.
            binding.mainImage.markDirty()
        }
    }

    private fun showMaskCorrectionFragment() {
        val tag = MaskCorrectionSettingsFragment::class.java.simpleName
        val fm = supportFragmentManager

        // Reuses a fragment already registered under the tag; the transaction runs only when it is
        // not added, so repeated mode events add no extra back stack entries.
        val f = fm.findFragmentByTag(tag) ?: MaskCorrectionSettingsFragment.newInstance()

        if (!f.isAdded) fm.beginTransaction().apply {
            replace(binding.dividerView.id, f, tag)
            addToBackStack("javaClass")
            commit()
        }

        // The bottom options panel is hidden while a back-stacked fragment occupies the divider
        // area; showOptionsIfEmpty restores it.
        setOptionsPanelVisible(false)
    }

    private fun showMaskFragment(withText: Boolean) {
        // Inverse of the opacity-to-angle mapping: angle 0.74 gives 74 - 50 = 24, and angle 1.0
        // gives 50.
        viewModel.maskSettingsViewModel.setOpacity(viewModel.optionsHolder.options.angle * 100 - 50)

        // The withText flag is part of the tag, so the text and plain mask fragments are looked up
        // separately.
        val tag = MaskSettingsFragment::class.java.simpleName + withText
        val fm = supportFragmentManager

        val f = fm.findFragmentByTag(tag) as MaskSettingsFragment? ?: MaskSettingsFragment.newInstance(withText)
        // Displays the slider value shifted by 50 as an integer: -50 shows 0 and 50 shows 100.
        f.setValueFormatter { String.format(Locale.US, "%d", (it + 50).toInt()) }

        if (!f.isAdded) fm.beginTransaction().apply {
            replace(binding.dividerView.id, f, tag)
            addToBackStack("javaClass")
            commit()
        }

        setOptionsPanelVisible(false)
    }

    private fun showAngleFragment() {
        val tag = RadialBlurAngleOptionsFragment::class.java.simpleName
        val fm = supportFragmentManager

        // The angle fragment goes into the options container without a back stack entry, so it is
        // the base screen that back navigation returns to.
        val f = fm.findFragmentByTag(tag) ?: RadialBlurAngleOptionsFragment()

        fm.beginTransaction().apply {
            replace(binding.optionsFragmentContainer.id, f, tag)
            commit()
        }
    }

    private fun setupBottomBar() = with(binding.bottomBar) {
        // Resetting also moves the view's center handle directly, matching the reset options.
        addResetButton {
            viewModel.resetOptions()
            with(viewModel.optionsHolder.options) { binding.mainImage.setCenterFraction(x, y) }
        }
        // Generated-id empty layouts act as spacers between the reset button, the three mask
        // buttons and the apply button.
        addEmptyLayout(View.generateViewId())

        addMaskButton { viewModel.onMaskClick() }

        addTextButton { viewModel.onTextMaskClick() }

        addEditButton { viewModel.onEditClick() }

        addEmptyLayout(View.generateViewId())

        // The view model saves the bitmap and cookie and reports the outcome through a finish
        // state observed in applyState.
        addApplyButton { viewModel.save(binding.mainImage.resultBitmap, binding.mainImage.cookie) }
    }

    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this) { handleBack() }
    }

    private fun handleBack() {
        // Back first closes an open mask fragment; only with an empty back stack does it check the
        // undo history for unsaved changes.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (viewModel.hasChanges(binding.mainImage.undoHistory)) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit_warning_title)
            .setMessageId(R.string.save_changes_question)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Saving from the dialog follows the same path as the apply button.
                override fun onPositiveClick() = viewModel.save(binding.mainImage.resultBitmap, binding.mainImage.cookie)

                override fun onNegativeClick() {
                    // Mask settings are reset on discard only when operationPosition is -1;
                    // otherwise they are left as they are.
                    if (operationPosition == -1) {
                        viewModel.maskSettingsViewModel.reset()
                    }
                    finish()
                }
            })
            .show(this)
    }

    private fun registerBackStackListener() {
        // A second back stack listener, separate from onBackStackChanged, shows the options panel
        // again once the stack empties.
        supportFragmentManager.addOnBackStackChangedListener { showOptionsIfEmpty() }
    }

    private fun setOptionsPanelVisible(isVisible: Boolean) {
        // The panel size comes from the width dimension in landscape and the height dimension in
        // portrait.
        val height = if (AppCore.isLandscape()) resources.getDimensionPixelSize(R.dimen.miniature_panel_width) else resources.getDimensionPixelSize(R.dimen.miniature_panel_height)

        ConstraintSet().run {
            clone(binding.contentLayout)
            // Side 7 is ConstraintSet.END and 4 is ConstraintSet.BOTTOM: the image gets a margin
            // the size of the panel when the panel is hidden, and none when it is visible.
            setMargin(binding.mainImage.id, if (AppCore.isLandscape()) 7 else 4, if (isVisible) 0 else height)
            applyTo(binding.contentLayout)
        }

        binding.optionsFragmentContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onBackStackChanged() {
        // An empty back stack switches the mode back to ANGLE, which brings back the angle
        // fragment through the mode observer.
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.setMode(EditorRadialBlurMode.ANGLE)
        }
    }

    private fun showOptionsIfEmpty() {
        if (supportFragmentManager.backStackEntryCount == 0) setOptionsPanelVisible(true)
    }
}
