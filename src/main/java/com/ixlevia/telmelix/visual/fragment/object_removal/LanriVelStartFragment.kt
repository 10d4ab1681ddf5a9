/*
 * Runs the screen where the user paints over objects to remove them from an image, and keeps the
 * drawing view's undo/redo history mirrored in an activity-scoped view model so it survives view
 * recreation. The history is seeded from the view model's cookie on first entry and restored from
 * the view model's copies otherwise. A child settings fragment drives brush id and mode through
 * MaskSettingsViewModel and reports completion through a fragment result. That result, the back
 * button, the premium dialog and a rewarded ad all decide between finishing, saving or sending the
 * history and black-and-white mask for removal.
 */
package com.ixlevia.telmelix.visual.fragment.object_removal

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import history.HistoryListener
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

class LanriVelStartFragment : Fragment(R.layout.fragment_object_removal_start), HistoryListener, RemoteComputationPremiumFeatureDialog.Listener {

    private val binding by viewBinding(this, FragmentLanriVelStartBinding::bind)

    private val editorViewModel: EditorLanriVelViewModel by activityViewModels()
    private val maskSettingsViewModel: MaskSettingsViewModel by activityViewModels()


    /**
     * Every history change in the view is pushed to the view model at once, so its copies match
     * what the user has drawn.
     */
    override fun onHistoryUpdate() = saveHistoryToViewModel()

    /**
     * Wraps the view's lists in new ArrayList instances, so the view model holds its own list
     * objects rather than the view's Vectors.
     */
    fun saveHistoryToViewModel() = with(binding.lanriVelView) {
        editorViewModel.undoHistory = ArrayList(undoHistory)
        editorViewModel.redoHistory = ArrayList(redoHistory)
    }

