/*
 * Hosts a colour-change edit on the photo with a paintable mask, kept in changeColorsComponent and
 * driven by two ViewModels. onCreate builds the bottom bar, back handling and load listener, then
 * seeds state from a stored operation of type 2. The ViewModel observers are attached only after
 * the component reports it has loaded, and from then on they push every settings change into the
 * component. The mask buttons open fragments on the back stack and hide the settings panel, which
 * returns once the stack is empty. Saving renders the result on a background coroutine, adds or
 * replaces the operation, and finishes with RESULT_OK; an operationPosition of -1 marks a new
 * operation.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityChangeColorsBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.viewBinding
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.ChangeColorsSettings
import com.ixlevia.telmelix.visual.viewmodel.ChangeColorsViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.posters.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

/**
 * Implements LoadListener so the component can report when it is ready, which is when observation
 * begins.
 */
class EditorChangeColorsActivity : BaseActivity(), BaseLayersPhotoView.LoadListener {

    private val binding by viewBinding(ActivityChangeColorsBinding::inflate)
    private val changeColorsViewModel: ChangeColorsViewModel by viewModels()
    private val maskSettingsViewModel: MaskSettingsViewModel by viewModels()

    /**
     * LiveData hands the current value to an observer as soon as it attaches, so waiting for the
     * load means the restored settings land on a ready view.
     */
    override fun onLoaded() {
        observeViewModels()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.controlsPanel.title, R.string.change_colors)
        registerBackHandler()
        setLoadListener()
        setupBottomBar()

