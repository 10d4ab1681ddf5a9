/*
 * Screen where the user turns two automatic photo adjustments on or off, paints or picks a mask
 * that limits where they apply, and saves the result. Data flows from the view model's LiveData
 * streams into the layered photo component. Cookie updates sync the list selection and the filter
 * layer. Mask settings change the static mask and the brush. Editor modes open mask fragments over
 * the preview. Streams are observed only after the component reports it has loaded, and saving
 * hands the component's cookie to the view model, which replies with an editor state that closes
 * the screen.
 */
package com.ixlevia.telmelix.visual.activities

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies
import app.binding.EditorPanelBinding as ActivityAutoTuneToolBinding
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.RecyclerUtils
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.AutoTuneEditorMode
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.AutoTuneEditorState
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.AutoTuneToolViewModel
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.AutoTuneToolViewModelFactory
import com.ixlevia.posters.utils.ColorUtils
import app.adapters.ImageTextItem
import app.packs.BasePackManager
import java.util.Vector

class AutoTuneToolActivity :
    BaseActivity(),
    BaseLayersPhotoView.LoadListener {

    /**
     * Holds the two tool entries; their order (lighting first, brightness second) fixes the
     * adapter positions 0 and 1 that handleCookies passes to setToolEnabled.
     */
    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val adapter = FastAdapter.with(itemList)

    private val binding by ViewBindingProperty(this, ActivityAutoTuneToolBinding::inflate)

    private val viewModel by viewModels<AutoTuneToolViewModel> { AutoTuneToolViewModelFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.toolsPanel.toolbar, R.string.auto_tune)

        // A null bundle means first creation, so the open event is logged and setupForPosition
        // runs once, not again after a configuration change; the view model itself outlives such
        // recreation.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(131))
            viewModel.setupForPosition(operationPosition)
        }

        // restoreCookie also registers the load listener, and onLoaded starts observation, so this
        // call has to happen for any stream to be observed.
        restoreCookie()
        setupBackPressHandler()
        setupBackStackListener()
        setupAdapter()
        setupRecyclerView()
        setupBottomBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The component is released after the superclass teardown, once the activity no longer
        // uses it.
        binding.autoTuneComponent.release()
    }

    /**
     * Observation waits for the component to finish loading, so cookies and mask settings are
     * never applied to an unloaded view.
     */
    override fun onLoaded() {
        observeViewModel()
    }

    /**
     * Bottom bar order is reset, spacer, edit, paint mask, text mask, spacer, apply.
     */
    private fun setupBottomBar() = with(binding.bottomBar) {
        addResetButton(::onUndoClick)
        addEmptyLayout()
        addEditButton(::onPrimaryButtonClick)
        addMaskButton(::onSecondaryButtonClick)
        addMaskButton(::onTextMaskClick)
        addEmptyLayout()
        addApplyButton(::onSaveClick)
    }

    private fun onPrimaryButtonClick(view: View) {
        viewModel.switchToEdit()
    }

    private fun onSecondaryButtonClick(view: View) {
        viewModel.switchToMask()
    }

    private fun onTextMaskClick(view: View) {
        viewModel.switchToTextMask()
    }

    private fun onSaveClick(view: View) {
        // The cookie is read from the component at click time, so it carries the current mask and
        // undo state into the save.
        val cookie = binding.autoTuneComponent.cookie
        viewModel.save(cookie)
    }

    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener(AutoTuneToolFragmentListener(this))
    }

    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    /**
     * Back works in two levels: an open mask fragment is popped first; with no fragments, the
     * screen closes, asking for confirmation only if the undo history shows changes.
     */
    private fun handleBackPress() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (viewModel.hasChanges(binding.autoTuneComponent.undoHistory)) {
                confirmExit()
            } else {
                finish()
            }
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * The positive button, "keep editing", does nothing and leaves the dialog dismissed, while the
     * negative button finishes without saving.
     */
    private fun confirmExit() {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.exit_warning_title)
            .setMessageId(R.string.discard_and_exit)
            .setPositiveTextId(R.string.keep_editing)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    // Keeps the activity open for further editing.
                }
            })
            .show(this)
    }

    private fun showMaskFragment(maskFromText: Boolean) {
        // Appending the boolean gives distinct tags for the text and paint variants, e.g. the
        // class name followed by "true" or "false", so each is found and reused separately.
        val fragmentTag = MaskSettingsFragment::class.simpleName + maskFromText

        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            ?: MaskSettingsFragment.newInstance(maskFromText)

        // The isAdded check stops a repeated mode emission from pushing the same fragment again
        // and adding an extra back stack entry.
        if (!fragment.isAdded) supportFragmentManager.beginTransaction()
            .replace(binding.previewContainer.id, fragment, fragmentTag)
            .addToBackStack(null)
            .commit()
    }

    private fun showMaskCorrectionFragment() {
        val fragmentTag = MaskCorrectionSettingsFragment::class.simpleName

        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            ?: MaskCorrectionSettingsFragment.newInstance()

        if (!fragment.isAdded) supportFragmentManager.beginTransaction()
            .replace(binding.previewContainer.id, fragment, fragmentTag)
            .addToBackStack(null)
            .commit()
    }

    /**
     * The dialog itself shows a fixed message; the detailed message text is only sent in the
     * support email when the user taps the positive button.
     */
    private fun showErrorDialog(message: String) {
        SimpleDialogFragment
            .newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.transfer_crash_message)
            .setPositiveTextId(R.string.send_report)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    ActivityNavigationHelper.sendSupportEmail(
                        this@AutoTuneToolActivity,
                        message
                    )
                }
            })
            .show(this)
    }

    /**
     * The listener is set before the early return, so loading triggers observation even when no
     * saved mask exists.
     */
    private fun restoreCookie() {
        binding.autoTuneComponent.setOnLoadListener(this)

        // With no saved mask cookie nothing is restored; otherwise mask id, inversion, flips and
        // histories are copied back, with missing histories replaced by empty vectors, and the
        // component is marked dirty.
        val maskCookie = viewModel.lastMaskCookie ?: return
        binding.autoTuneComponent.run {
            setStaticMaskParams(maskCookie.maskId, true, maskCookie.isMaskInverted)
            setMaskFlipH(maskCookie.isFlipH)
            setMaskFlipV(maskCookie.isFlipV)
            setUndoHistory(maskCookie.undoHistory ?: Vector())
            setRedoHistory(maskCookie.redoHistory ?: Vector())
            markDirty()
        }
    }

    /**
     * Identifiers come from the companion, so clicks are matched by id rather than position.
     */
    private fun setupAdapter() {
        itemList.set(
            listOf(
                ImageTextItem(
                    lightItemId,
                    R.string.ai_tuning_lighting,
                    R.drawable.ic_auto_tune_light_selector
                ),
                ImageTextItem(
                    brightnessItemId,
                    R.string.ai_tuning_brightness_contrast,
                    R.drawable.ic_auto_tune_brightness_selector
                )
            )
        )

        val selectExtension = adapter.getSelectExtension()
        // Multi-select lets both tools be on at once, and deselection lets a second tap turn one
        // off.
        selectExtension.multiSelect = true
        selectExtension.allowDeselection = true
        selectExtension.isSelectable = true
        adapter.onClickListener = ::onItemClick
        binding.recyclerView.adapter = adapter
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView

        val margin = recyclerView.resources.getDimensionPixelSize(R.dimen.small_margin)
        RecyclerUtils.setupWithMargin(recyclerView, margin)
        // Without an item animator, selection changes redraw at once instead of animating.
        recyclerView.itemAnimator = null
    }

    /**
     * Forwards the item's isSelected flag as the new enabled state for the matching tool;
     * returning false leaves the click unconsumed.
     */
    private fun onItemClick(
        v: View?,
        source: IAdapter<IItem<out RecyclerView.ViewHolder>>,
        item: IItem<out RecyclerView.ViewHolder>,
        pos: Int
    ): Boolean {
        // The Long identifier is narrowed to Int to match the ids made by View.generateViewId.
        when (item.identifier.toInt()) {
            lightItemId -> viewModel.updateLightningEnabled(item.isSelected)
            brightnessItemId -> viewModel.updateBrightnessContrastEnabled(item.isSelected)
        }

        return false
    }

    private fun onUndoClick(view: View) {
        viewModel.resetAdjustments()
    }

    private fun observeViewModel() = with(viewModel) {
        autoTuneCookiesStream.observe(this@AutoTuneToolActivity, ::handleCookies)
        progressStateStream.observe(this@AutoTuneToolActivity, ::handleProgressUpdate)
        editorModeStream.observe(this@AutoTuneToolActivity, ::handleEditorMode)
        editorStateStream.observe(this@AutoTuneToolActivity, ::handleEditorState)
        // hasMask is 1 when a saved mask cookie exists and 0 otherwise, and is handed to
        // DefaultValueLiveData together with the settings stream.
        val hasMask = if (lastMaskCookie != null) 1 else 0
        val maskSettingsStream = DefaultValueLiveData(maskSettingsViewModel.maskSettingsLiveData, hasMask)
        maskSettingsStream.observe(this@AutoTuneToolActivity, ::handleMaskSettings)
        maskSettingsViewModel.opacityLiveData.observe(this@AutoTuneToolActivity, ::handleStrengthChange)
        maskSettingsViewModel.brushIdLiveData.observe(this@AutoTuneToolActivity, ::handleBrushSizeChange)
        maskSettingsViewModel.brushModeLiveData.observe(this@AutoTuneToolActivity, ::handleBrushModeChange)
        // This observes the same settings as the wrapped stream above, so applyMaskSettings may
        // run twice for one change; the second run finds the id and inversion already equal, so it
        // only reapplies flips and skips clearPaths.
        maskSettingsViewModel.maskSettingsLiveData.observe(this@AutoTuneToolActivity, ::handleMaskSettingsUpdate)
    }

    private fun handleStrengthChange(value: Float) {
        // The strength value is offset by 50 before conversion, e.g. a value of 0 becomes
        // floatProgressToAlpha(50f).
        val maskAlpha = ColorUtils.floatProgressToAlpha(50 + value)
        binding.autoTuneComponent.setMaskAlpha(maskAlpha)
    }

    /**
     * Despite its name, this handler receives a brush id; when the component already has a brush,
     * the stored brush takes over its current mode before becoming the default.
     */
    private fun handleBrushSizeChange(brushId: Int) {
        binding.autoTuneComponent.run {
            val mcBrush = MCBrushStore.getInstance().getBrushById(brushId)
            if (hasBrush()) {
                mcBrush.mode = brushMode
            }
            setDefaultBrush(mcBrush)
        }
    }

    private fun handleBrushModeChange(mode: MCBrush.Mode) {
        binding.autoTuneComponent.setBrushMode(mode)
    }

    private fun handleCookies(cookies: AutoTuneCookies) {
        applyCookies(cookies)

        // Positions 0 and 1 are the lighting and brightness entries as ordered in setupAdapter.
        setToolEnabled(
            enabled = !cookies.isLightingEmptyOrDisabled(),
            position = 0
        )

        setToolEnabled(
            enabled = !cookies.isBrightnessContrastEmptyOrDisabled(),
            position = 1
        )
    }

    private fun handleMaskSettingsUpdate(settings: MaskSettings) {
        applyMaskSettings(settings)
    }

    private fun handleProgressUpdate(state: ProgressState) {
        showProgress(state)
    }

    private fun handleEditorMode(mode: AutoTuneEditorMode) {
        switchEditorMode(mode)
    }

    private fun handleEditorState(state: AutoTuneEditorState) {
        handleEditorStateChange(state)
    }

    private fun handleMaskSettings(settings: MaskSettings) {
        applyMaskSettings(settings)
    }

    private fun finishWithResult() {
        logSaveEvent(Operation.name(131))
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun applyMaskSettings(settings: MaskSettings) = with(binding.autoTuneComponent) {
        // Both flags are computed before any change. A new mask id reloads the mask with its
        // inversion and clears painted paths. If only the inversion differs, the mask is inverted
        // in place, e.g. same id with inversion false to true calls invertStaticMask(true) and
        // keeps paths. Flips are always reapplied.
        val shouldUpdateMaskId = staticMaskId != settings.maskId
        val shouldInvertMask = isStaticMaskInverted != settings.isMaskInverted
        val newMaskId = settings.maskId
        when {
            shouldUpdateMaskId -> updateStaticMaskId(newMaskId, false, settings.isMaskInverted)

            shouldInvertMask -> invertStaticMask(settings.isMaskInverted)
        }
        setMaskFlipH(settings.isFlipH)
        setMaskFlipV(settings.isFlipV)
        if (shouldUpdateMaskId) clearPaths()
        invalidate()
    }

    private fun applyCookies(cookies: AutoTuneCookies) = with(binding.autoTuneComponent) {
        // The component always takes the cookies, so a save records them; empty or disabled ones
        // also erase the filter layer.
        setCookies(cookies)
        // The filter layer is erased only when the cookies are empty or disabled; the cookies are
        // stored either way.
        if (cookies.isEmptyOrDisabled()) {
            eraseFilterLayer()
        }
    }

    private fun switchEditorMode(mode: AutoTuneEditorMode) {
        when (mode) {
            AutoTuneEditorMode.TEXT_MASK -> showMaskFragment(true)
            AutoTuneEditorMode.MASK -> showMaskFragment(false)
            AutoTuneEditorMode.EDIT -> showMaskCorrectionFragment()
            // DEFAULT opens nothing; fragments leave through the back stack, which in turn sets
            // this mode.
            AutoTuneEditorMode.DEFAULT -> {}
        }
    }

    private fun showProgress(state: ProgressState) {
        when (state) {
            ProgressState.IDLE -> contentDialog.dismiss()
            ProgressState.IN_PROGRESS -> contentDialog.show(this)
        }
    }

    private fun handleEditorStateChange(state: AutoTuneEditorState) {
        when (state) {
            is AutoTuneEditorState.Error -> {
                // Connection and obsolete-API errors get their own messages, and a cancellation is
                // ignored; any other reason opens the report dialog.
                when (state.errorReason) {
                    ErrorReason.CONNECTION_ERROR -> {
                        BasePackManager.attach(this).showErrorMessage(R.string.network_error)
                    }

                    ErrorReason.API_OBSOLETE_AND_GONE -> ActivityUtils.showApiObsoleteDialog(this)
                    ErrorReason.CANCELLED -> {} // при отмене чего-либо ничего делать не нужно
                    else -> {
                        // Builds the report from the state text followed by one "key = value" line
                        // per extra, e.g. an extra code=500 adds the line "code = 500".
                        val message = state.toString() + "\n" + state
                            .extras
                            .map { (key, value) -> "$key = $value" }
                            .joinToString(separator = "\n")

                        showErrorDialog(message)
                    }
                }
            }
            // A save that changed something logs and returns RESULT_OK; a save with nothing to
            // store just finishes without a result.
            AutoTuneEditorState.FinishChangesSaved -> finishWithResult()
            AutoTuneEditorState.FinishNothingToSave -> finish()
            AutoTuneEditorState.Idle -> Unit
        }
    }

    // Selects or deselects the list entry at the given adapter position
    private fun setToolEnabled(enabled: Boolean, position: Int) {
        // Positions match setupAdapter's order, and this syncs the list with the cookies instead
        // of with user clicks.
        val selectionAdapter = adapter.getSelectExtension()

        when {
            enabled -> selectionAdapter.select(position)
            else -> selectionAdapter.deselect(position)
        }
    }

    companion object {
        @JvmStatic
        fun handleBackStackChanged(activity: AutoTuneToolActivity) {
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.viewModel.switchToDefault()
            }
        }

        /**
         * Ids come from View.generateViewId, so the two entries never share an identifier and stay
         * fixed for the life of the process.
         */
        private val lightItemId = View.generateViewId()
        private val brightnessItemId = View.generateViewId()
    }
}
