/*
 * Hosts the lightning editor: it loads a photo view, restores a saved lightning operation (type
 * 31) into it, and on apply writes the rendered result back to the operations session. The two
 * view models are the source of state: their LiveData is observed only after the photo view
 * reports it has loaded, and each emission is pushed into the view by the companion's apply
 * functions. Opening a mask or settings fragment shrinks the photo view's margin and hides the
 * controls, and emptying the back stack restores them. `operationPosition` equal to -1 is treated
 * as a new operation, so saving adds to the session; any other value replaces the operation at
 * that index.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.databinding.ActivityLightningBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.MaskSettings
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.BaseLayersPhotoView
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.MaskSettingsFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.LightningSettings
import com.ixlevia.telmelix.visual.viewmodel.LightningViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.posters.utils.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector
import listeners.FragmentCallbackC

class EditorLightningActivity : BaseActivity(),
    BaseLayersPhotoView.LoadListener,
    FragmentCallbackC {

    private val binding by ViewBindingProperty(this, ActivityLightningBinding::inflate)

    private val lightningViewModel by viewModels<LightningViewModel>()

    private val maskSettingsViewModel by viewModels<MaskSettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.toolbarLayout.toolbar, R.string.lightning)

        setupBackPressHandler()

        setupPhotoViewListener()

        setupBottomBar()

        // Restoring runs only on a fresh start. After recreation the view models still hold their
        // state, and restoring again would overwrite it.
        if (savedInstanceState == null) {
            // Slider progress is stored offset by DEFAULT_MASK_ALPHA, so 50 here makes
            // `applyOpacity` convert a progress of 100.
            maskSettingsViewModel.setOpacity(DEFAULT_MASK_ALPHA.toFloat())
            logOpenEvent(Operation.name(31))

            // Editing a preset restores the preset's last step, then clears the preset.
            if (intent.getBooleanExtra("EDIT_PRESET_OPERATION", false) && !AppCore.getOperationsManager().isEmpty()) {
                // Reads the last operation only after the non-empty check above, so `ops.size - 1`
                // is never -1 here. The session is cleared once that step has been copied into the
                // view.
                val ops = AppCore.getOperationsManager().operations
                val op = ops[ops.size - 1]
                restoreFromCookie(op)
                AppCore.getOperationsManager().clear()
            } else {
                restoreOperation(operationPosition)
            }
        }

        setupBackStackListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.photoView.release()
    }

    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }
    }

    /**
     * Back first pops an open fragment. Only with no fragment open does it either finish or ask
     * about saving, and it asks only when the view model reports changes and the view's cookie
     * differs from the stored one.
     */
    private fun handleBack() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (lightningViewModel.hasChanges() && isCookieChanged()) {
                showDiscardDialog()
            } else {
                finish()
            }
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * A new operation (-1) always counts as changed. For an existing one, the stored operation's
     * cookie is compared with the view's current cookie, so re-applying identical settings
     * finishes without saving.
     */
    private fun isCookieChanged(): Boolean {
        return if (operationPosition == -1) true else AppCore.getOperationsManager().getOperation(operationPosition)
            .cookie() != binding.photoView.cookie
    }

    private fun onApplyClicked() {
        if (lightningViewModel.hasChanges() && isCookieChanged()) {
            saveResult()
        } else {
            finish()
        }
    }

    /**
     * Required by the listener interfaces but unused here.
     */
    override fun onProgressChanged(scrollBar: CustomScrollBar) {}

    private fun setupPhotoViewListener() {
        binding.photoView.setOnLoadListener(this)
    }

    /**
     * The bar is rebuilt from scratch each time, and the two empty layouts act as spacers between
     * button groups. It starts disabled; `applyLightningSettings` enables it only once the
     * settings report a change.
     */
    private fun setupBottomBar() = binding.bottomBar.apply {
        removeAllViews()
        addResetButton(::onResetClick)
        addEmptyLayout(View.generateViewId())
        addMaskCorrectionButton(::onMaskClick)
        addSettingsButton(::onSettingsClick)
        addMirrorButton(::onFlipClick)
        addEmptyLayout(View.generateViewId())
        addApplyButton(::onConfirmClick)
        setDisabled(true)
    }

    /**
     * Registered from `onLoaded` rather than `onCreate`, so no setting reaches the photo view
     * before its image is ready.
     */
    private fun observeViewModels() {
        lightningViewModel.settingsLiveData.observe(this) { applyLightningSettings(this, it) }
        maskSettingsViewModel.opacityLiveData.observe(this) { applyOpacity(this, it) }
        maskSettingsViewModel.brushIdLiveData.observe(this) { applyBrushSize(this, it) }
        maskSettingsViewModel.brushModeLiveData.observe(this) { applyBrushMode(this, it) }
        maskSettingsViewModel.maskSettingsLiveData.observe(this) { applyMaskSettings(this, it) }
    }

    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener(EditorLightningFragmentListener(this))
    }

    /**
     * `isEditMode` true gives the photo view a zero margin and shows the controls. False reserves
     * the miniature panel's size on the end side in landscape, or the bottom side in portrait, for
     * the fragment container.
     */
    private fun updateLayoutConstraints(isEditMode: Boolean) {
        val bottomOffset = if (AppCore.isLandscape()) {
            resources.getDimensionPixelSize(R.dimen.miniature_panel_width)
        } else {
            resources.getDimensionPixelSize(R.dimen.miniature_panel_height)
        }

        ConstraintSet().apply {
            clone(binding.rootLayout)
            setMargin(
                binding.photoView.id,
                if (AppCore.isLandscape()) ConstraintSet.END else ConstraintSet.BOTTOM,
                if (isEditMode) 0 else bottomOffset
            )
            applyTo(binding.rootLayout)
        }

        binding.controlsLayout.isVisible = isEditMode
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder().apply {
            setTitleId(R.string.exit_warning_title)
            setMessageId(R.string.save_changes_question)
            setPositiveTextId(R.string.save)
            setNegativeTextId(R.string.cancel)
        }.build().apply {
            setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    saveResult()
                }

                // Declining to save a new operation also resets the mask settings view model
                // before finishing. An existing operation keeps them.
                override fun onNegativeClick() {
                    if (operationPosition == -1) {
                        maskSettingsViewModel.reset()
                    }
                    finish()
                }
            })
            show(this@EditorLightningActivity)
        }
    }

    private fun showMaskCorrectionFragment() {
        // The fragment is looked up by tag so a retained instance is reused instead of a second
        // one being created.
        val fragmentTag = MaskCorrectionSettingsFragment::class.simpleName
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            ?: MaskCorrectionSettingsFragment.newInstance()

        supportFragmentManager.beginTransaction().apply {
            replace(binding.fragmentContainer.id, fragment, fragmentTag)
            addToBackStack(null)
            commit()
        }

        updateLayoutConstraints(false)
    }

    private fun showMaskSettingsFragment(isFlipMode: Boolean) {
        // The flip flag is part of the tag, giving separate instances such as
        // "MaskSettingsFragmenttrue" and "MaskSettingsFragmentfalse" for the flip and settings
        // buttons.
        val fragmentTag = MaskSettingsFragment::class.simpleName + isFlipMode
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            ?: MaskSettingsFragment.newInstance(isFlipMode)

        supportFragmentManager.beginTransaction().apply {
            replace(binding.fragmentContainer.id, fragment, fragmentTag)
            addToBackStack(null)
            commit()
        }

        updateLayoutConstraints(false)
    }

    /**
     * Only an existing operation of type 31 is restored; a missing or other-typed operation leaves
     * the defaults in place.
     */
    private fun restoreOperation(position: Int) {
        AppCore.getOperationsManager().getOperation(position)?.takeIf { it.type() == 31 }
            ?.let(::restoreFromCookie)
    }

    private fun restoreFromCookie(operation: Operation) {
        // Assumes the cookie is a MaskAlgorithmCookie whose attrs hold at least three floats; the
        // casts and indexing throw otherwise.
        val cookie = operation.cookie() as MaskAlgorithmCookie
        val attrs = cookie.attrs as FloatArray

        binding.photoView.apply {
            // Missing histories become empty vectors, so undo and redo always have a list to work
            // with.
            undoHistory = cookie.undoHistory ?: Vector()
            redoHistory = cookie.redoHistory ?: Vector()
            setStaticMaskParams(cookie.maskId, cookie.isMaskFit, cookie.isMaskInverted)
            markDirty()
        }

        // Reverses the offset in `applyOpacity`. For example, a stored alpha whose progress is 80
        // is set as 30 here, and `applyOpacity` then converts 30 + 50 = 80 back to the same alpha.
        maskSettingsViewModel.setOpacity(ColorUtils.alphaToProgressFloat(cookie.maskOpacity) - DEFAULT_MASK_ALPHA)
        // The three stored floats are truncated to the integer settings, for example 12.9 becomes
        // 12, and passed positionally to `copy`.
        lightningViewModel.settings = lightningViewModel.settings.copy(
            attrs[0].toInt(),
            attrs[1].toInt(),
            attrs[2].toInt()
        )

        maskSettingsViewModel.setMaskState(
            cookie.maskId,
            cookie.isFlipH,
            cookie.isFlipV,
            cookie.isMaskInverted,
            cookie.undoHistory
        )
    }

    /**
     * Adds a new operation for -1; otherwise overwrites the session entry at the position being
     * edited.
     */
    private fun saveOperationToSession(operation: Operation, bitmap: Bitmap) {
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
    }

    private fun onResetClick(view: View) {
        lightningViewModel.reset()
    }

    private fun onMaskClick(view: View) = showMaskCorrectionFragment()

    private fun onSettingsClick(view: View) = showMaskSettingsFragment(false)

    private fun onFlipClick(view: View) = showMaskSettingsFragment(true)

    private fun onConfirmClick(view: View) = onApplyClicked()

    /**
     * Called by the photo view once loading is done; this is the point where view model state
     * starts flowing into the view.
     */
    override fun onLoaded() {
        observeViewModels()
    }

    /**
     * Work runs on Dispatchers.Default, so reading the view's cookie and bitmap, updating the
     * session and finishing all happen off the main thread. The progress dialog stays up until the
     * result is stored.
     */
    private fun saveResult() {
        showProgress()
        lifecycleScope.launch(Dispatchers.Default) {
            val cookie = binding.photoView.cookie
            val bitmap = binding.photoView.resultBitmap

            Operation(31, cookie, maskSettingsViewModel.uuid).apply {
                saveOperationToSession(this, bitmap)
            }

            // The colour statistics are taken from the session's current bitmap before the new
            // result replaces it through `setBitmap2`.
            PhotoHolderManager.getInstance().obtainSession(false).apply {
                cookie.setColorsStat(this.bitmap)
                setBitmap2(bitmap, null)
            }

            // Clearing redo after the save leaves nothing redoable past the saved state.
            binding.photoView.clearRedoHistory()

            // The save event is logged only for new operations; replacing an existing one is not
            // logged.
            if (operationPosition == -1) {
                logSaveEvent(Operation.name(31))
            }

            dismissProgressDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun applyMaskSettingsToView(masksSettings: MaskSettings) = with(binding.photoView) {
        // Both differences are computed against the view's current state before the local
        // `staticMaskId` shadows the property.
        val staticMaskIdChanged = staticMaskId != masksSettings.maskId
        val isMaskInvertedChanged = isStaticMaskInverted != masksSettings.isInverted

        val staticMaskId = masksSettings.maskId
        // A new mask id takes priority and carries the inversion with it, so `invertStaticMask`
        // runs only when the id is unchanged and only the inversion differs.
        if (staticMaskIdChanged) {
            updateStaticMaskId(staticMaskId, false, masksSettings.isInverted)
        } else if (isMaskInvertedChanged) {
            invertStaticMask(masksSettings.isInverted)
        }

        // Flips are re-applied on every emission whether or not they changed.
        setMaskFlipH(masksSettings.isFlipH)
        setMaskFlipV(masksSettings.isFlipV)

        // Paths drawn for the previous mask are dropped whenever the mask id changes.
        if (staticMaskIdChanged) {
            clearPaths()
        }
        this.invalidate()
    }

    companion object {
        // Offset between the opacity slider progress and the stored mask alpha progress
        private const val DEFAULT_MASK_ALPHA = 50

        private fun applyLightningSettings(
            activity: EditorLightningActivity,
            settings: LightningSettings
        ) {
            // Unchanged settings remove the filter layer instead of applying neutral values. The
            // modified flag and the bottom bar's enabled state follow the same check.
            if (settings.isChanged()) {
                activity.binding.photoView.setLightningData(settings.toFloatArray())
                TapToReviewHelp.showTapToReviewHelp(activity)
            } else {
                activity.binding.photoView.eraseFilterLayer()
            }
            activity.binding.photoView.setModified(settings.isChanged())
            activity.binding.bottomBar.setDisabled(!settings.isChanged())
        }

        private fun applyOpacity(activity: EditorLightningActivity, progress: Float) {
            val alpha = ColorUtils.floatProgressToAlpha(progress + DEFAULT_MASK_ALPHA)
            activity.binding.photoView.setMaskAlpha(alpha)
        }

        /**
         * A new brush adopts the view's current mode when one exists, so changing size does not
         * switch between modes.
         */
        private fun applyBrushSize(activity: EditorLightningActivity, brushId: Int) {
            val photoView = activity.binding.photoView
            val brush = MCBrushStore.getInstance().getBrushById(brushId)

            if (photoView.hasBrush()) {
                brush.setMode(photoView.brushMode)
            }

            photoView.setDefaultBrush(brush)
        }

        private fun applyBrushMode(activity: EditorLightningActivity, mode: MCBrush.Mode) {
            activity.binding.photoView.setBrushMode(mode)
        }

        private fun applyMaskSettings(activity: EditorLightningActivity, settings: MaskSettings) {
            activity.applyMaskSettingsToView(settings)
        }

        @JvmStatic
        fun handleBackStackChanged(activity: EditorLightningActivity) {
            if (activity.supportFragmentManager.backStackEntryCount == 0) {
                activity.updateLayoutConstraints(true)
            }
        }
    }
}
