/*
 * Drives a hue, saturation and value style adjustment editor with a mask. Three channel streams
 * from optionsViewModel are merged into one FloatArray LiveData, and a changed flag is derived
 * from that array. applyOperation loads the values and mask settings of a stored operation and
 * records a baseline that hasChanges compares against. save runs the masked image algorithm on
 * Dispatchers.Default and stores the resulting bitmap as a new or replaced operation.
 * optionsViewModel and maskSettingsViewModel must be assigned before any LiveData getter, restore,
 * undo, reset or save is called.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.algorithm.AlgorithmFactory
import com.ixlevia.telmelix.algorithm.MaskedImageAlgorithm
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

class EditorHSTViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val photoRepository = PhotoRepository()

    private val operationRepository = OperationRepository()

    /**
     * Null until applyOperation casts and stores the cookie of the restored operation.
     */
    private var maskCookie: MaskAlgorithmCookie? = null

    /**
     * Undo history of the last applied cookie, starting as an empty vector; hasChanges compares
     * the caller's current history with it.
     */
    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableValueDelegate(
        savedState,
        { Vector<ColorSplashPath>() },
        null,
    )

    // Operation type used when the result is stored
    var currentPosition = 41
    lateinit var optionsViewModel: ColorAdjustViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    /**
     * These are built on first read, so the mediators can only be created once optionsViewModel
     * has been assigned.
     */
    private val temperatureLazy = lazyUnsynchronized { createTemperatureLiveData() }
    private val changedLazy = lazyUnsynchronized { createChangedLiveData() }
    private val photoDataLazy = lazyUnsynchronized { photoRepository.getEditableImage() }
    private val bitmapLazy = lazyUnsynchronized { photoRepository.getBitmap() }

    val photoSession: EditableImage by photoDataLazy

    private val _stateStream: MutableLiveData<EditorHSTState> by SavedStateLiveDataDelegate(
        savedState,
        EditorHSTState.IDLE,
        null,
    )
    var state: EditorHSTState by MutableLiveDataDelegate(_stateStream, true)

    /**
     * The default brush id is read once when the view model is built; the lambda only hands that
     * captured value to the delegate.
     */
    private val brushPosition: Int by SerializableValueDelegate(
        savedState, MCBrushStore.getInstance().getDefaultBrushId().let { defaultBrush -> { defaultBrush } }, null
    )

    private var selectionType: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val _editorModeStream: MutableLiveData<EditorTemperatureMode> by SavedStateLiveDataDelegate(
        savedState,
        EditorTemperatureMode.HST,
        null,
    )
    var editorMode: EditorTemperatureMode by MutableLiveDataDelegate(_editorModeStream, true)

    private var initialOpacity = 0f

    /**
     * With -1, saveBitmap adds a new operation; any other value makes it replace the operation at
     * that position.
     */
    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    /**
     * Set by undo so that hasChanges reports true even when every value matches its baseline.
     */
    private var forceSave = false

    fun observeState(): LiveData<EditorHSTState> = _stateStream

    fun getTemperatureLiveData(): LiveData<FloatArray> = temperatureLazy.value

    fun getChangedLiveData(): LiveData<Boolean> = changedLazy.value

    fun getEditorModeLiveData(): LiveData<EditorTemperatureMode> = _editorModeStream

    fun getMaskCookieValue() = maskCookie

    private fun createTemperatureLiveData(): LiveData<FloatArray> {
        val mediatorLiveData = MediatorLiveData<FloatArray>()
        // A clone is used because updateChannel writes into the current array, which would
        // otherwise alter the shared defaults.
        mediatorLiveData.value = defaults.clone()
        mediatorLiveData.addSource(optionsViewModel.temperatureStream) { temperature ->
            updateChannel(mediatorLiveData, 0, temperature)
        }
        mediatorLiveData.addSource(optionsViewModel.hueStream) { hue ->
            updateChannel(mediatorLiveData, 1, hue)
        }
        mediatorLiveData.addSource(optionsViewModel.saturationStream) { saturation ->
            updateChannel(mediatorLiveData, 2, saturation)
        }
        // FloatArray equality is by reference, so this only drops a value that is the same array
        // instance as the previous one.
        return mediatorLiveData.distinctUntilChanged()
    }

    /**
     * Writes into the current array and then emits a fresh clone, and only when the value differs.
     * For example, with [0, 0, 0] and a hue of 12 at index 1, the result is [0, 12, 0]. If the
     * mediator has no value yet, the update is dropped.
     */
    private fun updateChannel(target: MediatorLiveData<FloatArray>, index: Int, newValue: Float) {
        val copy = target.value ?: return
        if (copy[index] != newValue) {
            copy[index] = newValue
            target.value = copy.clone()
        }
    }

    private fun createChangedLiveData(): LiveData<Boolean> {
        val resultLiveData = MediatorLiveData<Boolean>()
        // contentEquals compares element by element, so the flag is true as soon as any channel is
        // nonzero.
        resultLiveData.addSource(getTemperatureLiveData()) { temperature ->
            resultLiveData.value = !temperature.contentEquals(defaults)
        }
        return resultLiveData.distinctUntilChanged()
    }

    private fun saveBitmap(pixels: IntArray, w: Int, h: Int, cookie: MaskAlgorithmCookie) {
        val bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        val holder = PhotoHolderManager.getInstance().obtainSession(false)
        // The colour stats come from the session's current bitmap, which setBitmap2 replaces on
        // the next line.
        cookie.setColorsStat(holder.bitmap)

        holder.setBitmap2(bitmap, null)

        if (operationPosition == -1) {
            operationRepository.addOperation(currentPosition, cookie, bitmap, maskSettingsViewModel.maskSettings, false)
        } else {
            operationRepository.replaceOperation(
                operationPosition,
                currentPosition,
                cookie,
                bitmap,
                maskSettingsViewModel.maskSettings,
                false,
            )
        }
    }

    fun restoreOperation(position: Int) {
        operationPosition = position
        val operation = operationRepository.getOperation(operationPosition)
        applyOperation(operation)
    }

    fun undo() {
        forceSave = true
        val operations = AppCore.getOperationsManager().operations
        // Reads the preset's last step before the preset is cleared below. With an empty list the
        // index is -1 and this throws.
        val operation = operations[operations.size - 1]
        applyOperation(operation)
        AppCore.getOperationsManager().clear()
    }

    /**
     * The cast throws if the operation holds a cookie of a different type. A null operation resets
     * the editor to neutral values.
     */
    private fun applyOperation(operation: Operation?) {
        if (operation != null) {
            maskCookie = operation.cookie() as MaskAlgorithmCookie
            // Restore the adjustment values stored for the operation type
            when (operation.type()) {
                // Hue only: the first entry of attrs is used.
                5 -> {
                    maskCookie?.let {
                        val hue = it.attrs as FloatArray
                        optionsViewModel.setTargetHsv(hue[0], 0f, 0f)
                    }
                }

                6 -> {
                    maskCookie?.let {
                        val saturation = it.attrs as FloatArray
                        // A three-entry array stores saturation at index 1; any other array stores
                        // it at index 0.
                        optionsViewModel.setTargetHsv(0f, if (saturation.size == 3) saturation[1] else saturation[0], 0f)
                    }
                }

                17 -> {
                    maskCookie?.let {
                        val value = it.attrs as FloatArray
                        // A three-entry array stores value at index 2; any other array stores it
                        // at index 0.
                        optionsViewModel.setTargetHsv(0f, 0f, if (value.size == 3) value[2] else value[0])
                    }
                }

                // The whole attrs array is passed through for this combined type, which matches
                // currentPosition.
                41 -> {
                    maskCookie?.let {
                        val attrs = it.attrs as FloatArray
                        optionsViewModel.setTargetHsvArray(attrs)
                    }
                }
            }
            maskCookie?.let {
                maskSettingsViewModel.setMaskState(
                    it.maskId,
                    it.isFlipH,
                    it.isFlipV,
                    it.isMaskInverted,
                    it.undoHistory,
                )
                // This maps the stored 0 to 255 opacity onto a -50 to 50 scale: 255 becomes
                // 255/255*100-50 = 50, and 0 becomes -50.
                maskSettingsViewModel.setOpacity(it.maskOpacity / 255f * 100 - 50)
                // Snapshot taken after setOpacity, so the baseline is the value as the settings
                // view model holds it.
                initialOpacity = maskSettingsViewModel.opacity
                initialUndoHistory = it.undoHistory
            }
        } else {
            optionsViewModel.setTargetHsv(0f, 0f, 0f)
            // An opacity of 50 on this scale corresponds to a stored opacity of 255.
            maskSettingsViewModel.setOpacity(50f)
            initialOpacity = maskSettingsViewModel.opacity
        }
    }

    fun hasChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        // The Vector comparison uses equals, element by element, against the snapshot from
        // applyOperation.
        return optionsViewModel.hasChanges() || maskSettingsViewModel.hasChanges() ||
            maskSettingsViewModel.opacity != initialOpacity ||
            undoHistory != initialUndoHistory || forceSave
    }

    fun setEditMode() {
        editorMode = EditorTemperatureMode.EDIT
    }

    fun setMaskMode() {
        editorMode = EditorTemperatureMode.MASK
    }

    fun setTextMaskMode() {
        editorMode = EditorTemperatureMode.TEXT_MASK
    }

    fun reset() {
        // Resets only the opacity baseline; initialUndoHistory keeps the value from the last
        // applyOperation.
        optionsViewModel.applyValues()

        maskSettingsViewModel.setOpacity(50f)
        initialOpacity = maskSettingsViewModel.opacity
    }

    fun save(cookie: MaskAlgorithmCookie) {
        // With no edits, the editor finishes without running the algorithm or touching the
        // repository.
        if (!hasChanges(cookie.undoHistory)) {
            state = EditorHSTState.FINISH_NOTHING_TO_SAVE
            return
        }

        state = EditorHSTState.WORKING
        // The algorithm and saveBitmap run off the main thread, so the state changes below are
        // made from that background coroutine.
        viewModelScope.launch(Dispatchers.Default) {
            val imageProcessingTask = AlgorithmFactory().createAlgorithm(
                photoSession.pixelsArray,
                photoSession.bitmap.width,
                photoSession.bitmap.height,
                cookie,
                object : NoOpAlgorithmListener() {
                    override fun onPixelsReady(pixels: IntArray?, w: Int, h: Int) {
                        // Throws if the algorithm reports null pixels. On success, the state
                        // becomes FINISH_CHANGE_SAVED only after the operation is stored.
                        saveBitmap(pixels!!, w, h, cookie)
                        state = EditorHSTState.FINISH_CHANGE_SAVED
                    }
                },
            )
            (MaskedImageAlgorithm(imageProcessingTask, cookie)).run()
        }
    }

    companion object {
        /**
         * Shared zero baseline for all instances. getDefaultTemperatures returns this same array,
         * which createChangedLiveData compares against, so callers must not write into it.
         */
        private val defaults = floatArrayOf(0f, 0f, 0f)

        fun getDefaultTemperatures() = defaults
    }
}
