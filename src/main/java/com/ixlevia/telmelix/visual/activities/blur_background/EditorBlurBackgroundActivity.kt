/*
 * Runs the blur-background editing screen. On first creation it asks the view model to build the
 * original bitmap for the current operation position. Back and up navigation both go through one
 * exit check, which either finishes or asks whether to apply the changes. Three LiveData streams
 * drive the UI: the mask-settings segmentation state, one-shot UI events carrying an Outcome, and
 * the screen state. These map to the progress dialog, to error dialogs, or to finishing with or
 * without RESULT_OK. When billing setup succeeds and the mask has changes, the remote templates
 * are requested again.
 */
package com.ixlevia.telmelix.visual.activities.blur_background

import android.app.Activity
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManagerFactory
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityEditorBlurBackgroundBinding
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.activities.ai.AbsAIBaseActivity
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.components.ProgressDialogFragment
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundState
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundViewModel
import com.ixlevia.telmelix.visual.viewmodel.blur_background.BlurBackgroundViewModelFactory
import com.ixlevia.telmelix.visual.viewmodel.blur_background.Outcome
import kotlinx.coroutines.launch

/**
 * Fills in the AbsAIBaseActivity hooks (setupViews, setContentLayout, setupListeners,
 * createContentDialog, startBillingManager). All screen logic is delegated to
 * BlurBackgroundViewModel.
 */
class EditorBlurBackgroundActivity : AbsAIBaseActivity() {
    private val binding by ViewBindingProperty(this, ActivityEditorBlurBackgroundBinding::inflate)
    /**
     * Built through BlurBackgroundViewModelFactory, which is given this activity.
     */
    private val viewModel: BlurBackgroundViewModel by viewModels { BlurBackgroundViewModelFactory(this) }

