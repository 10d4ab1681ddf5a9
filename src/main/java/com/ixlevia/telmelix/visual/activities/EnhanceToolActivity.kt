package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import com.ixlevia.telmelix.visual.viewmodel.EnhanceToolActivityViewModel
import com.ixlevia.telmelix.visual.viewmodel.EnhanceToolResult
import com.ixlevia.telmelix.visual.viewmodel.ReportStatus
import com.ixlevia.telmelix.visual.viewmodel.isEmpty
import app.binding.BeforeAfterEditorBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The AI enhance tool (operation 123): the view model upscales the session photo as soon as the
 * screen opens, the result is shown beside the original, and apply commits it as an operation.
 * Re-editing a saved operation shows its stored result without a new request.
 */
class EnhanceToolActivity : BaseActivity() {
    private val binding by ViewBindingProperty(this, BeforeAfterEditorBinding::inflate)

    private val viewModel by viewModels<EnhanceToolActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        setOperationTitle(R.string.ai_enhance)

        setupProgressDialog()
        setupBottomBar()
        setupImages()
        observeViewModel()

        onBackPressedDispatcher.addCallback(this) { handleBackPress() }

        // After recreation the view model still holds the result, so the request is not repeated.
        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(123))
            viewModel.initWithOperation(operationPosition)
        }
    }

    private fun setupProgressDialog() {
        contentDialog.apply {
            isCancelable = true
            setOnCancelListener { viewModel.cancelRunningJobs() }
        }
    }

    private fun setupBottomBar() {
        binding.bottomBar.apply {
            removeAllViews()
            addApplyButton { viewModel.save() }
        }
    }

    private fun setupImages() {
        binding.beforeAfterLayout.apply {
            setSeparatorVisible(true)
            // Both sides start from the session photo until the upscaled result replaces the after
            // image.
            setBeforeImage(viewModel.photoData.bitmap)
            setAfterImage(viewModel.photoData.bitmap)
        }
    }

    private fun observeViewModel() {
        viewModel.progressStateStream.observe(this) { state ->
            when (state) {
                ProgressState.IN_PROGRESS -> showProgress()
                ProgressState.IDLE -> dismissProgressDialog()
                else -> {}
            }
        }
        viewModel.enhanceToolResultLiveData.observe(this) { onResultChanged(it) }
        viewModel.uiEventStream.observe(this) { onEventReceived(it) }
    }

    private fun onResultChanged(result: EnhanceToolResult) {
        // The empty default result must not replace the after image.
        if (result.isEmpty()) return
        dismissProgressDialog()

        val bitmap = result.bitmap
        if (bitmap != null) {
            showResult(bitmap)
        } else {
            // After state restoration only the cache file is left; it is decoded off the main
            // thread.
            lifecycleScope.launch {
                val loaded = withContext(Dispatchers.IO) { EditableImage.loadBitmap(result.filePath, null) }
                loaded?.let { showResult(it) }
            }
        }
    }

    private fun showResult(bitmap: android.graphics.Bitmap) {
        binding.beforeAfterLayout.apply {
            setSeparatorVisible(true)
            setAfterImage(bitmap)
        }
    }

    private fun onEventReceived(event: LiveDataEvent<ReportStatus>) {
        when (val status = event.getContentIfNotHandled() ?: return) {
            // Emitted when the upscale request starts.
            ReportStatus.Cancelled -> showProgress()
            // Apply with no result: nothing to commit.
            ReportStatus.Started -> finish()
            ReportStatus.Finished -> {
                logSaveEvent(Operation.name(123))
                setResult(RESULT_OK)
                finish()
            }
            ReportStatus.Report.Skipped -> {
                dismissProgressDialog()
                AppToast.show(this, R.string.connection_error, AppToast.Duration.LONG)
            }
            ReportStatus.Report.Sent -> {
                dismissProgressDialog()
                ActivityUtils.showApiObsoleteDialog(this)
            }
            is ReportStatus.Report.Failed -> {
                dismissProgressDialog()
                showErrorDialog(status.throwable, status.extras)
            }
        }
    }

    private fun handleBackPress() {
        // A new result that was not applied yet: ask before leaving.
        if (viewModel.hasUnsavedNewResult()) {
            showExitConfirmation()
        } else {
            viewModel.cancelRunningJobs()
            finish()
        }
    }

    private fun showExitConfirmation() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit)
            .setMessageId(R.string.exit_confirmation)
            .setPositiveTextId(R.string.yes)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onPositiveClick() {
                    // Leaving without saving drops the new result and its files; cancel stays.
                    viewModel.cancelRunningJobs()
                    viewModel.discardChanges()
                    finish()
                }
            })
            .show(this)
    }
}
