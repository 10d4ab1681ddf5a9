/*
 * Hosts the object removal editor: a navigation host whose screens share two activity-scoped view
 * models, one for removal processing and one for mask brush settings. A fresh start seeds brush
 * mode, default brush and operation position, while a recreation restores the view model instead.
 * The view model then drives the screen through two LiveData streams. One carries one-shot events
 * such as finish, save, preview and errors, and the other carries a progress state that swaps
 * between the content dialog and the progress dialog. Both dialogs are non-cancelable and turn
 * back presses into cancelProcessing while work runs.
 */
package com.ixlevia.telmelix.visual.activities.object_removal

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import app.billing.BillingManagerFactory
import callbacks.ExpandTimeoutCallback
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MCBrush
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityLanriVelBinding
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.fragment.MaskCorrectionSettingsFragment
import com.ixlevia.telmelix.visual.fragment.LanriVelHelpDialog
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EditorLanriVelViewModel
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import org.jacoco.core.data.Pfk.PvPlZ

class EditorLanriVelActivity : BaseActivity(), ExpandTimeoutCallback {
    private val binding by ViewBindingProperty(this, ActivityLanriVelBinding::inflate)

    private val viewModel: EditorLanriVelViewModel by viewModels()
    private val maskSettingsViewModel: MaskSettingsViewModel by viewModels()

    /**
     * Looks up an existing ProgressDialogFragment by tag before creating one, so after recreation
     * the instance restored by the fragment manager is reused instead of stacking a second dialog.
     */
    private val progressDialog by lazyUnsynchronized { findOrCreateProgressDialog() }
    /**
     * Resolved on first use rather than at construction, when the activity has no fragments yet.
     */
    private val navController by lazyUnsynchronized { findNavController() }

    /**
     * Cancels only while the view model reports work in progress, and returns false in every case.
     */
    private fun onProgressBackPressed(): Boolean {
        if (viewModel.progressState.inProgress) {
            viewModel.cancelProcessing()
        }
        return false
    }

    private fun shouldShowHelp() = AppCore.getPreferences().getBoolean("SHOW_OBJECT_REMOVAL_HELP")

    override fun startBillingManager() {
        billingManager = BillingManagerFactory.createBillingManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setTitleText(binding.toolsPanel.toolbar, R.string.smart_objects_removal)

        setupPlaceholder()

        // initial view model state
        if (savedInstanceState == null) {
            // Open logging and initial brush setup run only on a fresh start, so a rotation
            // neither logs again nor resets the user's brush choice.
            logOpenEvent(Operation.name(116))
            maskSettingsViewModel.setBrushMode(MCBrush.Mode.DRAW)
            maskSettingsViewModel.setBrushId(MCBrushStore.getInstance().getDefaultBrushId())
            viewModel.operationPosition = operationPosition
            // A position of -1 keeps the start destination, and any other value navigates to
            // menu_place at once.
            if (operationPosition != -1) {
                navController.navigate(R.id.menu_place)
            }
        } else {
            viewModel.restore(operationPosition)
            // Any restored progress dialog is dismissed here. If work is still running, the
            // progress observer registered below shows the right dialog again, because LiveData
            // delivers its current value to a new observer.
            progressDialog.dismiss()
        }

        // loading dialog
        setupLoadingDialog()

        // removal progress dialog management and interaction
        setupProcessingDialog()

        // observe data and events from vm
        observeViewModel()

        // show the help dialog if it is enabled in preferences
        if (savedInstanceState == null && shouldShowHelp()) {
            showHelpDialog()
        }
    }

    /**
     * The message is not shown in the dialog; it only reaches the support email when the user taps
     * the positive button.
     */
    private fun showErrorDialog(message: String) {
        val alertDialog = SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.remove_objects_unknown_error)
            .setPositiveTextId(R.string.report)
            .setNegativeTextId(R.string.cancel)
            .build()

