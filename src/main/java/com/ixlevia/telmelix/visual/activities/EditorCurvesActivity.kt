/*
 * Lets the user adjust a tone curve over a photo and preview the result. Curve edits reported
 * through the CurvesComponent callbacks send the curve cookie (a FloatArray) to a
 * ProcessingThread. The pixels it computes are written into the photo bitmap and the histogram,
 * and the bottom-bar and channel buttons are refreshed from curvesView state. On confirm, the
 * cookie becomes a type-32 Operation, which is added to the operations manager or replaces the
 * entry at operationPosition (-1 meaning new). Channel, cookie and undo/redo histories go into
 * instance state and are restored only after the photo view is laid out.
 */
package com.ixlevia.telmelix.visual.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.awaitLaidOut
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import app.binding.CurvesEditorBinding as ActivityCurvesBinding
import com.ixlevia.telmelix.utils.BitmapUtils2
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TapToReviewHelp
import com.ixlevia.telmelix.utils.extensions.ViewBindingProperty
import com.ixlevia.telmelix.visual.components.CurvesComponent
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditorCurvesActivity : BaseActivity(), View.OnClickListener, CurvesComponent.CurvesEditListener {
    private val binding by ViewBindingProperty(this, ActivityCurvesBinding::inflate)
    /**
     * Created on the first curve change in computeCurves and stopped in onDestroy, so at most one
     * worker exists per activity instance.
     */
    private var curvesWorker: ProcessingThread<FloatArray>? = null

    /**
     * With operationPosition -1 nothing is stored to compare against, so any edit counts as a
     * change; otherwise the stored cookie is compared element by element with the current one.
     */
    private fun isCurveChanged(): Boolean {
        if (operationPosition == -1) return true
        val operation = AppCore.getOperationsManager().getOperation(operationPosition)
        return !(operation.cookie() as FloatArray).contentEquals(binding.curvesView.getCookie())
    }

    /**
     * Driven by onClick: the button highlight, histogram and curve all move to the chosen channel,
     * then delete availability is rechecked for that channel.
     */
    private fun selectChannel(channel: Int) {
        updateChannelButtons(channel)
        with(binding) {
            histogramView.setChannel(channel)
            curvesView.setChannel(channel)
        }
        updateUndoButton()
    }

    /**
     * Wired to the selection button: it flips histogram visibility and then mirrors that
     * visibility in the button's selected state.
     */
    private fun resetCurves() {
        binding.histogramView.toggleVisibility()
        updateSelectionButton()
    }

    /**
     * Returns false when no operation exists at the position or it is not type 32, which makes
     * onCreate fall back to a blank curve.
     */
    private fun applyOperation(position: Int): Boolean {
        val operation = AppCore.getOperationsManager().getOperation(position)
        if (operation == null || operation.type() != 32) {
            return false
        }
        // A stored curve always reopens on channel 1.
        binding.curvesView.setup(1, operation.cookie() as FloatArray, true)
        return true
    }

    /**
     * Wired to the reset button: it clears the curve and restores the photo's original pixels. It
     * then feeds the histogram that bitmap and refreshes every bottom-bar button so none reflects
     * the discarded edit.
     */
    private fun applyEdit() {
        with(binding) {
            curvesView.reset()
            photoView.isModified = false
            photoView.resetToOriginal()
            photoView.invalidate()
            photoView.safeBitmap?.let { histogramView.setBitmap(it) }
            updateSelectionButton()
            updateUndoButton()
            updateApplyButton()
            updateRedoButton()
            updateClearButton()
        }
    }

    /**
     * Runs off the main thread after showing progress. The bitmap saved already holds the
     * curve-adjusted pixels written by onPixelsComputed, so no recompute happens here. A save
     * event is logged only for a new operation.
     */
    private fun saveCurves() {
        showProgress()

        lifecycleScope.launch(Dispatchers.Default) {
            val operation = Operation(32, binding.curvesView.getCookie())

            val bitmap = binding.photoView.imageBitmap!!
            saveOperation(operation, bitmap)
            PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(bitmap, null)
            if (operationPosition == -1) logSaveEvent(Operation.name(2))
            dismissProgressDialog()
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun setClickListeners() {
        with(binding) {
            redoImage.setOnClickListener(this@EditorCurvesActivity)
            undoImage.setOnClickListener(this@EditorCurvesActivity)
            zoomImage.setOnClickListener(this@EditorCurvesActivity)
            sourceImage.setOnClickListener(this@EditorCurvesActivity)
        }
    }

    /**
     * The channel numbers match onClick: 1 general, 2 red, 3 green, 4 blue. Each selector is
     * selected only for its own number.
     */
    private fun updateChannelButtons(channel: Int) {
        with(binding) {
            redoImage.isSelected = channel == 2
            undoImage.isSelected = channel == 3
            zoomImage.isSelected = channel == 4
            sourceImage.isSelected = channel == 1
        }
    }

    /**
     * Drawing is disabled so touches go to the curve, not the photo, and the histogram starts from
     * the same bitmap the photo shows.
     */
    private fun setupPhoto() {
        binding.photoView.run {
            setDrawingEnabled(false)
            val bitmap = BitmapUtils2.copyBitmap(PhotoHolderManager.getInstance().session2.bitmap)
            applyBitmap(bitmap, true)
            binding.histogramView.setBitmap(bitmap)
        }
    }

    /**
     * Negative finishes without saving or setting a result; positive runs the same save as
     * confirmEdit.
     */
    private fun showDiscardDialog() {
        SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.exit_warning_title)
            .setMessageId(R.string.save_changes_question)
            .setPositiveTextId(R.string.save)
            .setNegativeTextId(com.ironsource.sdk.mediation.R.string.cancel)
            .build()
            .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                override fun onNegativeClick() {
                    finish()
                }

                override fun onPositiveClick() {
                    saveCurves()
                }
            })
            .show(this)
    }

    /**
     * Worker callback. Null results and results arriving while finishing are dropped. The array
     * fills the whole bitmap, so it must hold width × height values. isModified follows canUndo,
     * and postInvalidate is used because it works from any thread.
     */
    private fun onPixelsComputed(pixels: IntArray?) {
        if (pixels == null || isFinishing) return
        try {
            binding.photoView.safeBitmap?.let { it.setPixels(pixels, 0, it.width, 0, 0, it.width, it.height) }
            binding.histogramView.setPixels(pixels)
            binding.photoView.isModified = binding.curvesView.canUndo()
            binding.photoView.postInvalidate()
        } catch (e: Exception) {
        }
    }

    /**
     * Position -1 appends a new operation; any other position overwrites the existing one in
     * place.
     */
    private fun saveOperation(operation: Operation, bitmap: Bitmap) {
        if (operationPosition == -1) {
            AppCore.getOperationsManager().addOperation(operation, bitmap)
        } else {
            AppCore.getOperationsManager().replaceOperation(operationPosition, operation, bitmap)
        }
    }

    /**
     * The first call creates the worker and shows the tap-to-review help once per activity
     * instance. Every call then offers the latest cookie.
     */
    private fun computeCurves() {
        if (curvesWorker == null) {
            curvesWorker = ProcessingThread({ pixels: IntArray?, _: Int, _: Int -> onPixelsComputed(pixels) }, -18)
            TapToReviewHelp.showTapToReviewHelp(this)
        }
        curvesWorker!!.offerInput(binding.curvesView.getCookie())
    }

    /**
     * Reads the channel back from curvesView instead of taking a parameter, so buttons and
     * histogram follow channel changes made inside the curve view or by restore.
     */
    private fun syncActiveChannel() {
        with (binding) {
            val channel = curvesView.getActiveChannel()
            updateChannelButtons(channel)
            histogramView.setChannel(channel)
        }
    }

    override fun onCurvesTouched() {
        updateUndoButton()
    }

    /**
     * Buttons are updated before the recompute is queued, so the UI reflects the edit even while
     * pixels are still being computed.
     */
    override fun onCurvesChanged() {
        updateApplyButton()
        updateRedoButton()
        updateClearButton()
        updateUndoButton()
        syncActiveChannel()
        computeCurves()
    }

    override fun onPointRemoved() {
        updateUndoButton()
    }

    /**
     * The delete button, not the undo button, is enabled here, following canRemovePoint for the
     * active curve.
     */
    private fun updateUndoButton() {
        binding.bottomBar.findViewById<View>(R.id.bottom_bar_delete_button)?.isEnabled = binding.curvesView.canRemovePoint()
    }

    private fun updateSelectionButton() {
        binding.bottomBar.findViewById<View>(R.id.selection_button)?.isSelected = binding.histogramView.isVisible()
    }

    private fun updateRedoButton() {
        binding.bottomBar.findViewById<View>(R.id.bottom_bar_redo)?.isEnabled = binding.curvesView.canRedo()
    }

    private fun updateClearButton() {
        binding.bottomBar.findViewById<View>(R.id.reset_button)?.isEnabled = binding.curvesView.hasHistory()
    }

    private fun updateApplyButton() {
        // Apply is enabled only while the curve has undoable steps, the same test that sets
        // isModified.
        binding.bottomBar.findViewById<View>(R.id.bottom_bar_apply_button)?.isEnabled = binding.curvesView.canUndo()
    }

    /**
     * Clears and rebuilds the bar, so the order of the add calls is the order of the buttons. Each
     * empty layout gets a freshly generated id, and the closing updates set initial enabled
     * states.
     */
    private fun setupBottomBar() {
        with(binding.bottomBar) {
            removeAllViews()
            addResetButton { applyEdit() }
            addSelectionButton { resetCurves() }
            addEmptyLayout(View.generateViewId())
            addUndoButton { binding.curvesView.undo() }
            addRedoButton { binding.curvesView.redo() }
            addEmptyLayout(View.generateViewId())
            addDeleteButton { binding.curvesView.removePoint() }
            addApplyButton { confirmEdit() }
            updateSelectionButton()
            updateUndoButton()
            updateApplyButton()
            updateRedoButton()
            updateClearButton()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.blue_channel -> selectChannel(4)
            R.id.red_channel -> selectChannel(2)
            R.id.green_channel -> selectChannel(3)
            R.id.general_channel -> selectChannel(1)
        }
    }

    /**
     * Saves only when the photo is modified and the curve differs from the stored one; otherwise
     * it finishes without a result.
     */
    fun confirmEdit() {
        if (binding.photoView.isModified && isCurveChanged()) {
            saveCurves()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Uses the same test as confirmEdit, so leaving with unsaved curve changes prompts instead
        // of exiting.
        if (binding.photoView.isModified && isCurveChanged()) showDiscardDialog() else super.onBackPressed()
    }

    /**
     * The photo is set up before anything else because the histogram needs its bitmap. Curve setup
     * waits for the photo layout. A fresh start logs the open event and loads the stored or a
     * blank curve. A restore sets both histories before setup, then applies the saved channel and
     * cookie.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResourceUtils.applyScreenOrientation(this)

        with(binding.recyclerPanel) {
            setTitleText(toolbar, R.string.curves)
        }

        setupPhoto()
        setClickListeners()
        setupBottomBar()

        lifecycleScope.launch(Dispatchers.Main) {
            val photoView = binding.photoView
            photoView.awaitLaidOut()

            if (savedInstanceState == null) {
                logOpenEvent(Operation.name(2))
                if (!applyOperation(operationPosition)) {
                    binding.curvesView.setup(1, null, false)
                }
            } else {
                val channel = savedInstanceState.getInt(CURVES_CHANNEL)
                val cookie = savedInstanceState.getFloatArray(CURVES_COOKIE)
                with(binding.curvesView) {
                    setUndoHistory(savedInstanceState.getParcelableArrayList(CURVES_UNDO_HISTORY))
                    setRedoHistory(savedInstanceState.getParcelableArrayList(CURVES_REDO_HISTORY))
                    setup(channel, cookie, true)
                }
            }
            syncActiveChannel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the worker after super.onDestroy ends further pixel results; any that still
        // arrive are dropped by the isFinishing check.
        curvesWorker?.stop()
    }

    /**
     * Saves everything the restore branch of onCreate reads back, using the companion keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        binding.curvesView.run {
            outState.putInt(CURVES_CHANNEL, getActiveChannel())
            outState.putFloatArray(CURVES_COOKIE, getCookie())
            outState.putParcelableArrayList(CURVES_UNDO_HISTORY, getUndoHistory())
            outState.putSerializable(CURVES_REDO_HISTORY, getRedoHistory())
        }
    }

    companion object {
        private const val CURVES_CHANNEL = "CURVES_CHANNEL"
        private const val CURVES_COOKIE = "CURVES_COOKIE"
        private const val CURVES_UNDO_HISTORY = "CURVES_UNDO_HISTORY"
        private const val CURVES_REDO_HISTORY = "CURVES_REDO_HISTORY"
    }
}
