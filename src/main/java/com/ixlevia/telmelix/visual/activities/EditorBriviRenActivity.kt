package com.ixlevia.telmelix.visual.activities

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.viewmodel.EditorBriviRenViewModel
import app.binding.BeforeAfterEditorBinding

/**
 * The AI sharpen and denoise tools (operations 120 and 121, given as OPERATION_TYPE): the view
 * model sends the session photo to the BriviRen service as the screen opens, the result is shown
 * beside the original, and apply commits it as an operation. Re-editing a step shows its stored
 * result without a new request.
 */
class EditorBriviRenActivity : BaseActivity() {
    private val binding by ViewBindingProperty(this, BeforeAfterEditorBinding::inflate)

    private val viewModel by viewModels<EditorBriviRenViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)
        val type = intent.getIntExtra("OPERATION_TYPE", 120)
        setOperationTitle(if (type == 121) R.string.denoise else R.string.ai_sharpen)

        contentDialog.apply {
            isCancelable = true
            setOnCancelListener { viewModel.cancelPendingSave() }
        }
        binding.bottomBar.apply {
            removeAllViews()
            addApplyButton { viewModel.save() }
        }
        binding.beforeAfterLayout.apply {
            setSeparatorVisible(true)
            setBeforeImage(viewModel.storage.bitmap)
            setAfterImage(viewModel.storage.bitmap)
        }
        observeViewModel()
        // A new result not applied yet leaves its files behind unless it is discarded.
        onBackPressedDispatcher.addCallback(this) {
            if (viewModel.hasNewOperationPreview()) viewModel.discardChanges()
            finish()
        }

        if (savedInstanceState == null) {
            logOpenEvent(Operation.name(type))
            viewModel.fillOperationAtPosition(operationPosition, type)
            viewModel.preparePreview()
        }
    }

    private fun observeViewModel() {
        viewModel.progressStateStream.observe(this) {
            if (it == ProgressState.IN_PROGRESS) showProgress() else dismissProgressDialog()
        }
        viewModel.previewResultStream.observe(this) { result ->
            (result.bitmap ?: result.filePath?.let { EditableImage.loadBitmap(it, null) })
                ?.let { binding.beforeAfterLayout.setAfterImage(it) }
        }
        viewModel.uiEventStream.observe(this) { event ->
            when (val status = event.getContentIfNotHandled() ?: return@observe) {
                is EditorBriviRenViewModel.EditorEvent.Error -> showErrorDialog(status.throwable ?: Exception(), emptyMap())
                EditorBriviRenViewModel.EditorEvent.Saved -> {
                    logSaveEvent(Operation.name(viewModel.operation.type()))
                    setResult(RESULT_OK)
                    finish()
                }
                EditorBriviRenViewModel.EditorEvent.Reset -> finish()
            }
        }
    }
}