        alertDialog.setButtonListener(object : SimpleDialogFragment.ButtonListener() {
            override fun onPositiveClick() {
                ActivityNavigationHelper.sendSupportEmail(this@EditorLanriVelActivity, message)
            }
        })
        alertDialog.show(this)
    }

    private fun logDiscardEvent() {
        // Sessions with no API calls are not logged, so opening and leaving without processing
        // produces no event.
        val count = viewModel.apiCallCount
        if (count == 0) {
            return
        }
        AppCore.logEventWithArgs(PvPlZ.lanriVelEditorName, mapOf("state" to "discard", "apiCallCount" to count.toString()))
    }

    private fun logSaveEvent() {
        val count = viewModel.apiCallCount
        if (count == 0) {
            return
        }
        AppCore.logEventWithArgs("LanriVelEditor", mapOf("state" to "saved", "apiCallCount" to count.toString()))
    }

    /**
     * The cast throws if nav_host_fragment is missing or is not a NavHostFragment.
     */
    private fun findNavController() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun observeViewModel() {
        viewModel.uiEventStream
            .observe(this@EditorLanriVelActivity) { event -> event.getContentIfNotHandled()?.let { handleEvent(it) } }

        viewModel.progressStateStream
            .observe(this@EditorLanriVelActivity) { state -> onUiStateChanged(state) }
    }

    private fun onUiStateChanged(state: EditorLanriVelViewModel.EditorLanriVelProgressState) {
        if (state.inProgress) {
            // showAd picks the visible dialog: true hides contentDialog and shows progressDialog,
            // and false does the reverse.
            updateProcessingState(state.showAd)
        } else {
            dismissProgressDialog()
        }
    }

    private fun updateProcessingState(isActive: Boolean) {
        if (isActive) {
            contentDialog.dismiss()
            progressDialog.show(this)
        } else {
            progressDialog.dismiss()
            contentDialog.show(this)
        }
    }

    private fun handleEvent(event: EditorLanriVelViewModel.EditorLanriVelEvent) {
        when (event) {
            EditorLanriVelViewModel.EditorLanriVelEvent.Finish -> {
                logDiscardEvent()
                finish()
            }

            EditorLanriVelViewModel.EditorLanriVelEvent.FinishSaveChanges -> {
                logSaveEvent(Operation.name(116))
                logSaveEvent()
                // Only this branch sets RESULT_OK; Finish leaves the result untouched, so the
                // caller can tell a save from a discard.
                setResult(RESULT_OK)
                finish()
            }

            EditorLanriVelViewModel.EditorLanriVelEvent.ShowPreviewResults -> {
                navigateToEditor()
            }

            is EditorLanriVelViewModel.EditorLanriVelEvent.Error -> {
                // Cancellation is silent, while connection, obsolete-API and credit errors each
                // get their own handling. Any other reason falls through to the reportable error
                // dialog.
                when (event.errorReason) {
                    ErrorReason.CONNECTION_ERROR -> AppToast.show(this, R.string.no_internet, AppToast.Duration.LONG)
                    ErrorReason.CANCELLED -> {
                        // do nothing
                    }

                    ErrorReason.API_OBSOLETE_AND_GONE -> {
                        ActivityUtils.showApiObsoleteDialog(this)
                    }

                    ErrorReason.NO_CREDITS -> {
                        viewModel.requestPremiumFeatureDialog()
                    }

                    else -> {
                        // Extras {code=500, step=upload} become "code = 500\nstep = upload", which
                        // is appended after the event's string form.
                        val message = event.extras.entries.joinToString("\n") { (key, value) -> "$key = $value" }
                        showErrorDialog("$event\n$message")
                    }
                }
            }
        }
    }

    private fun navigateToEditor() {
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.menu_file_chooser)
        // The flag is set after navigating, so the destination reached from preview reads it only
        // once it is already set.
        viewModel.isFromPreview = true
    }

    private fun setupPlaceholder() {
    }

    // region Loading dialog
    private fun setupLoadingDialog() {
        // Because the dialog is non-cancelable, back presses reach only this listener, which
        // cancels processing just while it is in progress.
        contentDialog.setCancelable(false)
        contentDialog.setOnBackPressedListener {
            if (viewModel.progressState.inProgress) {
                viewModel.cancelProcessing()
            }
        }
    }
    // endregion

    // region Progress dialog
    private fun setupProcessingDialog() {
        progressDialog.setCancelable(false)
        progressDialog.setOnBackPressedListener(::onProgressBackPressed)
    }

    /**
     * as? yields null when the tag belongs to another fragment type, in which case a new dialog is
     * created.
     */
    private fun findOrCreateProgressDialog() =
        supportFragmentManager.findFragmentByTag(ProgressDialogFragment.TAG) as? ProgressDialogFragment
            ?: ProgressDialogFragment()

    override fun dismissProgressDialog() {
        // Runs the base dismissal first, then also closes this activity's own progress dialog,
        // which the base class does not hold.
        super.dismissProgressDialog()
        progressDialog.dismiss()
    }
    // endregion

    // region Help
    private fun showHelpDialog() {
        // The listener is registered before show so that the help dialog's own attach is observed.
        FragmentTransactions.addFragmentAttachedListener(supportFragmentManager) { onHelpDialogAttached(supportFragmentManager, it) }
        LanriVelHelpDialog().show(this)
    }

    private fun onHelpDialogAttached(fm: FragmentManager, fragment: Fragment) {
        // When the help dialog attaches, the mask correction settings are hidden if that fragment
        // exists and its settings are visible; otherwise nothing changes.
        if (fragment is LanriVelHelpDialog) {
            (supportFragmentManager.findFragmentById(R.id.mask_correction_settings_fragment) as? MaskCorrectionSettingsFragment)
                ?.takeIf { it.isSettingsVisible() }
                ?.hideSettings()
                ?: return
        }
    }
    // endregion
}