    override fun onDestroyView() {
        // Releases the drawing view before the framework tears down the view hierarchy.
        binding.lanriVelView.release()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes a marker entry into the saved state; nothing in this class reads the key back.
        outState.putBoolean("stub", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // On a fresh start that does not come from preview, the child settings fragment is added
        // and history comes from the cookie; any other case restores the history the view model
        // kept.
        if (savedInstanceState == null && !editorViewModel.isFromPreview) {
            // Programmatically Initially add mask editing Fragment
            childFragmentManager.beginTransaction().apply {
                // The fragment is added under a tag, and its results come back through the
                // listener registered in registerMaskResultListener.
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
            editorViewModel.cookie?.let { binding.lanriVelView.undoHistory = it.getSelectedResult()?.currentPreviewResult?.pathList
                // If the cookie has no selected result or path list, the view's undo history is
                // assigned null; markDirty runs either way.
                binding.lanriVelView.markDirty() }

        } else {
            binding.lanriVelView.apply {
                // New Vectors keep the view's lists separate from the view model's, so later
                // drawing doesn't change the saved copies until onHistoryUpdate copies them again.
                undoHistory = Vector(editorViewModel.undoHistory)
                redoHistory = Vector(editorViewModel.redoHistory)
                markDirty()
            }
        }

        // Runs after the history is in place, because setupMaskView and the result listener read
        // the undo history.
        setupBackPressed()
        setupMaskView()
        observeViewModel()
        registerMaskResultListener()
    }

    private fun observeViewModel() {
        // The emitted value is named brushSize but is passed to updateBrush and used there as a
        // brush id.
        maskSettingsViewModel.brushIdLiveData.observe(viewLifecycleOwner) { brushSize ->
            updateBrush(brushSize)
        }

        maskSettingsViewModel.brushModeLiveData.observe(viewLifecycleOwner) { brushMode ->
            updateBrushMode(brushMode)
        }

        // Only emissions for which getContentIfNotHandled returns non-null open the dialog.
        FilteredLiveData(editorViewModel.showPremiumFeatureDialogStream) { it.getContentIfNotHandled() != null }
            .observe(viewLifecycleOwner) {
                showPremiumDialog()
            }
    }

    private fun updateBrush(size: Int) {
        val brush = MCBrushStore.getInstance().getBrushById(size)
        // When the view already has a brush, its current mode is copied onto the new brush, so a
        // new brush id keeps the chosen mode.
        if (binding.lanriVelView.hasBrush()) {
            brush.mode = binding.lanriVelView.brushMode
        }
        binding.lanriVelView.defaultBrush = brush
    }

    private fun updateBrushMode(mode: MCBrush.Mode) {
        binding.lanriVelView.brushMode = mode
    }


    private fun saveIfNeeded() {
        // Removal is sent only when canUndo accepts the current undo history; otherwise nothing
        // happens.
        if (editorViewModel.canUndo(binding.lanriVelView.undoHistory)) {
            applyMask()
        }
    }

    private fun registerMaskResultListener() {
        childFragmentManager.setFragmentResultListener("MaskCorrectionSettingsFragmentResult", this) { _, bundle ->
            if (bundle.getBoolean("CHANGES_APPLIED")) {
                saveHistoryToViewModel()
                val maskEditView = binding.lanriVelView
                // A history of at most one entry closes the screen. For example, size 1 finishes
                // the activity, while size 3 goes on to removal or save, depending on canUndo.
                if (maskEditView.undoHistory.size <= 1) {
                    requireActivity().finish()
                } else {
                    if (editorViewModel.canUndo(binding.lanriVelView.undoHistory)) {
                        applyChanges()
                    } else {
                        editorViewModel.save()
                    }
                }
            }
        }
    }

    private fun setupMaskView() {
        // With a selected index other than -1, the history is assigned again from the view model
        // after onViewCreated has already set it.
        if (editorViewModel.selectedIndex != -1) {
            binding.lanriVelView.undoHistory = Vector(editorViewModel.undoHistory)
        }
        binding.lanriVelView.addHistoryListener(this)
    }

    private fun showExitConfirmDialog() {
        // The positive button saves without finishing here; the negative button discards, logs and
        // then finishes the activity.
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.save_changes)
            .setMessageId(R.string.save_changes_desc)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    editorViewModel.discardChanges()
                    logDiscard()
                    requireActivity().finish()
                }

                override fun onPositiveClick() {
                    editorViewModel.save()
                    logSave()
                }
            })
            .show(requireActivity())
    }

    private fun logDiscard() {
        val apiCallCount = editorViewModel.apiCallCount
        // No event is logged when no remote calls were made.
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(                    "LanriVelEditor",
            mapOf(
                "state" to "discard",
                "apiCallCount" to apiCallCount.toString()
            )
        )
    }

    private fun logSave() {
        val apiCallCount = editorViewModel.apiCallCount
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(                    "LanriVelEditor",
            mapOf(
                "state" to "saved",
                "apiCallCount" to apiCallCount.toString()
            )
        )
    }

    private fun showPremiumDialog() {
       // Users with AI credits are offered a watch-ad button; users without credits see a
       // no-credits message, whose argument comes from isAiServiceReady.
       val uiVariant: RemoteComputationPremiumFeatureDialog.UIVariant = if (editorViewModel.hasAiCredits) {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithWatchAdButton(R.string.text_to_image_premium_dialog_watch_ad_button_title)
            } else {
                RemoteComputationPremiumFeatureDialog.UIVariant.WithNoCreditsLeftMessage(editorViewModel.isAiServiceReady)
            }

        val dialog = RemoteComputationPremiumFeatureDialog.newInstance(
            titleRes = R.string.object_removal_premium_dialog_title,
            featureName = "remove object",
            bannerRes = R.drawable.banner_object_removal,
            uiVariant = uiVariant
        )

        // After the ad is watched, the pending removal is sent, subject to the same canUndo check.
        dialog.show(requireActivity()).setOnWatchAdListener {
            saveIfNeeded()
        }
    }


    private fun applyChanges() {
        // Sends the full undo history together with the view's black-and-white mask to the view
        // model's removal call.
        editorViewModel.removeObjectsViaIxlevia(binding.lanriVelView.undoHistory, binding.lanriVelView.blackWhiteMask)
    }

    private fun applyMask() {
        editorViewModel.removeObjectsViaIxlevia(binding.lanriVelView.undoHistory, binding.lanriVelView.blackWhiteMask)
    }

    private fun setupBackPressed() {
        // Registered enabled and bound to the view lifecycle, so it is removed with the view and
        // handles back while the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true) {
            onBackPressed()
        }
    }

    private fun onBackPressed() {
        // If there is an undoable history, the user is asked whether to save; otherwise the
        // discard is logged and the screen closes.
        if (editorViewModel.canUndo(binding.lanriVelView.undoHistory)) {
            showExitConfirmDialog()
        } else {
            logDiscard()
            requireActivity().finish()
        }
    }

    override fun onRewardedAdWatched() {
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // The watched flag and the reward count from the remote config are stored in preferences
        // before the removal is retried.
        AppCore.getPreferences().putBoolean("CD_REWARDED_WATCHED", true)
        AppCore.getPreferences().putInt("CD_REWARDED_COUNT", remoteConfig.rewardConfig.count)
        saveIfNeeded()
    }

    companion object
}