        // ViewModels from viewModels() survive recreation, so the defaults and the restore run
        // only when there is no saved state.
        if (savedInstanceState == null) {
            // applyOpacity adds 50, so this default becomes progress 100.
            maskSettingsViewModel.setOpacity(50f)
            logOpenEvent(Operation.name(2))
            // When editing a preset, the last recorded operation is loaded into the view and then
            // the preset is cleared.
            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false) &&
                !AppCore.getOperationsManager().isEmpty()
            ) {
                val operations = AppCore.getOperationsManager().operations
                // The isEmpty check above guarantees that this last index exists.
                val operation = operations[operations.size - 1]
                restoreFromOperation(operation)
                AppCore.getOperationsManager().clear()
            } else {
                // If getOperation returns null this does nothing, and operations of any type other
                // than 2 are ignored.
                restoreOperation(operationPosition)
            }
        }
        // This sits outside the saved-state check so that a recreated activity registers its
        // back-stack listener again.
        observeBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the component's resources together with the activity.
        binding.changeColorsComponent.release()
    }

    private fun observeBackStack() {
        supportFragmentManager.addOnBackStackChangedListener(EditorChangeColorsFragmentListener(this))
    }

    private fun observeViewModels() {
        changeColorsViewModel.settingsLiveData.observe(this) { settings ->
            applyColorSettings(settings)
        }
        maskSettingsViewModel.opacityLiveData.observe(this) { opacity ->
            applyOpacity(opacity)
        }
        maskSettingsViewModel.brushIdLiveData.observe(this) { presetId ->
            applyBrushPreset(presetId)
        }
        maskSettingsViewModel.brushModeLiveData.observe(this) { mode ->
            applyBrushMode(mode)
        }
        maskSettingsViewModel.maskSettingsLiveData.observe(this) { settings ->
            applyMaskSettingsChange(settings)
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.run {
            // Clearing first means a recreated activity doesn't duplicate the buttons.
            removeAllViews()
            addResetButton { onResetClick(it) }
            addEmptyLayout(View.generateViewId())
            addMaskCorrectionButton { onCorrectionClick(it) }
            addMaskButton { onMaskClick(it) }
            addSettingsButton { onMaskSettingsClick(it) }
            addEmptyLayout(View.generateViewId())
            addApplyButton { onCloseClick(it) }
            // The bar stays disabled until applyColorSettings sees settings that report isChanged.
            setDisabled(true)
        }
    }

    private fun onResetClick(view: View) {
        changeColorsViewModel.reset()
    }

    private fun onCorrectionClick(view: View) {
        showMaskCorrectionSettings()
    }

    private fun onMaskClick(view: View) {
        showMaskSettings(false)
    }

    private fun onMaskSettingsClick(view: View) {
        showMaskSettings(true)
    }

    private fun onCloseClick(view: View) {
        handleClose()
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit_warning_title)
            .setMessageId(R.string.save_changes_question)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    // Discarding a new operation also resets the mask state, while discarding an
                    // edit of an existing operation leaves it as it is.
                    if (operationPosition == -1) {
                        maskSettingsViewModel.reset()
                    }
                    finish()
                }

                override fun onPositiveClick() {
                    saveChanges()
                }
            })
            .show(this)
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    /**
     * Back first closes an open mask fragment, and it asks about saving only when the ViewModel
     * flag and the cookie comparison both report changes.
     */
    private fun handleBack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (changeColorsViewModel.hasChanges && hasUnsavedChanges()) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    private fun handleClose() {
        // Apply stores something only when there are changes; otherwise it just closes.
        if (changeColorsViewModel.hasChanges && hasUnsavedChanges()) {
            saveChanges()
        } else {
            finish()
        }
    }

    /**
     * A new operation always counts as unsaved; an edited one only when the view's cookie
     * differs from the cookie of the stored operation.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (operationPosition == -1) return true
        return !AppCore.getOperationsManager().getOperation(operationPosition).cookie()
            .equals(binding.changeColorsComponent.cookie)
    }

    private fun showMaskCorrectionSettings() {
        // Looking the fragment up by its tag reuses an existing instance rather than creating a
        // second one.
        val tag = MaskCorrectionSettingsFragment::class.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(tag)
            ?: MaskCorrectionSettingsFragment.newInstance()
        supportFragmentManager.beginTransaction().apply {
            replace(binding.fragmentContainer.id, fragment, tag)
            addToBackStack(null)
            commit()
        }
        setSettingsVisible(false)
    }

    private fun showMaskSettings(showOpacity: Boolean) {
        // The flag is part of the tag, for example "MaskSettingsFragmenttrue", so the variants
        // with and without opacity are kept as separate fragments.
        val tag = MaskSettingsFragment::class.simpleName + showOpacity
        val fragment = supportFragmentManager.findFragmentByTag(tag)
            ?: MaskSettingsFragment.newInstance(showOpacity).apply {
                // The formatter shows the same +50 shift that applyOpacity uses, so the label
                // matches the alpha that is applied.
                setValueFormatter { value -> formatOpacity(value) }
            }
        supportFragmentManager.beginTransaction().apply {
            replace(binding.fragmentContainer.id, fragment, tag)
            addToBackStack(null)
            commit()
        }
        setSettingsVisible(false)
    }

    private fun setSettingsVisible(visible: Boolean) {
        // getDimensionPixelSize returns a value in pixels.
        val marginDp = if (AppCore.isLandscape()) {
            resources.getDimensionPixelSize(R.dimen.margin_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.margin_size)
        }

        with(ConstraintSet()) {
            clone(binding.contentLayout)
            // The margin is changed on the end side in landscape and on the bottom in portrait. It
            // is removed while the settings panel shows and added while a mask fragment replaces
            // it.
            setMargin(
                binding.changeColorsComponent.id,
                if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM,
                if (visible) 0 else marginDp
            )
            applyTo(binding.contentLayout)
        }
        binding.settingsFragmentContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun restoreOperation(operationPosition: Int) {
        val operation = AppCore.getOperationsManager().getOperation(operationPosition) ?: return
        if (operation.type() == 2) {
            restoreFromOperation(operation)
        }
    }

    private fun restoreFromOperation(operation: Operation) {
        // Requires the cookie to be a MaskAlgorithmCookie whose attrs is a FloatArray of at least
        // three values; otherwise the cast or the indexing throws.
        val cookie = operation.cookie() as MaskAlgorithmCookie
        val colorSettings = cookie.attrs as FloatArray
        binding.changeColorsComponent.run {
            // Null histories become empty vectors.
            setUndoHistory(cookie.undoHistory ?: Vector())
            setRedoHistory(cookie.redoHistory ?: Vector())
            setStaticMaskParams(cookie.maskId, cookie.isMaskFit, cookie.isMaskInverted)
            markDirty()
            setMaskAlphaInternal(cookie.maskOpacity, false)
        }
        // Reverses applyOpacity by mapping alpha 0..255 to percent and then subtracting 50. For
        // example, 255 gives 100 − 50 = 50 and 0 gives −50.
        maskSettingsViewModel.setOpacity(cookie.maskOpacity.toFloat() / 255f * 100f - 50)
        // Only the first three positional fields of the settings are replaced from the stored
        // values.
        changeColorsViewModel.settings = changeColorsViewModel.settings.copy(
            colorSettings[0],
            colorSettings[1],
            colorSettings[2]
        )
        maskSettingsViewModel.setMaskState(
            cookie.maskId,
            cookie.isFlipH,
            cookie.isFlipV,
            cookie.isMaskInverted,
            cookie.undoHistory
        )
    }

    private fun applyColorSettings(settings: ChangeColorsSettings) {
        // Changed settings are sent to the component as a float array. Unchanged ones erase the
        // filter layer and clear the modified flag, so the view and the disabled bar both show the
        // unedited state.
        if (settings.isChanged()) {
            binding.changeColorsComponent.setMaskData(settings.toFloatArray())
            TapToReviewHelp.showTapToReviewHelp(this)
        } else {
            binding.changeColorsComponent.run {
                eraseFilterLayer()
                setModified(false)
            }
        }
        binding.bottomBar.setDisabled(!settings.isChanged())
    }

    private fun applyOpacity(progress: Float) {
        // Undoes the −50 shift before the conversion; the default progress of 50 is passed on as
        // 100.
        val maskOpacity = ColorUtils.floatProgressToAlpha(progress + 50)
        binding.changeColorsComponent.setMaskAlpha(maskOpacity)
    }

    private fun applyMaskSettingsChange(settings: MaskSettings) {
        applyMaskSettingsToView(settings)
    }

    private fun applyBrushPreset(presetId: Int) {
        binding.changeColorsComponent.run {
            val brush = MCBrushStore.getInstance().getBrushById(presetId)
            // Switching presets keeps the brush mode already in use. When the component has no
            // brush yet, the preset keeps its own mode.
            if (hasBrush()) {
                brush.setMode(brushMode)
            }
            setDefaultBrush(brush)
        }
    }

    private fun applyBrushMode(mode: MCBrush.Mode) {
        binding.changeColorsComponent.setBrushMode(mode)
    }

    private fun applyMaskSettingsToView(settings: MaskSettings) {
        binding.changeColorsComponent.run {
            // Both comparisons are made before anything changes. A new id reloads the mask along
            // with its inversion flag, so a separate inversion step runs only when the id is
            // unchanged.
            val idChanged = staticMaskId != settings.maskId
            val invChanged = isStaticMaskInverted != settings.inverted
            val newId = settings.maskId
            if (idChanged) {
                updateStaticMaskId(newId, false, settings.inverted)
            } else if (invChanged) {
                invertStaticMask(settings.inverted)
            }
            maskFlipH = settings.flipH
            maskFlipV = settings.flipV
            // Painted paths are cleared only when the mask id changes; flips and inversion leave
            // them in place.
            if (idChanged) {
                clearPaths()
            }
            invalidate()
        }
    }

    private fun formatOpacity(progress: Float): String {
        // toInt truncates, so for example 12.7 becomes "62" and −50 becomes "0".
        return String.format("%d", (progress + 50).toInt())
    }

    private fun saveChanges() {
        showProgress()
        // The render runs on Dispatchers.Default. The bitmap is made first, and then the operation
        // is built from the component's current cookie.
        lifecycleScope.launch(Dispatchers.Default) {
            val bitmap = binding.changeColorsComponent.getResultBitmap()
            val operation = Operation(
                2,
                binding.changeColorsComponent.cookie
            ).also {
                // The UUID comes from the mask ViewModel rather than being generated here.
                it.setUuid(maskSettingsViewModel.uuid)
            }
            storeOperation(operation, bitmap)
            // The session gets the same bitmap that was stored with the operation.
            PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(bitmap, null)
            binding.changeColorsComponent.clearRedoHistory()
            if (operationPosition == -1) {
                // The save event is logged only for a new operation, not when replacing one.
                logSaveEvent(Operation.name(2))
            }
            dismissProgressDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun storeOperation(operation: Operation, bitmap: Bitmap) {
        // A new operation is appended; an existing one is replaced at its own position.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
    }

    private fun updateSettingsVisibility() {
        // The panel comes back only after every mask fragment has been popped.
        if (supportFragmentManager.backStackEntryCount == 0) {
            setSettingsVisible(true)
        }
    }

    private fun setLoadListener() {
        binding.changeColorsComponent.setOnLoadListener(this)
    }

    companion object {
        /**
         * A static entry point that lets code outside the class reach the private
         * updateSettingsVisibility.
         */
        @JvmStatic
        fun updateSettingsVisibilityFor(activity: EditorChangeColorsActivity) {
            activity.updateSettingsVisibility()
        }
    }
}
