package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.algorithm.AlgorithmFactory
import com.ixlevia.telmelix.algorithm.MaskedImageAlgorithm
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

/**
 * The sharpen (unsharp mask, operation 101) editor: its radius, amount and threshold live in
 * [optionsViewModel], the mask in [maskSettingsViewModel]; both are handed in by
 * EditorSharpenViewModelFactory. Saving runs the masked algorithm off the main thread and stores
 * the result as a new operation, or over the one being re-edited.
 */
class EditorSharpenViewModel(savedState: SavedStateHandle) : ViewModel() {

    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableValueDelegate(
        savedState, Vector<ColorSplashPath>().let { history -> { history } }, null
    )
    private val stateStream: MutableLiveData<EditorSharpenState> by SavedStateLiveDataDelegate(savedState, EditorSharpenState.IDLE, null)
    private var state: EditorSharpenState by MutableLiveDataDelegate(stateStream, true)

    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val modeStream: MutableLiveData<EditorSharpenMode> by SavedStateLiveDataDelegate(savedState, EditorSharpenMode.SHARPEN, null)
    private var currentMode: EditorSharpenMode by MutableLiveDataDelegate(modeStream, true)

    lateinit var optionsViewModel: UnsharpMaskViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    /** The cookie of the operation being re-edited; null for a new one. */
    private var localCookie: MaskAlgorithmCookie? = null

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()
    private val editor: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    fun cookie(): MaskAlgorithmCookie? = localCookie

    fun modeLive(): LiveData<EditorSharpenMode> = modeStream

    fun stateLive(): LiveData<EditorSharpenState> = stateStream

    fun setMode(mode: EditorSharpenMode) {
        currentMode = mode
    }

    fun switchToEdit() {
        currentMode = EditorSharpenMode.EDIT
    }

    fun switchToMask() {
        currentMode = EditorSharpenMode.MASK
    }

    fun switchToTextMask() {
        currentMode = EditorSharpenMode.TEXT_MASK
    }

    /** Back to the default sharpen values and the default mask. */
    fun reset() {
        optionsViewModel.resetToDefaults()
        maskSettingsViewModel.reset()
    }

    /**
     * True when the values, the mask or its strokes differ from what the editor started with.
     * Vector equality compares element by element, so an identical history counts as unchanged.
     */
    fun hasChanges(cookie: MaskAlgorithmCookie): Boolean {
        return optionsViewModel.hasChanges() || maskSettingsViewModel.hasChanges() ||
            cookie.undoHistory != initialUndoHistory
    }

    fun loadOperation(selectedPosition: Int) {
        operationPosition = selectedPosition
        if (operationPosition == -1) return
        val operation = operationRepository.getOperation(operationPosition)
        // Only a sharpen operation is restored; anything else leaves the defaults.
        if (operation != null && operation.type() == 101) {
            val mac = operation.cookie() as MaskAlgorithmCookie
            localCookie = mac
            val attrs = mac.attrs as FloatArray
            optionsViewModel.setPendingValues(attrs[0], attrs[1], attrs[2])
            if (mac.maskId != -1) {
                maskSettingsViewModel.setMaskState(mac.maskId, mac.isFlipH, mac.isFlipV, mac.isMaskInverted, mac.undoHistory)
            }
            initialUndoHistory = mac.undoHistory
        }
    }

    fun saveMask(cookie: MaskAlgorithmCookie) {
        // With nothing changed, the editor finishes without running the algorithm.
        if (!hasChanges(cookie)) {
            state = EditorSharpenState.FINISH_NOTHING_TO_SAVE
            return
        }
        state = EditorSharpenState.WORKING
        viewModelScope.launch(Dispatchers.Default) {
            val algorithm = AlgorithmFactory().createAlgorithm(
                editor.pixelsArray, editor.bitmap.width, editor.bitmap.height,
                cookie, object : NoOpAlgorithmListener() {
                    override fun onPixelsReady(pixels: IntArray?, w: Int, h: Int) {
                        applySharpen(pixels!!, w, h, cookie)
                        state = EditorSharpenState.FINISH_CHANGE_SAVED
                    }
                }
            )
            MaskedImageAlgorithm(algorithm, cookie).run()
        }
    }

    private fun applySharpen(pixels: IntArray, w: Int, h: Int, cookie: MaskAlgorithmCookie) {
        editor.setPixels2(pixels, w, h)
        val result: Bitmap = editor.bitmap
        // -1 appends a new operation; any other position overwrites the one being re-edited.
        if (operationPosition == -1) {
            operationRepository.addOperation(101, cookie, result, maskSettingsViewModel.maskSettings)
        } else {
            operationRepository.replaceOperation(operationPosition, 101, cookie, result, maskSettingsViewModel.maskSettings)
        }
    }
}
