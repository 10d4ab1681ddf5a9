/*
 * Runs a colorize operation on the current photo and shows the original and the result side by
 * side. On a fresh launch it loads the operation and starts colorizing through the view model. On
 * recreation it only rebuilds the original bitmap and relies on the view model's retained state.
 * LiveData observers drive the progress dialog, the after image and status events, which close the
 * screen, save with RESULT_OK or show an error. Back press checks for an existing result before
 * leaving, and analytics events are sent only when at least one API call happened.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.databinding.ActivityColorizeToolBinding
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.FilteredLiveData
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.colorize.ColorizeProgress
import com.ixlevia.telmelix.visual.viewmodel.colorize.ColorizeStatus
import com.ixlevia.telmelix.visual.viewmodel.colorize.ColorizeToolViewModel
import com.smaato.sdk.core.mvvm.model.om.CwF.VKXMtk
import logging.Logger2
import com.ixlevia.telmelix.visual.components.AppToast

class ColorizeToolActivity : BaseActivity() {
    private val binding: ActivityColorizeToolBinding by ViewBindingProperty(this, ActivityColorizeToolBinding::inflate)

    private val viewModel: ColorizeToolViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ResourceUtils.applyScreenOrientation(this)

        // The image width limit is twice the shorter screen side, so a 1080×2400 display gives
        // 2160 pixels.
        val minSide = minOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        viewModel.updateImageMaxWidth(minSide * 2)

        setOperationTitle(R.string.colorize)

        // Observers and the back callback are attached on every creation, including after
        // recreation, so the retained view model state reaches the new activity instance.
        observeState()
        observeResults()
        registerBackCallback()

        // A null bundle means a fresh start, so colorizing is started only then; after a
        // configuration change only the original bitmap is rebuilt and the work is not started
        // again.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(127))
            viewModel.loadOperation(operationPosition)
            viewModel.performColorize()
        } else {
            viewModel.buildOriginalBitmap(operationPosition)
        }

        setupProgressDialog()
        setupBottomBar()
        setupImages()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this) {
            // When a result exists, leaving goes through the save-or-discard dialog; otherwise the
            // activity closes at once, after logging a discard if any API call was made.
            if (viewModel.currentResult != null) {
                showDiscardDialog()
            } else {
                logDiscardEvent()
                finish()
            }
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            // Tapping the bar only asks the view model to save; the activity closes later, when a
            // Completed status reaches handleUiEvent.
            setOnClickListener {
                viewModel.saveResult()
            }
            addApplyButton()
        }
    }

    private fun logDiscardEvent() {
        val apiCallCount = viewModel.apiCallCount
        // A session with zero API calls sends no analytics event; logSaveEvent below applies the
        // same rule.
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(
            "ColorizeTool",
            mapOf(
                "state" to "discard",
                "apiCallCount" to (apiCallCount.toString()),
            )
        )
    }

    private fun logSaveEvent() {
        val apiCallCount = viewModel.apiCallCount
        if (apiCallCount == 0) return
        AppCore.logEventWithArgs(
            "ColorizeTool",
            mapOf(
                "state" to "saved",
                "apiCallCount" to (apiCallCount.toString()),
            )
        )
    }

    private fun observeState() {
        viewModel.progressStateLiveData.observe(this) {
            if (it.inProgress) {
                showProgress()
            } else {
                dismissProgressDialog()
            }
        }
    }

    /**
     * Predicate handed to FilteredLiveData so that null values of resultData never reach the
     * result observer.
     */
    private object NonNullPredicate : (Any?) -> Boolean {
        override fun invoke(p1: Any?) = p1 != null
    }

    private fun observeResults() {
        FilteredLiveData(viewModel.resultData, NonNullPredicate).observe(this) {
            when {
                // A bitmap wins over a file path when both are set; after either is shown,
                // progress is marked stopped.
                it?.bitmap != null -> binding.beforeAfterLayout.setAfterImage(it.bitmap)
                it?.resultPath != null -> binding.beforeAfterLayout.setAfterImage(it.resultPath)
            }
            viewModel.progressState = ColorizeProgress.Stopped
        }

        viewModel.eventLiveData.observe(this) { uiEvent ->
            uiEvent.contentIfNotHandled?.let {
                handleUiEvent(it)
            }
        }
    }

    private fun handleUiEvent(status: ColorizeStatus) {
        when (status) {
            ColorizeStatus.Loading -> {
                Logger2.log("uncrop_tool Finish: $status")
                logDiscardEvent()
                finish()
            }

            ColorizeStatus.Completed -> {
                Logger2.log("uncrop_tool FinishSaveChanges: $status")
                logSaveEvent(Operation.name(127))
                logSaveEvent()
                // RESULT_OK tells the calling screen that the colorized result was saved before
                // this activity finishes.
                setResult(RESULT_OK)
                finish()
            }

            is ColorizeStatus.Error -> {
                when (status.errorReason) {
                    ErrorReason.CONNECTION_ERROR -> AppToast.show(this, R.string.pack_no_internet_message, AppToast.Duration.LONG)

                    ErrorReason.API_OBSOLETE_AND_GONE -> ActivityUtils.showApiObsoleteDialog(this)

                    // A cancelled request shows nothing to the user.
                    ErrorReason.CANCELLED -> {
                    }

                    else -> {
                        // Each extra becomes one line of key, a separator constant and value;
                        // these lines follow the status text in the message sent by the report
                        // button.
                        val extra = status.extras.map { it.key + VKXMtk.KUGxwmQoDj + it.value }.joinToString("\n")
                        val message = "$status\n$extra"
                        showErrorDialog(message)
                    }
                }
            }
        }
    }

    private fun setupImages() {
        binding.beforeAfterLayout.apply {
            setSeparatorVisible(true)
            // Both sides start with the original bitmap, so the layout shows an image until the
            // colorized result arrives.
            setBeforeImage(viewModel.photoSession.bitmap)
            setAfterImage(viewModel.photoSession.bitmap)
        }
    }

    private fun setupProgressDialog() {
        contentDialog.apply {
            // The user cannot cancel the dialog; if it is cancelled anyway, the listener stops the
            // colorize work only while progress is still active.
            isCancelable = false
            setOnCancelListener {
                if (viewModel.progressState.inProgress) {
                    viewModel.cancelPerform()
                }
            }
        }
    }

    private fun showErrorDialog(message: String) {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.pack_dialog_error_title)
            .setMessageId(R.string.colorize_error_report_message)
            .setPositiveTextId(R.string.pack_send_report)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    ActivityNavigationHelper.sendSupportEmail(this@ColorizeToolActivity, message)
                }
            })
            .show(this)
    }

    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit_warning_title)
            .setMessageId(R.string.save_changes_question)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                // Save does not close the screen here; closing waits for the Completed status.
                override fun onPositiveClick() = viewModel.saveResult()

                override fun onNegativeClick() {
                    // Changes are discarded in the view model before the discard event is logged
                    // and the activity closes.
                    viewModel.discardChanges()
                    logDiscardEvent()
                    finish()
                }
            }).show(this)
    }
}
