package app.preset

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import app.packs.BasePackManager
import app.resources.ResourceIds2
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel.PresetDownloadState
import ui.geometry.DownloadEvent

class PresetDialogController(
    private val activity: ComponentActivity,
    private val progressDialog: ProgressDialogFragment,
    private val onPresetReady: (Preset) -> Unit
) {
    /**
     * All error messages in this controller go through this messenger.
     */
    private val messenger = BasePackManager.attach(activity)

    fun observeViewModel(
        lifecycleOwner: LifecycleOwner,
        viewModel: PresetDownloadViewModel
    ) {
        // Only states for which consume() returns true reach handleViewState.
        FilteredLiveData(viewModel.presetState2) { isLoaded(it) }
            .observe(lifecycleOwner) { handleViewState(it) }
    }

    private fun isLoaded(newState: ConsumableValue<PresetDownloadState>) = newState.consume()

    private fun handleViewState(consumable: ConsumableValue<PresetDownloadState>) {
        when (val state = consumable.content) {
            is PresetDownloadState.None -> dismissProgress()
            is PresetDownloadState.Downloading -> showDialog()
            is PresetDownloadState.NoInternetConnection -> messenger.showErrorMessage(ResourceIds2.noInternetConnection)
            is PresetDownloadState.Ready -> {
                // Progress is closed before the callback, so onPresetReady runs with no progress
                // dialog shown.
                dismissProgress()
                onPresetReady(state.preset)
            }
            is PresetDownloadState.PackageEvent -> handleError(state.event)
        }
    }

    private fun showDialog() {
        progressDialog.show(activity)
    }

    private fun dismissProgress() {
        // Allowing state loss lets this run after the activity has saved its state, where a plain
        // dismiss would throw.
        progressDialog.dismissAllowingStateLoss()
    }

    private fun handleError(event: DownloadEvent) {
        // Every error path closes the progress dialog before showing a message.
        dismissProgress()

        val code = event.code
        // -100 reuses the no-internet message; codes without their own message go to
        // onDownloadError with the code as text and -1.
        when (code) {
            -100 -> messenger.showErrorMessage(ResourceIds2.noInternetConnection)
            1006 -> messenger.showErrorMessage(ResourceIds2.errorCode1006Message)
            1008 -> messenger.showErrorMessage(ResourceIds2.errorCode1008Message)
            else -> messenger.onDownloadError(code.toString(), -1, code, event.details)
        }
    }
}
