/*
 * Runs a preset flow: onViewCreated registers result listeners on the nested nav host, starts
 * observing the shared download state, then asks the activity-scoped view model to load the preset
 * named in the nav arguments. A Ready state installs the preset's operations, corrects them
 * against the current session bitmap's size and picks the first nested screen. The crop, PIP and
 * tune screens report back through fragment results keyed by those names. An "action_back" result
 * saves the current operation and pops this fragment; any other result moves on to the preset
 * screen or, from the tune screen, the recommendations list.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import app.packs.BasePackManager

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel.PresetDownloadState
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel

import ui.geometry.DownloadEvent

import ui.CorrectorRegistry

/**
 * Loads a preset by name, applies its operations and routes through the nested
 * crop / PIP / preset screens before returning to the recommendations list.
 */
class TunePresetFragment : Fragment(R.layout.fragment_mvi_preset) {

    /**
     * Activity-scoped, so every fragment of the same activity that asks for it gets this instance
     * and its load state.
     */
    private val presetViewModel: PresetDownloadViewModel by activityViewModels()
    private val recommendationsViewModel: RecommendationsViewModel by activityViewModels()
    private val navArgs: TunePresetFragmentArgs by navArgs()
    /**
     * One dialog per fragment instance: the Downloading state shows it and each other state
     * dismisses it.
     */
    private val progressDialog = ProgressDialogFragment()
    private val messageHelper by lazyUnsynchronized { BasePackManager.attach(requireActivity()) }

    /**
     * Lazy so the lookup runs after the layout holding the nested host exists; the cast throws if
     * the id does not resolve to a NavHostFragment.
     */
    private val navHostFragment by lazyUnsynchronized {
        childFragmentManager.findFragmentById(R.id.presetNestedNavHostFragment) as NavHostFragment
    }

    private val navController by lazyUnsynchronized { navHostFragment.navController }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerResultListeners()
        observePresetState()
        presetViewModel.loadPreset(navArgs.presetName)
    }

    /**
     * Nested screens must post with exactly these keys on the nav host's child fragment manager,
     * or their results never reach these listeners.
     */
    private fun registerResultListeners() {
        // Results are posted by the screens hosted in the nested nav host
        navHostFragment.childFragmentManager.setFragmentResultListener(
            "PresetCropFragment", this
        ) { _, bundle -> onCropResult(bundle) }
        navHostFragment.childFragmentManager.setFragmentResultListener(
            "PresetFragmentPip", this
        ) { _, bundle -> onPipResult(bundle) }
        navHostFragment.childFragmentManager.setFragmentResultListener(
            "TunePresetResultFragment", this
        ) { _, bundle -> onTuneResult(bundle) }
    }

    private fun observePresetState() {
        // Each state is consumed before reaching the observer, so it is acted on once.
        val presetStateLiveData = FilteredLiveData(presetViewModel.getPresetState()) { it.contentIfNotHandled != null }
        // peekContent is used because the filter has already consumed the content through
        // contentIfNotHandled.
        presetStateLiveData.observe(viewLifecycleOwner) { packageState ->
            when (val state = packageState.peekContent()) {
                is PresetDownloadState.None -> hideProgress()
                is PresetDownloadState.Downloading -> navigateUp()
                is PresetDownloadState.NoInternetConnection -> {
                    hideProgress()
                    messageHelper.showErrorMessage(R.string.no_internet)
                }
                is PresetDownloadState.Ready -> applyPreset(state.preset)
                is PresetDownloadState.PackageEvent -> showError(state.event)
            }
        }
    }

    private fun applyPreset(preset: Preset) {
        // Operations are set first because the correction step reads presetOperations back from
        // the same manager.
        AppCore.getOperationsManager().setOperations(preset.operations)
        val bitmap = PhotoHolderManager.getSession().bitmap
        // Correction uses the session bitmap's size; a 4000×3000 photo passes 4000 and 3000.
        CorrectorRegistry.getOrCreate()
            .correctOperations(AppCore.getOperationsManager().presetOperations, bitmap.width, bitmap.height)

        // Order picks the first screen: a preset holding both type 9 and type 14 operations goes
        // to crop because that check runs first. Only with neither does it go straight to the
        // preset screen.
        when {
            hasOperationOfType(9) -> navController.navigate(R.id.crop)
            hasOperationOfType(14) -> navController.navigate(R.id.tunePresetCutOut)
            else -> navController.navigate(R.id.preset)
        }
        // Dismissed only after the nested navigation has been requested.
        hideProgress()
    }

    private fun onCropResult(bundle: Bundle) {
        // A missing "action" key yields null, which takes the else branch like any other value.
        if (bundle.getString("action") == "action_back") {
            recommendationsViewModel.saveCurrentOperation()
            // findNavController resolves the outer controller, so this pops TunePresetFragment
            // itself rather than a nested screen.
            findNavController().popBackStack()
        } else {
            navController.navigate(R.id.preset)
        }
    }

    /**
     * Same handling as onCropResult.
     */
    private fun onPipResult(bundle: Bundle) {
        if (bundle.getString("action") == "action_back") {
            recommendationsViewModel.saveCurrentOperation()
            findNavController().popBackStack()
        } else {
            navController.navigate(R.id.preset)
        }
    }

    private fun onTuneResult(bundle: Bundle) {
        if (bundle.getString("action") == "action_back") {
            recommendationsViewModel.saveCurrentOperation()
            findNavController().popBackStack()
        } else {
            // Uses the outer controller, leaving this fragment and its nested screens for the
            // recommendations list.
            findNavController().navigate(
                TunePresetFragmentDirections.actionToRecommendationsList()
            )
        }
    }

    private fun navigateUp() {
        progressDialog.show(this)
    }

    private fun hideProgress() {
        progressDialog.dismiss()
    }

    private fun showError(event: DownloadEvent) {
        hideProgress()
        // Three codes get fixed messages; any other goes to onDownloadError with the code as text
        // and as a number, so code 500 passes "500", -1, 500 and the message.
        when (event.code) {
            -100 -> messageHelper.showErrorMessage(R.string.no_internet)
            1006 -> messageHelper.showErrorMessage(R.string.not_enough_space)
            1008 -> messageHelper.showErrorMessage(R.string.some_download_error)
            else -> messageHelper.onDownloadError(event.code.toString(), -1, event.code, event.message)
        }
    }

    private fun hasOperationOfType(operationType: Int): Boolean {
        // True when at least one operation's type() matches; false for an empty list.
        return AppCore.getOperationsManager().presetOperations.any { it.type() == operationType }
    }

}
