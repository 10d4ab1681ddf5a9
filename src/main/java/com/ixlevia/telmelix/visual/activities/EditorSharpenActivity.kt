/*
 * Runs a sharpen screen whose masked sharpen effect is edited on a layered photo view and driven
 * by an EditorSharpenViewModel. Once the photo view reports it has loaded, the activity starts
 * observing the view model's LiveData. From then on, slider values start mask task 101 on the
 * image, and mask and brush settings are pushed into the view. Mode changes swap the panel
 * fragment, and state changes show progress, save or finish. Back presses first pop mask panels
 * off the fragment back stack. When that stack is empty, the mode returns to SHARPEN and the
 * options container is shown again, and a further back checks for unsaved changes.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivitySharpenBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragment.SharpenOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorSharpenMode
import com.ixlevia.telmelix.visual.viewmodel.EditorSharpenState
import com.ixlevia.telmelix.visual.viewmodel.EditorSharpenViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorSharpenViewModelFactory
import com.ixlevia.posters.utils.ColorUtils
import java.util.Vector

class EditorSharpenActivity : BaseActivity(),
    BaseLayersPhotoView.LoadListener,
    FragmentManager.OnBackStackChangedListener {

    private val binding by ViewBindingProperty(this, ActivitySharpenBinding::inflate)

    /**
     * The view model is built by a factory that is given this activity.
     */
    private val viewModel: EditorSharpenViewModel by viewModels { createViewModelFactory() }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return EditorSharpenViewModelFactory(this)
    }

    private fun onStateChanged(state: EditorSharpenState) {
        applyState(state)
    }

    private fun onPrimaryValueChanged(value: Float) {
        applySharpenValues(primary = value)
    }

    private fun onSecondaryValueChanged(value: Float) {
        applySharpenValues(secondary = value)
    }

    private fun onTertiaryValueChanged(value: Float) {
        applySharpenValues(tertiary = value)
    }

    private fun onMaskSettingsChanged(settings: MaskSettings) {
        applyMaskSettings(settings)
    }

    private fun onBrushIdChanged(brushId: Int) {
        binding.mainImage.apply {
            // The brush mode is assigned from brushMode only when hasBrush() is true, before the
            // brush becomes the view's default brush.
            val brush = MCBrushStore.getInstance().getBrushById(brushId).apply {
                if (hasBrush()) mode = brushMode
            }
            setDefaultBrush(brush)
        }
    }

    private fun onBrushModeChanged(mode: MCBrush.Mode) {
        binding.mainImage.brushMode = mode
    }

    private fun onBrushOpacityChanged(opacityProgress: Float) {
        // Progress is shifted by 50 before conversion, so a progress of 0 is converted as 50 and
        // 50 as 100.
        val opacity = ColorUtils.floatProgressToAlpha(opacityProgress + 50)
        binding.mainImage.setMaskAlpha(opacity)
    }

    private fun onModeChanged(mode: EditorSharpenMode) {
        applyMode(mode)
    }

    private fun applyMode(mode: EditorSharpenMode) {
        // MASK and TEXT_MASK share one fragment class and differ only in the stroke flag (false or
        // true); SHARPEN shows the options container instead of a back-stacked panel.
        when (mode) {
            EditorSharpenMode.MASK -> showMaskSettingsFragment(false)
            EditorSharpenMode.TEXT_MASK -> showMaskSettingsFragment(true)
            EditorSharpenMode.EDIT -> showMaskCorrectionFragment()
            EditorSharpenMode.SHARPEN -> showSharpenOptions()
        }
    }

    private fun applyMaskSettings(settings: MaskSettings) {
        binding.mainImage.apply {
            // The requested settings are compared with the view's current mask so that heavy work
            // runs only when needed. A new mask id is applied together with its inversion in a
            // single call and is followed by a filter-layer refresh. The same id with a changed
            // inversion only inverts the existing mask.
            val maskAlgorithmWasChanged = staticMaskId != settings.maskId
            val shouldClearHistory = isStaticMaskInverted() != settings.isMaskInverted
            if (maskAlgorithmWasChanged) {
                updateStaticMaskId(settings.maskId, false, settings.isMaskInverted)
            } else {
                if (shouldClearHistory) invertStaticMask(settings.isMaskInverted)
            }
            // Flips are applied on every call, whether or not anything else changed.
            setMaskFlipH(settings.isFlipHorizontally)
            setMaskFlipV(settings.isFlipVertically)

            if (maskAlgorithmWasChanged) {
                refreshFilterLayer()
            }

            invalidate()
        }
    }

    /**
     * The defaults read the current values from the options view model, so each slider observer
     * passes only the value that changed. For example, a new radius is sent together with the
     * current amount and threshold.
     */
    private fun applySharpenValues(
        primary: Float = viewModel.optionsViewModel.radius,
        secondary: Float = viewModel.optionsViewModel.amount,
        tertiary: Float = viewModel.optionsViewModel.threshold,
    ) {
        binding.mainImage.apply {
            setModified(true)
            // The float array is always ordered radius, amount, threshold, whichever value
            // triggered the call.
            startMaskTask(101, floatArrayOf(primary, secondary, tertiary))
        }

        TapToReviewHelp.showTapToReviewHelp(this@EditorSharpenActivity)

        // The apply button is found among the bottom bar's children by its action_done id.
        // firstOrNull makes this a no-op if it is absent, and its enabled flag follows
        // isAtMinRadius().
        binding.bottomBar.filterChildren { it.isApplyButton() }.firstOrNull()?.isEnabled =
            viewModel.optionsViewModel.isAtMinRadius()
    }

    private fun View.isApplyButton(): Boolean {
        return id == R.id.action_done
    }

    /**
     * FINISH_CHANGE_SAVED closes with RESULT_OK through saveAndFinish, while
     * FINISH_NOTHING_TO_SAVE closes without setting a result.
     */
    private fun applyState(state: EditorSharpenState) {
        when (state) {
            EditorSharpenState.IDLE -> dismissProgressDialog()
            EditorSharpenState.WORKING -> showProgress()
            EditorSharpenState.FINISH_CHANGE_SAVED -> saveAndFinish()
            EditorSharpenState.FINISH_NOTHING_TO_SAVE -> finish()
        }
    }

    private fun setOptionsContainerVisible(visible: Boolean) {
        // In landscape the image's END margin is set from the small button width; in portrait its
        // BOTTOM margin is set from the small button height.
        val paddingSmall = if (AppCore.isLandscape()) {
            resources.getDimensionPixelSize(R.dimen.button_width_small)
        } else {
            resources.getDimensionPixelSize(R.dimen.button_height_small)
        }

        // The set is cloned from the live layout first, so applying it changes only this one
        // margin and keeps every other constraint.
        ConstraintSet().apply {
            clone(binding.contentLayout)
            // The margin is 0 while the options are visible and paddingSmall while they are
            // hidden.
            setMargin(
                binding.mainImage.id,
                if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM,
                if (visible) 0 else paddingSmall,
            )
            applyTo(binding.contentLayout)
        }

        binding.optionsFragmentContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun saveAndFinish() {
        logSaveEvent(Operation.name(101))
        dismissProgressDialog()
        // The result is set before finish() so that the caller receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    private fun initViews() {
        // This activity is registered here as a back stack listener, and observeBackStack later
        // adds a second one.
        supportFragmentManager.addOnBackStackChangedListener(this)
        binding.mainImage.setOnLoadListener(this)

        // With a saved cookie, the mask settings view model and the image view are seeded with the
        // same mask id, flips and inversion, so the first settings emission matches the view. Null
        // histories become empty Vectors, and markDirty flags the view to redraw.
        viewModel.cookie()?.let { cookie ->
            viewModel.maskSettingsViewModel.setMaskState(
                cookie.maskId,
                cookie.isFlipH,
                cookie.isFlipV,
                cookie.isMaskInverted,
                cookie.undoHistory,
            )

            binding.mainImage.apply {
                setStaticMaskParams(cookie.maskId, true, cookie.isMaskInverted)
                setMaskFlipH(cookie.isFlipH)
                setMaskFlipV(cookie.isFlipV)
                setUndoHistory(cookie.undoHistory ?: Vector())
                setRedoHistory(cookie.redoHistory ?: Vector())
                markDirty()
            }
        }

        binding.mainImage.invalidate()

        // The bottom bar is laid out left to right as reset, spacer, undo, redo, clear, spacer,
        // apply. Each slot calls the handler passed next to it.
        binding.bottomBar.apply {
            addResetButton(::onFirstBottomAction)
            addEmptyLayout(View.generateViewId())
            addUndoButton(::onSecondBottomAction)
            addRedoButton(::onThirdBottomAction)
            addClearButton(::onFourthBottomAction)
            addEmptyLayout(View.generateViewId())
            addApplyButton(::onSaveMaskClick)
        }
    }

    private fun onFirstBottomAction(view: View) {
        viewModel.reset()
    }

    private fun onSecondBottomAction(view: View) {
        viewModel.switchToEdit()
    }

    private fun onThirdBottomAction(view: View) {
        viewModel.switchToMask()
    }

    private fun onFourthBottomAction(view: View) {
        viewModel.switchToTextMask()
    }

    private fun onSaveMaskClick(view: View) {
        // The view's cookie is cast to MaskAlgorithmCookie, and the cast throws if the view holds
        // another cookie type.
        viewModel.saveMask(
            cookie = binding.mainImage.cookie as MaskAlgorithmCookie,
        )
    }

    private fun showMaskCorrectionFragment() {
        val tag = MaskCorrectionSettingsFragment::class.java.simpleName
        val fragmentManager = supportFragmentManager
        // An existing fragment is reused by its tag, and the transaction runs only when the
        // fragment is not yet added, so re-entering EDIT does not stack duplicate panels.
        val fragment = fragmentManager.findFragmentByTag(tag)
            ?: MaskCorrectionSettingsFragment.newInstance()

        if (!fragment.isAdded) fragmentManager.beginTransaction().apply {
            replace(binding.fragmentLayout.id, fragment, tag)
            addToBackStack(tag)
            commit()
        }

        setOptionsContainerVisible(false)
    }

    private fun showMaskSettingsFragment(stroke: Boolean) {
        // The stroke flag is appended to the tag, so the stroke and non-stroke panels are cached
        // as separate fragments, for example "MaskSettingsFragmenttrue" and
        // "MaskSettingsFragmentfalse".
        val tag = MaskSettingsFragment::class.java.simpleName + stroke
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag(tag) as MaskSettingsFragment?
            ?: MaskSettingsFragment.newInstance(stroke, true)

        if (!fragment.isAdded) fragmentManager.beginTransaction().apply {
            replace(binding.fragmentLayout.id, fragment, tag)
            // The back stack entry name is a fixed string rather than the tag. Back handling only
            // pops the top entry and never looks entries up by name.
            addToBackStack("javaClass")
            commit()
        }

        setOptionsContainerVisible(false)
    }

    /**
     * The dialog has three buttons. No discards and leaves, Save all saves the mask, and Cancel
     * has no override here.
     */
    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setMessageId(R.string.mask_action_apply)
            .setNegativeTextId(R.string.no)
            .setPositiveTextId(R.string.save_all)
            .setNeutralTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    // The mask settings view model is reset only when operationPosition is -1,
                    // before the screen closes.
                    if (operationPosition == -1) {
                        viewModel.maskSettingsViewModel.reset()
                    }
                    finish()
                }

                override fun onPositiveClick() {
                    viewModel.saveMask(
                        cookie = binding.mainImage.cookie as MaskAlgorithmCookie,
                    )
                }
            })
            .show(this)
    }

    private fun showSharpenOptions() {
        val tag = SharpenOptionsFragment::class.java.simpleName

        val fragmentManager = supportFragmentManager
        // Unlike the mask panels, this fragment goes into the options container with no back stack
        // entry and no isAdded check, so each call replaces it again.
        val fragment = fragmentManager.findFragmentByTag(tag) ?: SharpenOptionsFragment()

        fragmentManager.beginTransaction().apply {
            replace(binding.optionsFragmentContainer.id, fragment, tag)
            commit()
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    private fun observeBackStack() {
        supportFragmentManager.addOnBackStackChangedListener(EditorSharpenFragmentListener(this))
    }

    private fun handleBack() {
        // Panels are closed one at a time first; changes are checked only once no panel is left on
        // the stack.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        } else {
            val hasChanges = viewModel.hasChanges(binding.mainImage.cookie as MaskAlgorithmCookie)
            if (hasChanges) {
                showDiscardDialog()
            } else {
                finish()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.modeLive().observe(this) { mode ->
            onModeChanged(mode)
        }

        viewModel.stateLive().observe(this) { state ->
            onStateChanged(state)
        }

        viewModel.optionsViewModel.radiusStream.observe(this) { value ->
            onPrimaryValueChanged(value)
        }

        viewModel.optionsViewModel.amountStream.observe(this) { value ->
            onSecondaryValueChanged(value)
        }

        viewModel.optionsViewModel.thresholdStream.observe(this) { value ->
            onTertiaryValueChanged(value)
        }

        // The initial value passed to DefaultValueLiveData is 1 when a cookie exists and 0
        // otherwise.
        val initialValues = if (viewModel.cookie() != null) 1 else 0
        val maskSettingsLive = DefaultValueLiveData(
            source = viewModel.maskSettingsViewModel.maskSettingsLiveData,
            initialValue = initialValues,
        )
        maskSettingsLive.observe(this) { settings ->
            onMaskSettingsChanged(settings)
        }

        viewModel.maskSettingsViewModel.brushIdLiveData.observe(this) { brushId ->
            onBrushIdChanged(brushId)
        }

        viewModel.maskSettingsViewModel.brushModeLiveData.observe(this) { mode ->
            onBrushModeChanged(mode)
        }

        viewModel.maskSettingsViewModel.opacityLiveData.observe(this) { opacityProgress ->
            onBrushOpacityChanged(opacityProgress)
        }
    }

    override fun onBackStackChanged() {
        // An empty back stack means every mask panel has been closed, so the mode falls back to
        // SHARPEN and the mode observer shows the options panel again.
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.setMode(EditorSharpenMode.SHARPEN)
        }
    }

    /**
     * Observation starts only after the image has loaded, so every setting and mask task applies
     * to a loaded image.
     */
    override fun onLoaded() {
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setTitleText(binding.toolbarLayout.toolbar, R.string.mask_mode)
        registerBackCallback()
        // Logging and loading the operation are skipped when the activity is recreated from saved
        // state. initViews still runs on every creation.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(101))
            viewModel.loadOperation(operationPosition)
        }
        initViews()

        observeBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The image view's resources are released after the base class has finished its own
        // teardown.
        binding.mainImage.release()
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: EditorSharpenActivity) {
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.setOptionsContainerVisible(true)
            }
        }
    }
}
