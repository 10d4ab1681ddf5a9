/*
 * Lets the user adjust five levels values (input low, gamma, input high, output low, output high)
 * on a copy of the session bitmap, with a live preview. Two level views feed a shared working
 * array; each change is rounded, compared with the defaults and, if different, handed to a lazily
 * created ProcessingThread whose pixel results are written into the photo view and histogram. The
 * apply and back paths both check that the preview is modified and differs from the stored
 * operation before saving or asking to discard. Saving records an Operation of type 36, added when
 * operationPosition is -1 or replaced otherwise, then updates the session bitmap and finishes.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import app.binding.LevelsToolLayoutBinding as ActivityLevelsBinding
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.LevelsToolView
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorLevelsActivity : BaseActivity(), LevelsToolView.LevelsListener {

    private val binding by ViewBindingProperty(this, ActivityLevelsBinding::inflate)

    private var levelsProcessor: ProcessingThread<FloatArray>? = null

    /**
     * Index order matches readLevelsFromViews: input low, gamma, input high, output low, output
     * high. Matching these exact values counts as "no adjustment".
     */
    private val defaultLevels = floatArrayOf(0f, 1f, 255f, 0f, 255f)

    /**
     * Cloned so that writing to the working array never alters the defaults; resetLevels copies
     * the defaults back in place.
     */
    private val levels = defaultLevels.clone()

    private var applyButton: View? = null

    /**
     * Rounds the decimal text rather than the binary value, e.g. 0.456f becomes "0.456", then 0.46
     * with HALF_UP. This keeps later contentEquals checks against defaults and stored operations
     * consistent.
     */
    private fun Float.roundToScale(newScale: Int): Float =
        BigDecimal(toString()).setScale(newScale, RoundingMode.HALF_UP).toFloat()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ResourceUtils.applyScreenOrientation(this)

        setTitleText(binding.effectPanel.toolbar, R.string.levels)

        setupBackHandler()

        // The open event is logged and stored levels are loaded only on first creation, not when
        // the activity is recreated from saved state.
        if (bundle == null) {
            logOpenEvent(Operation.name(36))
            loadOperationLevels(operationPosition)
        }

        loadImage()
        setupBottomBar()
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops background work so no more results arrive; applyPixels also ignores results once
        // the activity is finishing.
        levelsProcessor?.stop()
    }

    override fun onValueChanged() {
        // The processor is created on the first change; its result callback routes pixels to
        // applyPixels.
        if (levelsProcessor == null) {
            levelsProcessor =
                ProcessingThread({ result, _, _ -> applyPixels(result) }, -19)
        }

        readLevelsFromViews()

        // Default values are not sent for processing, because updateApplyButton, called from
        // readLevelsFromViews, has already restored the original image in that case.
        if (!levels.contentEquals(defaultLevels)) {
            levelsProcessor?.offerInput(levels)
            TapToReviewHelp.showTapToReviewHelp(this)
        }
    }

    private fun initViews() {
        binding.levelsInputView.setListener(this)
        binding.levelsInputView.setLevels(levels[0], levels[1], levels[2])

        binding.levelsOutputView.setListener(this)
        binding.levelsOutputView.setLevels(levels[3], levels[4])

        // An existing operation is previewed immediately with its loaded levels. A new one starts
        // disabled. This relies on setupBottomBar having already assigned applyButton.
        if (operationPosition != -1) {
            onValueChanged()
        } else {
            applyButton?.isEnabled = false
        }
    }

    private fun loadImage() {
        val src = PhotoHolderManager.getInstance().session2.bitmap
        // The preview edits a copy, so the session bitmap stays untouched until saving. The
        // histogram starts from the same copy.
        val bitmap = BitmapUtils2.copyBitmap(src)
        binding.photoView.applyBitmap(bitmap, true)
        binding.histogramView.setBitmap(bitmap)
    }

    private fun hasChanges(): Boolean {
        // If creating new operation (no operationPosition) → treat as changes
        if (operationPosition == -1) return true

        // Compare the stored operation's levels with the current levels
        val opLevels = AppCore.getOperationsManager().getOperation(operationPosition).cookie() as FloatArray
        return !opLevels.contentEquals(levels)
    }

    private fun saveLevels() {
        showProgress()
        lifecycleScope.launch {
            // View access stays on the main thread. Only saving the operation and updating the
            // session move to Dispatchers.Default.
            binding.photoView.restorePixels()
            val bmp = binding.photoView.getImageBitmap()
            readLevelsFromViews()

            val op = Operation(36, levels)
            withContext(Dispatchers.Default) {
                // Throws if the photo view has no bitmap.
                saveOperation(op, bmp!!)

                PhotoHolderManager.getInstance().session2.setBitmap2(bmp, null)
            }

            // The save event is logged only for newly added operations, not replacements.
            if (operationPosition == -1) {
                logSaveEvent(op.name())
            }

            dismissProgressDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun readLevelsFromViews() {
        levels[0] = binding.levelsInputView.getInputLow().roundToScale(2)
        levels[1] = binding.levelsInputView.getGamma().roundToScale(2)
        levels[2] = binding.levelsInputView.getInputHigh().roundToScale(2)
        levels[3] = binding.levelsOutputView.getOutputLow().roundToScale(2)
        levels[4] = binding.levelsOutputView.getOutputHigh().roundToScale(2)
        updateApplyButton()
    }

    private fun setupBackHandler() {
        onBackPressedDispatcher.addCallback(this) {
            confirmExit()
        }
    }

    private fun confirmExit() {
        if (binding.photoView.isModified() && hasChanges()) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    private fun loadOperationLevels(position: Int) {
        val operation = AppCore.getOperationsManager().getOperation(position)
        // Only operations of type 36 are copied, and they are copied in place, so the levels array
        // stays the same instance.
        if (operation != null && operation.type() == 36) {
            val opArray = operation.cookie() as FloatArray
            opArray.copyInto(levels)
        }
    }

    private fun resetLevels() {
        defaultLevels.forEachIndexed { i, l -> levels[i] = l }
        binding.levelsInputView.setLevels(levels[0], levels[1], levels[2])
        binding.levelsInputView.invalidate()
        binding.levelsOutputView.setLevels(levels[3], levels[4])
        binding.levelsOutputView.invalidate()

        updateApplyButton()
    }

    private fun updateApplyButton() {
        // Returning to defaults restores the original image and clears the modified flag, so
        // leaving then neither saves nor prompts.
        if (levels.contentEquals(defaultLevels)) {
            binding.photoView.resetToOriginal()
            binding.photoView.setModified(false)
            binding.photoView.invalidate()
            applyButton?.isEnabled = false
        } else {
            applyButton?.isEnabled = true
        }
    }

    /**
     * Toggles the histogram, and then syncs the selection button's selected state to its
     * visibility.
     */
    private fun undoLast() {
        binding.histogramView.toggleVisibility()
        updateUndoState()
    }

    private fun updateUndoState() {
        binding.bottomBar.findViewById<ImageView>(R.id.selection_button)?.isSelected = binding.histogramView.isVisible()
    }

    private fun exitOrSave() {
        if (binding.photoView.isModified() && hasChanges()) {
            saveLevels()
        } else {
            finish()
        }
    }

    private fun setupBottomBar() {
        val bar = binding.bottomBar
        bar.removeAllViews()

        // The reset button's view is the one stored as applyButton, so it is what
        // updateApplyButton enables or disables.
        applyButton = bar.addResetButton { resetLevels() }
        bar.addSelectionButton { undoLast() }
        bar.addEmptyLayout()
        bar.addApplyButton { exitOrSave() }

        updateUndoState()
    }

    /**
     * Null results and results arriving after finish are dropped. postInvalidate is used because
     * it is valid from any thread. Any exception is swallowed, leaving the previous frame shown.
     */
    private fun applyPixels(pixels: IntArray?) {
        if (pixels == null) return
        if (isFinishing) return
        try {
            val bmp = binding.photoView.safeBitmap
            if (bmp != null) {
                bmp.setPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
            }
            binding.histogramView.setPixels(pixels)
            binding.photoView.setModified(true)
            binding.photoView.postInvalidate()
        } catch (_: Exception) {
            // ignore
        }
    }

    private fun saveOperation(op: Operation, bmp: Bitmap) {
        // A position of -1 means the operation is new throughout this class.
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(op, bmp)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, op, bmp)
        }
    }

    /**
     * Positive saves the current levels; negative finishes without saving.
     */
    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.save)
            .setMessageId(R.string.discard_message)
            .setPositiveTextId(R.string.ok)
            .setNegativeTextId(R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    saveLevels()
                }
            })
            .show(this)
    }
}
