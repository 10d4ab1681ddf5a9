/*
 * Shows an image retouch as a before/after comparison and drives a RetouchToolViewModel through
 * its LiveData. onCreate wires up the observers, starts the operation only on first creation, and
 * sets up the dialog, bottom bar and images. Progress states show or hide the content dialog.
 * Results replace the "after" image, and one-shot events either report errors or close the screen.
 * Both the apply button and the exit dialog call applyChanges, and the activity only finishes once
 * the view model sends a finish event.
 */
package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.RetouchToolEvent
import com.ixlevia.telmelix.visual.viewmodel.RetouchToolResult
import com.ixlevia.telmelix.visual.viewmodel.RetouchToolViewModel
import com.ixlevia.telmelix.visual.viewmodel.isEmpty
import app.binding.BeforeAfterEditorBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import com.ixlevia.telmelix.visual.components.AppToast

class RetouchToolActivity : BaseActivity() {
    private val binding by ViewBindingProperty(this, BeforeAfterEditorBinding::inflate)

    private val viewModel by viewModels<RetouchToolViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setOperationTitle(R.string.retouch_tool)

        // Observers are registered on every creation, including after recreation, but
        // loadOperation runs only when savedInstanceState is null. A recreated activity therefore
        // re-attaches to the view model's existing state instead of starting the operation again.
        observeProgress()

        // The screen width is handed to the view model before loadOperation is called below.
        viewModel.setScreenWidth(resources.displayMetrics.widthPixels)

        observeViewModel()

        registerBackHandler()

        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(132))
            viewModel.loadOperation(operationPosition)
        }

        setupProgressDialog()
        setupBottomBar()
        setupImages()
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    private fun handleBackPress() {
        // A processed result exists: ask before leaving
        if (viewModel.getLastResult() != null) {
            showExitConfirmation()
        } else {
            // With no processed result there is nothing to lose, so the screen closes without
            // asking.
            finish()
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()
            // Applying does not finish directly: the screen closes only when the view model later
            // emits FinishSaveChanges or Finish.
            addApplyButton { onBottomBarClick(it) }
        }
    }

    private fun onBottomBarClick(view: View) {
        viewModel.applyChanges()
    }

    private fun observeProgress() {
        viewModel.getProgressLiveData().observe(this) { onProgressChanged(it) }
    }

    /**
     * A null state or any other state leaves the dialog as it is.
     */
    private fun onProgressChanged(state: ProgressState?) {
        when (state) {
            ProgressState.IN_PROGRESS -> contentDialog.show(this)
            ProgressState.IDLE -> contentDialog.dismiss()
            else -> {}
        }
    }

    private fun observeViewModel() {
        viewModel.getResultLiveData().observe(this) { onResultChanged(it) }
        viewModel.getEventLiveData().observe(this) { onEventReceived(it) }
    }

    private fun onResultChanged(result: RetouchToolResult) {
        // Empty results are ignored, so an observer delivery with nothing processed does not touch
        // the images or the dialog.
        if (result.isEmpty()) return
        contentDialog.dismiss()

        // An in-memory bitmap is used first, and the file at filePath is the fallback.
        if (result.bitmap != null) {
            binding.beforeAfterLayout.apply {
                setSeparatorVisible(true)
                setAfterImage(result.bitmap)
                setScale(imageMediumScale, true)
            }
        } else {
            // No bitmap in memory: decode the saved file off the main thread
            lifecycleScope.launch {
                // If decoding yields null, the coroutine returns and the after image keeps the
                // original set in setupImages.
                val bitmap = withContext(Dispatchers.IO) {
                    EditableImage.loadBitmap(result.filePath, null)
                } ?: return@launch

                binding.beforeAfterLayout.apply {
                    setSeparatorVisible(true)
                    setAfterImage(bitmap!!)
                    setScale(imageMediumScale, true)
                }
            }
        }
    }

    /**
     * getContentIfNotHandled hands each event out once. When the observer re-attaches after
     * recreation, an old error dialog or finish is not replayed.
     */
    private fun onEventReceived(consumable: ConsumableValue<RetouchToolEvent>) {
        consumable.getContentIfNotHandled()?.let { handleEvent(it) }
    }

    private fun handleEvent(event: RetouchToolEvent) {
        when (event) {
            is RetouchToolEvent.Error -> {
                // CANCELLED shows nothing. Any unlisted reason builds a text of the event followed
                // by one "key = value" line per extra, for example "Error(...)\nstatus = 500".
                when (val reason = event.errorReason) {
                    ErrorReason.CONNECTION_ERROR -> AppToast.show(
                        this, R.string.connection_error, AppToast.Duration.LONG
                    )
                    ErrorReason.API_OBSOLETE_AND_GONE -> ActivityUtils.showApiObsoleteDialog(this)
                    ErrorReason.CANCELLED -> {}
                    else -> showErrorDialog("$event\n${event.extras.map { (k, v) -> "$k = $v" }.joinToString("\n")}")
                }
            }
            is RetouchToolEvent.FinishSaveChanges -> {
                Logger2.log("retouch_tool FinishSaveChanges: $event")
                logSaveEvent(Operation.name(127))
                // RESULT_OK tells the calling screen that the retouched image was saved. Plain
                // Finish closes the screen without setting a result.
                setResult(RESULT_OK)
                finish()
            }
            is RetouchToolEvent.Finish -> {
                Logger2.log("retouch_tool Finish: $event")
                finish()
            }
        }
    }

    /**
     * Before and after both start as the same original bitmap, and onResultChanged later replaces
     * only the after side.
     */
    private fun setupImages() {

        binding.beforeAfterLayout.apply {
            setSeparatorVisible(true)
            setBeforeImage(viewModel.getImage().bitmap)
            setAfterImage(viewModel.getImage().bitmap)
        }

    }

    private fun setupProgressDialog() {
        contentDialog.apply {
            setCancelable(false)
            setOnCancelListener { onProgressCancelled() }
        }
    }

    private fun onProgressCancelled() {
        // Cancelling forwards to the view model only while processing is running. In any other
        // state it does nothing.
        if (viewModel.getProgressState() == ProgressState.IN_PROGRESS) viewModel.cancelProcessing()
    }

    /**
     * The dialog shows a fixed message, so the detailed errorText can only be reached through the
     * copy button.
     */
    private fun showErrorDialog(errorText: String) {
        SimpleDialogFragment.newBuilder().run {
            setTitleId(R.string.error)
            setMessageId(R.string.error_didnt_connect)
            setPositiveTextId(R.string.copy_error)
            setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            build()
        }
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    ActivityNavigationHelper.copyText(this@RetouchToolActivity, errorText)
                }
            }).show(this)
    }

    /**
     * "Yes" saves through applyChanges and waits for the finish event. The negative button
     * discards the result and closes at once.
     */
    private fun showExitConfirmation() {
        SimpleDialogFragment.newBuilder().run {
            setTitleId(R.string.exit)
            setMessageId(R.string.exit_confirmation)
            setPositiveTextId(R.string.yes)
            setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            build()
        }
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    viewModel.applyChanges()
                }

                override fun onNegativeClick() {
                    viewModel.discardChanges()
                    finish()
                }
            }).show(this)
    }
}