    override fun setupViews() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bitmap is built only when there is no saved state, so recreating the activity does
        // not start a second build.
        if (savedInstanceState == null) {
            viewModel.buildOriginalBitmap(operationPosition)
        }
        // The callback is tied to this activity's lifecycle, so it stops receiving back presses
        // once the activity is destroyed.
        registerBackCallback()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            confirmExit()
        }
    }

    /**
     * Only cookie changes trigger the dialog; with none, the screen closes at once without setting
     * a result.
     */
    private fun confirmExit() {
        if (viewModel.hasCookieChanges()) {
            showExitConfirmDialog()
        } else {
            finish()
        }
    }

    /**
     * The same literal 129 is passed to Operation.name when a save is logged in handleState, so
     * both places must change together.
     */
    fun getOperationType(): Int = 129
    override fun getTitleText(): String = Operation.name(getOperationType())


    /**
     * Delegates to the view model, which reloads the operation stored at the given position.
     */
    override fun setContentLayout(operationPosition: Int) {
        viewModel.reloadOperation(operationPosition)
    }

    override fun setupListeners() {
        viewModel.maskSettingsViewModel.stateLiveData.observe(this) { handleMaskSettingsEvent(it) }

        // LiveData replays its last value to each new observer, so an event is passed on only when
        // it has not been handled yet.
        FilteredLiveData(viewModel.uiEventStream, ::canConsume)
            .observe(this) { handleUiEvent(it) }

        // handleState also accepts a null state, which falls into its else branch and does
        // nothing.
        viewModel.stateStream.observe(this, { state ->
            handleState(state)
        })
    }

    /**
     * Sending up navigation through the dispatcher makes the toolbar arrow run the same
     * confirmExit check as the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * setCancelable(false) stops the dialog from being dismissed by back or an outside tap. The
     * cancel listener still stops any segmentation in progress and, on the first run, ends the
     * screen without saving.
     */
    override fun createContentDialog(): ProgressDialogFragment {
        return super.createContentDialog().apply {
            setCancelable(false)
            setOnCancelListener {
                if (viewModel.maskSettingsViewModel.isProcessing()) {
                    viewModel.maskSettingsViewModel.cancelProcessing()
                }
                if (viewModel.isApplyCookiesToPhotoFirstRun) {
                    viewModel.finishNothingToSave()
                }
            }
        }
    }

    private fun handleMaskSettingsEvent(event: MaskSettingsViewModel.RemoteSegmentationState) {
        when (event) {
            is MaskSettingsViewModel.RemoteSegmentationState.StateInProgress -> {
                showProgress()
            }

            is MaskSettingsViewModel.RemoteSegmentationState.StateError -> {
                dismissProgressDialog()
                // Each failure reason gets its own reaction: a toast, the obsolete-API dialog,
                // removing the enhanced mask, or the generic error dialog with a report.
                when (event.reason) {
                    ErrorReason.CONNECTION_ERROR -> {
                        AppToast.show(this, R.string.connection_error, AppToast.Duration.LONG)
                    }

                    ErrorReason.API_OBSOLETE_AND_GONE -> {
                        ActivityUtils.showApiObsoleteDialog(this)
                    }

                    ErrorReason.CANCELLED -> {
                        // A cancelled segmentation shows no message; only the partial enhanced
                        // segmentation is dropped.
                        viewModel.removeEnhancedSegmentation()
                    }

                    else -> {
                        // A missing cause becomes a bare Exception, so the report still has a
                        // first line.
                        showErrorDialog(event.cause ?: Exception(), event.details)
                    }
                }
            }

            is MaskSettingsViewModel.RemoteSegmentationState.StateRemoteResult -> {
                // applyMask runs to completion before onApplied() and dismissProgressDialog(), so the
                // progress stays up for the whole apply; the coroutine is cancelled with the
                // activity's lifecycle.
                lifecycleScope.launch {
                    viewModel.onRemoteSegmentationFinished(event.maskPixels, event.width, event.height, event.resultId)
                    viewModel.maskSettingsViewModel.resetState()
                    dismissProgressDialog()
                }
            }

            // Idle needs no UI change; the progress is dismissed by the branches above.
            MaskSettingsViewModel.RemoteSegmentationState.StateIdle -> Unit
        }
    }
    /**
     * Filter used by FilteredLiveData: it drops events whose content was already taken.
     */
    private fun canConsume(event: LiveDataEvent<*>): Boolean = !event.hasBeenHandled


    private fun handleUiEvent(event: LiveDataEvent<*>) {
        // The cast requires uiEventStream to carry only Outcome content; any other type would
        // throw here.
        val content: Outcome? = event.contentIfNotHandled as Outcome?
        when (content) {
            Outcome.Failure.ConnectionError -> {
                showConnectionError()
            }
            Outcome.Failure.ApiObsoleteAndGone -> {
                ActivityUtils.showApiObsoleteDialog(this)
            }
            is Outcome.Failure.UnexpectedError -> {
                // Null details become an empty map, so the report then holds only the exception
                // text.
                showErrorDialog(content.cause ?: Exception(), content.details ?: emptyMap())
            }
            null -> Unit
        }
    }

    private fun handleState(state: BlurBackgroundState?) {
        when (state) {
            BlurBackgroundState.IN_PROGRESS -> showProgress()
            BlurBackgroundState.IDLE -> dismissProgressDialog()

            // No result is set, so the caller receives the activity's default result code.
            BlurBackgroundState.FINISH_NOTHING_TO_SAVE -> {
                // вернуться как есть, без сохранения
                viewModel.onReset()
                dismissProgressDialog()
                finish()
            }

            // The save is logged under the operation's name, and RESULT_OK tells the caller that
            // something changed.
            BlurBackgroundState.FINISH_CHANGE_SAVED -> {
                val opName = Operation.name(129)
                logSaveEvent(opName)
                setResult(Activity.RESULT_OK)
                dismissProgressDialog()
                finish()
            }
            else -> Unit
        }
    }


    /**
     * Example: an IOException("x") with details {a=1, b=2} gives the report "java.io.IOException:
     * x\n a = 1\nb = 2". Only the positive button uses the report, by mailing it to support.
     */
    private fun showErrorDialog(e: Throwable, details: Map<String, String>) {
        val report = buildString {
            append(e.toString())
            append("\n ")
            append(details.entries.joinToString("\n") { "${it.key} = ${it.value}" })
        }
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.unknown_error_text)
            .setPositiveTextId(R.string.send_report)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    ActivityNavigationHelper.sendSupportEmail(this@EditorBlurBackgroundActivity, report)
                }
            })
            .show(this)
    }

    /**
     * A plain notice with a single OK button and no listener.
     */
    private fun showConnectionError() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.error)
            .setMessageId(R.string.connection_error)
            .setPositiveTextId(R.string.ok)
            .build()
            .show(this)
    }

    private fun showExitConfirmDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.attention)
            .setMessageId(R.string.cookies_exit_confirm_message)
            .setPositiveTextId(R.string.apply)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Cancel discards the edits: the screen ends without saving, and for a new
                // operation the mask settings are reset first.
                override fun onNegativeClick() {
                    // a new operation has no saved mask to fall back to
                    if (operationPosition == -1) {
                        // Reached only when operationPosition is -1.
                        viewModel.maskSettingsViewModel.reset()
                    }
                    viewModel.finishNothingToSave()
                }

                // Apply starts the save; this dialog does not finish the activity itself.
                override fun onPositiveClick() {
                    viewModel.save()
                }
            })
            .show(this)
    }


    override fun startBillingManager() {
        val manager = BillingManagerFactory.createBillingManager(this).apply {
            addConnectionListener(object : BillingManager.SetupListener {
                override fun onSetupSuccess() {
                    // The templates are requested again only when the mask settings report
                    // changes.
                    if (viewModel.maskSettingsViewModel.hasChanges()) {
                        (AppCore.getTemplates() as AppRemoteConfigLoader).apply {
                            // The last check time is reset before request is called.
                            resetLastCheckTime()
                            request(null)
                        }
                    }
                }
                // A failed billing setup is ignored here.
                override fun onSetupFailed() = Unit
            })
        }
        // Stored in the base class field billingManager.
        billingManager = manager
    }
}
