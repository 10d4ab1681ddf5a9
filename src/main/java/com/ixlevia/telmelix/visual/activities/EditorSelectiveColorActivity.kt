/*
 * Runs the selective color editor screen: it rebuilds the bottom bar and swaps fragments whenever
 * the view model's editor mode changes, and forwards the view model's parameter, mask, brush and
 * opacity streams into selectiveColorComponent. Back presses and back-stack changes step the mode
 * back from CHANNELS or mask fragments to COLORS before the screen offers to discard or close.
 * Applying copies the view model's cookies into the component and asks the view model to save. The
 * activity finishes with RESULT_OK only after the save state stream reports SuccessSaved.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivitySelectiveColorBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.DefaultValueLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragment.SelectiveColorOptionsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.BaseEditorViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorSelectiveColorChannel
import com.ixlevia.telmelix.visual.viewmodel.EditorSelectiveColorMode
import com.ixlevia.telmelix.visual.viewmodel.EditorSelectiveColorViewModel
import com.ixlevia.telmelix.visual.viewmodel.EditorSelectiveColorViewModelFactory
import com.ixlevia.posters.utils.ColorUtils
import java.util.Vector
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EditorSelectiveColorActivity : BaseActivity(), View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    private val binding by ViewBindingProperty(this, ActivitySelectiveColorBinding::inflate)

    private val viewModel by viewModels<EditorSelectiveColorViewModel> { EditorSelectiveColorViewModelFactory(this) }

    /**
     * Quick-channels button in the colors bar that shows the current channel's icon; it is
     * reassigned each time showColorsBar rebuilds the bar, and updateChannelIcon changes its
     * image.
     */
    private var selectedChannelView: ImageView? = null

    /**
     * Pending delayed erase started by onParamsChanged; kept so the next parameter update can
     * cancel it.
     */
    private var paramsJob: Job? = null

    /**
     * Maps each icon to its channel. The order sets the button order in the channels bar, and the
     * drawable id also becomes the button's view id. Lookups by channel use first(), which throws
     * if a channel is missing from this list.
     */
    private val channelItems = listOf(
        R.drawable.ic_selectivecolor_red to EditorSelectiveColorChannel.RED,
        R.drawable.ic_selectivecolor_yellow to EditorSelectiveColorChannel.YELLOW,
        R.drawable.ic_selectivecolor_green to EditorSelectiveColorChannel.GREEN,
        R.drawable.ic_selectivecolor_cyan to EditorSelectiveColorChannel.CYAN,
        R.drawable.ic_selectivecolor_blue to EditorSelectiveColorChannel.BLUE,
        R.drawable.ic_selectivecolor_magenta to EditorSelectiveColorChannel.MAGENTA,
        R.drawable.ic_selectivecolor_white to EditorSelectiveColorChannel.WHITE,
        R.drawable.ic_selectivecolor_neutral to EditorSelectiveColorChannel.NEUTRAL,
        R.drawable.ic_selectivecolor_black to EditorSelectiveColorChannel.BLACK
    )

    /**
     * Runs on every creation, including after rotation. Only the restore, observer and listener
     * setup repeat on a recreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.includeBottom.toolbar, R.string.selective_color)
        registerBackCallback()
        // The operation is loaded and the open event logged only on a fresh start; on recreation
        // the view model already holds the state.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(20))
            viewModel.loadOperation(operationPosition)
        }

        restoreFromCookie()
        observeViewModel()
        registerBackStackListener()
    }

    /**
     * Releases the component's resources after the base teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.selectiveColorComponent.release()
    }

    /**
     * Reacts only to the quick-channels id by switching to CHANNELS mode; other views are ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.action_quick_channels){
            viewModel.editorMode = EditorSelectiveColorMode.CHANNELS
        }
    }

    /**
     * Registered in restoreFromCookie; once the last fragment is popped, the editor returns to
     * COLORS mode.
     */
    override fun onBackStackChanged() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.editorMode = EditorSelectiveColorMode.COLORS
        }
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    /**
     * Separate listener: when the back stack empties, it sets the component margin back to 0 and
     * shows the options container again.
     */
    private fun registerBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                updateOptionsLayout(true)
            }
        }
    }

    /**
     * Checks run in priority order: leave CHANNELS mode, then pop a mask fragment, then ask before
     * discarding unsaved undo history, and only otherwise close.
     */
    private fun handleBack() {
        when {
            viewModel.editorMode == EditorSelectiveColorMode.CHANNELS -> viewModel.editorMode = EditorSelectiveColorMode.COLORS
            supportFragmentManager.backStackEntryCount != 0 -> supportFragmentManager.popBackStack()
            viewModel.hasUnsavedChanges(binding.selectiveColorComponent.undoHistory) -> confirmDiscard()
            else -> finish()
        }
    }

    /**
     * Clears and refills the bar: a back button that returns to colors mode, one button per entry
     * of channelItems, and apply.
     */
    private fun showChannelsBar() {
        binding.bottomBar.apply {
            removeAllViews()
            addBackButton { viewModel.onColorsModeSelected() }
            addIconsRow(channelItems.size) { i ->
                createChannelButton(channelItems[i].first) {
                    viewModel.onChannelSelected(channelItems[i].second)
                }
            }
            addApplyButton { applyAndExit() }
        }
    }

    private fun showColorsBar() {
        binding.bottomBar.apply {
            removeAllViews()
            addResetButton { viewModel.reset() }

            // Picks the icon of the channel that is selected when the bar is built; later changes
            // reach it through updateChannelIcon.
            val initialIcon = channelItems.first { it.second == viewModel.selectedChannel }.first
            selectedChannelView = addPlainIconButton(R.id.action_quick_channels, initialIcon).also {
                AppCore.getBillingHelper().addNewBadge(it, R.id.billing_new_mark)
            }

            // The empty layouts and spacer only position the edit, mask and text buttons between
            // the channel button and apply.
            addEmptyLayout(View.generateViewId())
            addEditButton { viewModel.onEditModeSelected() }
            addMaskButton { viewModel.onMaskModeSelected() }
            addTextButton { viewModel.onTextMaskModeSelected() }
            addEmptyLayout(View.generateViewId())
            addFixedSpacer(View.generateViewId())
            addApplyButton { applyAndExit() }
        }
    }

    /**
     * The view id is the drawable id, so the initial selected state can be found by matching it
     * back to channelItems.
     */
    private fun createChannelButton(drawableId: Int, onSelected: () -> Unit): ImageView {
        return ImageView(this).apply {
            id = drawableId
            setImageResource(drawableId)
            isSelected = viewModel.selectedChannel == channelItems.firstOrNull { it.first == drawableId }?.second
            // The click handler clears the selection of every sibling in the parent before
            // selecting itself, so one channel is highlighted at a time. The cast assumes the
            // button has been added to a ViewGroup.
            setOnClickListener {
                (parent as ViewGroup).children.forEach { it.isSelected = false }
                isSelected = true
                onSelected()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.stateStream.observe(this, ::onStateChanged)
        viewModel.noMaskFlag.observe(this, ::setControlsEnabled)
        viewModel.editorModeStream.observe(this, ::onModeChanged)
        viewModel.attrsStream.observe(this, ::onParamsChanged)
        viewModel.selectedChannelStream.observe(this, ::updateChannelIcon)
        // Mask settings are wrapped together with a flag telling whether a saved mask cookie
        // exists, then applied to the component.
        DefaultValueLiveData(viewModel.maskSettingsViewModel.maskSettingsStream, viewModel.maskCookie != null)
            .observe(this, ::applyMaskSettings)
        viewModel.maskAlphaStream.observe(this, binding.selectiveColorComponent::setMaskAlpha)
        // When the brush id changes, the store's brush takes the component's current brush mode if
        // one is set, so switching brushes keeps erase or draw mode.
        viewModel.maskSettingsViewModel.brushIdStream.observe(this) { brushId ->
            binding.selectiveColorComponent.apply {
                val brush = MCBrushStore.getInstance().getBrush(brushId)
                if (hasBrush()) {
                    brush.mode = brushMode
                }
                setDefaultBrush(brush)
            }
        }

        viewModel.maskSettingsViewModel.brushModeStream.observe(this) {
            binding.selectiveColorComponent.setBrushMode(it)
        }

        // Opacity progress is shifted by 50 before conversion, and the resulting alpha is stored
        // in the view model, which then reaches the component through maskAlphaStream.
        viewModel.maskSettingsViewModel.opacityStream
            .observe(this) { viewModel.maskAlpha = ColorUtils.floatProgressToAlpha(50 + it) }
    }

    /**
     * Disables or enables every bar child except apply and quick channels, so those two stay
     * usable when the mask is empty.
     */
    private fun setControlsEnabled(isEnabled: Boolean) {
        binding.bottomBar.filterChildren { it.isNotPreviewControl }
            .forEach { it.isEnabled = isEnabled }
    }

    private val View.isNotPreviewControl
        get() = id != R.id.bottom_bar_apply_button && id != R.id.action_quick_channels

    private fun updateChannelIcon(channel: EditorSelectiveColorChannel) {
        selectedChannelView?.setImageResource(channelItems.first { it.second == channel }.first)
    }

    /**
     * COLORS re-applies the enabled state because showColorsBar creates fresh, enabled buttons.
     * MASK, TEXT_MASK and EDIT only push a fragment and shrink the component; the bar is left
     * unchanged.
     */
    private fun onModeChanged(mode: EditorSelectiveColorMode) {
        when (mode) {
            EditorSelectiveColorMode.COLORS -> {
                showOptionsFragment()
                showColorsBar()
                setControlsEnabled(!viewModel.isMaskEmpty())
            }
            EditorSelectiveColorMode.CHANNELS -> {
                showOptionsFragment()
                showChannelsBar()
            }
            EditorSelectiveColorMode.MASK -> showMaskFragment(false)
            EditorSelectiveColorMode.TEXT_MASK -> showMaskFragment(true)
            EditorSelectiveColorMode.EDIT -> showMaskCorrectionFragment()
        }
    }

    /**
     * Error and Idle both just hide progress. SuccessSaved hides it and then finishes through
     * onSaved.
     */
    private fun onStateChanged(state: BaseEditorViewModel.BaseEditorState) {
        when (state) {
            is BaseEditorViewModel.BaseEditorState.Error -> dismissProgressDialog()
            BaseEditorViewModel.BaseEditorState.Idle -> dismissProgressDialog()
            BaseEditorViewModel.BaseEditorState.SaveInProgress -> showProgress()
            BaseEditorViewModel.BaseEditorState.SuccessSaved -> {
                dismissProgressDialog()
                onSaved()
            }
        }
    }

    /**
     * Compares the component's current mask id and inversion with the new settings before changing
     * anything. A new id reloads the mask with the new inversion and clears painted paths. If only
     * inversion changed, the mask is inverted and the paths are kept. For example, the same id
     * with inversion switching from false to true only calls invertStaticMask(true). Flips are
     * always reapplied.
     */
    private fun applyMaskSettings(settings: MaskSettings) {
        binding.selectiveColorComponent.apply {
            val isStaticMaskChanged = staticMaskId != settings.maskId
            val isInvertedChanged = isStaticMaskInverted != settings.isMaskInverted

            val staticMaskId = settings.maskId
            when {
                isStaticMaskChanged -> updateStaticMaskId(staticMaskId, false, settings.isMaskInverted)
                isInvertedChanged -> invertStaticMask(settings.isMaskInverted)
            }
            setMaskFlipH(settings.isFlipH)
            setMaskFlipV(settings.isFlipV)

            if (isStaticMaskChanged) {
                clearPaths()
            }

            invalidate()
        }
    }

    /**
     * Each update cancels any pending erase. With an empty mask, the filter layer is erased and
     * marked unmodified only if no newer update arrives within 250 ms. Otherwise the cookies are
     * previewed at once.
     */
    private fun onParamsChanged(params: Array<IntArray>) {
        paramsJob?.cancel()
        if (viewModel.isMaskEmpty()) {
            paramsJob = lifecycleScope.launch {
                delay(250)
                binding.selectiveColorComponent.eraseFilterLayer()
                binding.selectiveColorComponent.setModified(false)
            }
        } else {
            binding.selectiveColorComponent.previewCookies(viewModel.toCookies())

            TapToReviewHelp.showTapToReviewHelp(this)
        }
    }

    /**
     * The layout choice depends on orientation. In landscape the END margin is set, in portrait
     * the BOTTOM margin.
     */
    private fun updateOptionsLayout(isDisabled: Boolean) {
        val width = if (AppCore.isLandscape()) resources.getDimensionPixelSize(R.dimen.photoview_container_land_width)
        else resources.getDimensionPixelSize(R.dimen.photoview_container_portr_width)

        val set = ConstraintSet()
        set.clone(binding.contentLayout)
        // isDisabled true means a margin of 0 with the options container visible. False means a
        // margin equal to the container width with the options container hidden, leaving room for
        // mask fragments.
        set.setMargin(binding.selectiveColorComponent.id, if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM, if (isDisabled) 0 else width)
        set.applyTo(binding.contentLayout)
        binding.optionsFragmentContainer.isVisible = isDisabled
    }

    /**
     * Logs the save event under the view model's operation type, then returns RESULT_OK to the
     * caller.
     */
    private fun onSaved() {
        logSaveEvent(Operation.name(viewModel.operationType))
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Registers this activity as a back-stack listener. If a mask cookie exists, it seeds both the
     * mask settings view model and the component from it.
     */
    private fun restoreFromCookie() {
        supportFragmentManager.addOnBackStackChangedListener(this)

        viewModel.maskCookie?.let { maskAlgorithmCookie ->
            viewModel.maskSettingsViewModel.setup(maskAlgorithmCookie.maskId, maskAlgorithmCookie.isFlipH, maskAlgorithmCookie.isFlipV, maskAlgorithmCookie.isMaskInverted, maskAlgorithmCookie.undoHistory)

            with(binding.selectiveColorComponent) {
                loadStaticMask(maskAlgorithmCookie.maskId, true, maskAlgorithmCookie.isMaskInverted)
                setMaskFlipH(maskAlgorithmCookie.isFlipH)
                setMaskFlipV(maskAlgorithmCookie.isFlipV)
                // A null undo or redo history becomes an empty Vector, so the component always
                // receives a list.
                setUndoHistory(maskAlgorithmCookie.undoHistory ?: Vector())
                setRedoHistory(maskAlgorithmCookie.redoHistory ?: Vector())
                markDirty()

                // The preview waits until the component reports the mask has loaded, so the
                // cookies are not applied to a missing mask.
                setOnLoadListener {
                    previewCookies(viewModel.toCookies())
                }
            }
        }

        // Always redraws, whether or not a cookie was restored.
        binding.selectiveColorComponent.invalidate()
    }

    private fun showMaskCorrectionFragment() {
        val fragmentName = MaskCorrectionSettingsFragment::class.java.simpleName
        // Reuses a fragment found by tag and commits only if it is not already added, so repeated
        // mode changes do not stack duplicates.
        val fragment = supportFragmentManager.findFragmentByTag(fragmentName)
            ?: MaskCorrectionSettingsFragment.newInstance()
        if (!fragment.isAdded) supportFragmentManager.beginTransaction()
            .replace(binding.divider.id, fragment, fragmentName)
            .addToBackStack("javaClass")
            .commit()

        updateOptionsLayout(false)
    }

    private fun showMaskFragment(isTextMaskMode: Boolean) {
        // The tag includes the boolean, so text and plain mask fragments are separate instances,
        // for example "MaskSettingsFragmenttrue".
        val tag = MaskSettingsFragment::class.java.simpleName + isTextMaskMode
        val fragment = supportFragmentManager.findFragmentByTag(tag)
            ?: MaskSettingsFragment.newInstance(isTextMaskMode)
        if (!fragment.isAdded) supportFragmentManager.beginTransaction()
            .replace(binding.divider.id, fragment, tag)
            .addToBackStack("javaClass")
            .commit()

        updateOptionsLayout(false)
    }

    private fun confirmDiscard() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.confirm_discard_title)
            .setMessageId(R.string.confirm_discard_descr)
            .setPositiveTextId(R.string.discard)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // When operationPosition is -1, the mask settings are reset before finishing.
                    if (operationPosition == -1) viewModel.maskSettingsViewModel.reset()
                    finish()
                }

                override fun onNegativeClick() {}
            })
            .showDialog(this)
    }

    /**
     * Replaces the options fragment without a back-stack entry, so Back never removes it.
     */
    private fun showOptionsFragment() {
        val tag = SelectiveColorOptionsFragment::class.java.simpleName
        supportFragmentManager.beginTransaction()
            .replace(binding.optionsFragmentContainer.id, supportFragmentManager.findFragmentByTag(tag) ?: SelectiveColorOptionsFragment(), tag)
            .commit()
    }

    /**
     * With no unsaved changes the screen just closes. Otherwise the component's cookie must be a
     * MaskAlgorithmCookie for the cast, and the bitmap factory is handed over to the save.
     * Finishing happens later through the SuccessSaved state.
     */
    private fun applyAndExit() {
        if (viewModel.hasUnsavedChanges(binding.selectiveColorComponent.undoHistory)) {
            binding.selectiveColorComponent.setCookies(viewModel.toCookies())
            viewModel.save(binding.selectiveColorComponent.cookie as MaskAlgorithmCookie, binding.selectiveColorComponent::makeResultBitmap)
        } else {
            finish()
        }
    }
}
