/*
 * Watches a preset download state stream and turns each new state into UI: it shows or dismisses
 * the progress dialog, shows errors through the messenger from BasePackManager.attach, or passes a
 * ready preset to onPresetReady. observeViewModel filters the LiveData so each event gets through
 * once, and handleViewState then branches on the state kind. Package events go to handleError,
 * which maps known codes to messages.
 */
package app.preset

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.packs.BasePackManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.preset.Preset
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel.PresetDownloadState
import ui.geometry.DownloadEvent

class PresetDialogController(
    private val activity: FragmentActivity,
    private val progressDialog: ProgressDialogFragment,
    private val onPresetReady: (Preset) -> Unit
) {
    private val messenger = BasePackManager.attach(activity)

    fun observeViewModel(
        lifecycleOwner: LifecycleOwner,
        viewModel: PresetDownloadViewModel
    ) {
        // Only states not yet handled reach handleViewState, each once.
        FilteredLiveData(viewModel.getPresetState()) { isLoaded(it) }
            .observe(lifecycleOwner) { handleViewState(it) }
    }

    /**
     * This check consumes the event, so handleViewState must read it with peekContent; calling
     * getContentIfNotHandled a second time would give null.
     */
    private fun isLoaded(newState: LiveDataEvent<PresetDownloadState>) = newState.getContentIfNotHandled() != null

    private fun handleViewState(consumable: LiveDataEvent<PresetDownloadState>) {
        when (val state = consumable.peekContent()) {
            is PresetDownloadState.None -> dismissProgress()
            is PresetDownloadState.Downloading -> showDialog()
            is PresetDownloadState.NoInternetConnection -> {
                dismissProgress()
                messenger.showErrorMessage(R.string.no_internet_connection)
            }
            is PresetDownloadState.Ready -> {
                dismissProgress()
                // The dialog is dismissed before the callback runs, so it is not still showing
                // when the preset is used.
                onPresetReady(state.preset)
            }
            is PresetDownloadState.PackageEvent -> handleError(state.event)
        }
    }

    private fun showDialog() {
        progressDialog.show(activity)
    }

    private fun dismissProgress() {
        // ProgressDialogFragment's dismiss allows state loss (it may run after the activity has
        // saved its state) and does nothing while the dialog is not shown.
        progressDialog.dismiss()
    }

    private fun handleError(event: DownloadEvent) {
        dismissProgress()

        val code = event.code
        // Codes -100, 1006 and 1008 each show a fixed message. Any other code, for example 1010,
        // goes to onDownloadError as the string "1010", along with -1, the code and the event's
        // extra.
        when (code) {
            -100 -> messenger.showErrorMessage(R.string.no_internet_connection)
            1006 -> messenger.showErrorMessage(R.string.not_enough_space_error)
            1008 -> messenger.showErrorMessage(R.string.some_download_error)
            else -> messenger.onDownloadError(code.toString(), -1, code, event.extra)
        }
    }
}
