package com.ixlevia.telmelix.visual.fragment.object_removal

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import callbacks.EditorCallback
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import app.binding.LanriVelBinding as FragmentLanriVelStartBinding
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.RemoteComputationPremiumFeatureDialog
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorLanriVelViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import java.util.Vector
import viewbinding.FragmentViewBindingFactory.viewBinding

/**
 * Object-removal editor screen: hosts the mask view, a mask-settings child fragment and the
 * premium dialog, and keeps the view's undo and redo history in the activity-scoped view model.
 */
class LanriVelStartFragment : Fragment(R.layout.fragment_object_removal_start), EditorCallback, RemoteComputationPremiumFeatureDialog.Listener {

    private val binding by viewBinding(this, FragmentLanriVelStartBinding::bind)

    private val editorViewModel: EditorLanriVelViewModel by activityViewModels()
    private val maskSettingsViewModel: MaskSettingsViewModel by activityViewModels()


    override fun saveHistoryToViewModel() = with(binding.lanriVelView) {
        // Copies the view's Vectors, so later strokes do not change the stored history.
        editorViewModel.setUndoHistory(ArrayList(undoHistory))
        editorViewModel.setRedoHistory(ArrayList(redoHistory))
    }

    override fun onDestroyView() {
        // Releases view resources while the binding is still reachable, before super tears the
        // view down.
        binding.lanriVelView.release()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Ensures the saved bundle always holds at least one entry.
        outState.putBoolean("stub", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The settings fragment is added only on a fresh start; after restore the child fragment
        // manager already holds it, and the history comes back from the view model.
        if (!editorViewModel.isRestoredState()) {
            // Programmatically Initially add mask editing Fragment
            childFragmentManager.beginTransaction().apply {
                replace(
                    R.id.settingsFragmentContainer,
                    MaskCorrectionSettingsFragment.newInstance(
                        false,
                        showClearButton = false,
                        showInvertButton = false,
                        showModeButtons = false
                    ),
                    "MaskCorrectionSettingsFragment"
                )
            }.commit()

            // Setup cookies
            editorViewModel.lanriVelCookie()?.let { binding.lanriVelView.undoHistory = it.selectedResult?.currentPreviewResult?.pathList
                binding.lanriVelView.markDirty() }

        } else {
            binding.lanriVelView.apply {
                undoHistory = Vector(editorViewModel.undoHistoryList())
                redoHistory = Vector(editorViewModel.redoHistoryList())
                markDirty()
            }
        }

        setupBackPressed()
        setupMaskView()
        observeViewModel()
        registerMaskResultListener()
    }

    private fun observeViewModel() {
        maskSettingsViewModel.getBrushSizeLiveData().observe(viewLifecycleOwner) { brushSize ->
            updateBrush(brushSize)
        }

        maskSettingsViewModel.getBrushModeLiveData().observe(viewLifecycleOwner) { brushMode ->
            updateBrushMode(brushMode)
        }

        // Only values whose consume() returns true pass, so one ready event shows the premium
        // dialog once rather than on every re-subscription.
        FilteredLiveData(editorViewModel.readyState()) { it.consume() }
            .observe(viewLifecycleOwner) {
                showPremiumDialog()
            }
    }

    private fun updateBrush(size: Int) {
        // The size value is used as the brush id in the store.
        val brush = MCBrushStore.getInstance().getBrushById(size)
        // Keeps the current draw or erase mode when a size change swaps in a new brush.
        if (binding.lanriVelView.hasBrush()) {
            brush.mode = binding.lanriVelView.brushMode
        }
        binding.lanriVelView.defaultBrush = brush
    }

    private fun updateBrushMode(mode: MCBrush.Mode) {
        binding.lanriVelView.brushMode = mode
    }


    private fun saveIfNeeded() {
        if (editorViewModel.requiresMaskApply()) {
            applyMask()
        }
    }

    private fun registerMaskResultListener() {
        childFragmentManager.setFragmentResultListener("MaskCorrectionSettingsFragmentResult", this) { _, bundle ->
            if (bundle.getBoolean("CHANGES_APPLIED")) {
                // History is saved before branching, so the view model has it even when the
                // activity closes right after.
                saveHistoryToViewModel()
                val maskEditView = binding.lanriVelView
                // At most one history entry: the activity closes without saving.
                if (maskEditView.undoHistory.size <= 1) {
                    requireActivity().finish()
                } else {
                    if (editorViewModel.requiresMaskApply()) {
                        applyChanges()
                    } else {
                        editorViewModel.finishEditing()
                    }
                }
            }
        }
    }

    private fun setupMaskView() {
        // -1 means no result is selected, so the view keeps the history it already has.
        if (editorViewModel.selectedResultIndex() != -1) {
            binding.lanriVelView.undoHistory = Vector(editorViewModel.undoHistoryList())
        }
        binding.lanriVelView.addHistoryListener(this)
    }

    private fun showExitConfirmDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitle(R.string.save_changes)
            .setMessage(R.string.save_changes_desc)
            .setPositiveButton(R.string.save)
            .setNegativeButton(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    // The draft is discarded before the activity finishes.
                    editorViewModel.discardDraft()
                    logDiscard()
                    requireActivity().finish()
                }

                override fun onPositiveClick() {
                    // Saving does not close the screen here.
                    editorViewModel.saveDraft()
                    logSave()
                }
            })
            .show(requireActivity())
    }

    private fun logDiscard() {
        val apiCallCount = editorViewModel.apiCallCount()
        // Sessions with no API calls are not logged.
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(                    "LanriVelEditor",
            mapOf(
                "state" to "discard",
                "apiCallCount" to apiCallCount.toString()
            )
        )
    }

    private fun logSave() {
        val apiCallCount = editorViewModel.apiCallCount()
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(                    "LanriVelEditor",
            mapOf(
                "state" to "saved",
                "apiCallCount" to apiCallCount.toString()
            )
        )
    }

    private fun showPremiumDialog() {
       val uiVariant: RemoteComputationPremiumFeatureDialog.UIVariant = if (editorViewModel.canWatchRewardedAd()) {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.text_to_image_premium_dialog_watch_ad_button_title)
            } else {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(editorViewModel.creditsLeft())
            }

        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = R.string.object_removal_premium_dialog_title,
            featureName = "remove object",
            bannerRes = R.drawable.banner_object_removal,
            uiVariant = uiVariant
        )

        // After an ad is watched, any pending mask apply is retried.
        dialog.show(requireActivity()).setOnWatchAdListener {
            saveIfNeeded()
        }
    }


    private fun applyChanges() {
        editorViewModel.saveChanges(binding.lanriVelView.undoHistory, binding.lanriVelView.blackWhiteMask)
    }

    private fun applyMask() {
        editorViewModel.applyMaskChanges(binding.lanriVelView.undoHistory, binding.lanriVelView.blackWhiteMask)
    }

    private fun setupBackPressed() {
        // Registered disabled and bound to the view lifecycle, so it is removed with the view and
        // handles back only after something enables it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, false) {
            onBackPressed()
        }
    }

    private fun onBackPressed() {
        // Unsaved changes ask for confirmation; otherwise the editor closes at once and logs a
        // discard.
        if (editorViewModel.hasUnsavedChanges(binding.lanriVelView.undoHistory)) {
            showExitConfirmDialog()
        } else {
            logDiscard()
            requireActivity().finish()
        }
    }

    override fun onRewardedAdWatched() {
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // Records the watch and stores the reward count from remote config before retrying the
        // apply.
        AppCore.getPreferenceUtils().putBoolean("CD_REWARDED_WATCHED", true)
        AppCore.getPreferenceUtils().putInt("CD_REWARDED_COUNT", remoteConfig.rewardedAd.count)
        saveIfNeeded()
    }

    companion object
}
