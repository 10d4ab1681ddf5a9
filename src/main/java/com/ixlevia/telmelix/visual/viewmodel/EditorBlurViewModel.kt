/*
 * Backs a blur editing screen whose state lives in a SavedStateHandle. loadOperation fills the
 * blur and mask view models from an existing operation of type 103, or starts fresh when the
 * position is -1. save compares the current settings and undo history with that loaded baseline.
 * When they differ, it runs the masked algorithm on a background dispatcher, writes the result
 * into the editable image and adds or replaces the operation. optionsViewModel and
 * maskSettingsViewModel must be assigned before hasChanges or any method here is used.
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
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

class EditorBlurViewModel(savedState: SavedStateHandle) : ViewModel() {
    // Default values are evaluated once, at construction time
    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableValueDelegate(
        savedState, Vector<ColorSplashPath>().let { history -> { history } }, null
    )
    val stateStream: MutableLiveData<EditorBlurState> by SavedStateLiveDataDelegate(savedState, EditorBlurState.IDLE, null)
    var state: EditorBlurState by MutableLiveDataDelegate(stateStream, true)

    /**
     * -1 means a new operation, so applyBlur adds one; any other value is the index applyBlur
     * replaces.
     */
    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)
    private val brushPosition: Int by SerializableValueDelegate(
        savedState, MCBrushStore.getInstance().insertIndex.let { index -> { index } }, null
    )
    private var selectionType: Int by SerializableValueDelegate(savedState, { -1 }, null)

    val editorModeStream: MutableLiveData<EditorBlurMode> by SavedStateLiveDataDelegate(savedState, EditorBlurMode.BLUR, null)
    var editorMode: EditorBlurMode by MutableLiveDataDelegate(editorModeStream, true)

    /**
     * lateinit: reading it before assignment throws UninitializedPropertyAccessException,
     * including through hasChanges, save and loadOperation.
     */
    lateinit var optionsViewModel: BlurViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel
    /**
     * Set only by loadOperation, and only when the stored operation has type 103.
     */
    var localCookie: MaskAlgorithmCookie? = null
        private set

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()
    private val editor: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }
    private val previewBitmap: Bitmap by lazyUnsynchronized { photoRepository.getBitmap() }

    /**
     * Built on first read, which needs optionsViewModel already set; emits true while the blur
     * differs from defaultBlur, and repeated values are dropped.
     */
    val hasChanges: LiveData<Boolean> by lazyUnsynchronized {
        MediatorLiveData<Boolean>().apply {
            addSource(optionsViewModel.blurStream) {
                postValue(it != optionsViewModel.defaultBlur)
            }
        }.distinctUntilChanged()
    }

    /**
     * Called from the algorithm callback on the background coroutine; the pixels go into the
     * editor first so the recorded bitmap holds the blurred result.
     */
    private fun applyBlur(pixels: IntArray, w: Int, h: Int, algorithmCookie: MaskAlgorithmCookie) {
        editor.setPixels2(pixels, w, h)
        val origBitmap = editor.bitmap
        if (operationPosition == -1) {
            operationRepository.addOperation(103, algorithmCookie, origBitmap, maskSettingsViewModel.maskSettings)
        } else {
            operationRepository.replaceOperation(operationPosition, 103, algorithmCookie, origBitmap, maskSettingsViewModel.maskSettings)
        }
    }

    /**
     * The undo history is compared with the baseline by Vector equality, element by element; the
     * baseline starts empty, so a new operation with no strokes and untouched options counts as
     * unchanged.
     */
    fun hasUnsavedChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        return optionsViewModel.isChanged() || maskSettingsViewModel.hasChanges() || undoHistory != initialUndoHistory
    }

    fun switchToEdit() {
        editorMode = EditorBlurMode.EDIT
    }

    fun switchToMask() {
        editorMode = EditorBlurMode.MASK
    }

    fun switchToTextMask() {
        editorMode = EditorBlurMode.TEXT_MASK
    }

    fun resetOptions() {
        optionsViewModel.resetBlur()
        // Resets the mask to id 1.
        maskSettingsViewModel.setMaskId(1)
    }

    /**
     * With nothing changed, state finishes at once; otherwise it stays WORKING until the listener
     * reports pixels.
     */
    fun save(cookie: MaskAlgorithmCookie) {
        val undoHistory = cookie.undoHistory
        if (!hasUnsavedChanges(undoHistory)) {
            state = EditorBlurState.FINISH_NOTHING_TO_SAVE
        } else {
            state = EditorBlurState.WORKING
            viewModelScope.launch(Dispatchers.Default) {
                // Uses the editor's current pixels and bitmap size as input.
                val algorithm = AlgorithmFactory().createAlgorithm(
                    editor.pixelsArray, editor.bitmap.width, editor.bitmap.height,
                    cookie, object : NoOpAlgorithmListener() {
                        override fun onPixelsReady(pixels: IntArray?, w: Int, h: Int) {
                            applyBlur(pixels!!, w, h, cookie)
                            // The only place state reaches FINISH_CHANGE_SAVED.
                            state = EditorBlurState.FINISH_CHANGE_SAVED
                        }
                    }
                )
                MaskedImageAlgorithm(algorithm, cookie).run()
            }
        }
    }

    fun loadOperation(selectedPosition: Int) {
        // Stored before the lookup, so a later save replaces this index even if nothing was
        // loaded.
        operationPosition = selectedPosition
        if (operationPosition == -1) {
            optionsViewModel.setCurrentBlur()
        } else {
            val operation = operationRepository.getOperation(operationPosition)
            // Other operation types leave the options and baseline untouched.
            if (operation != null && operation.type() == 103) {
                localCookie = operation.cookie() as MaskAlgorithmCookie
                localCookie?.let { mac ->
                    val attrs = mac.attrs as FloatArray
                    // The first attrs entry is the blur value.
                    optionsViewModel.setCurrentBlur(attrs[0])

                    // A maskId of -1 skips restoring mask state and opacity.
                    if (mac.maskId != -1) {
                        maskSettingsViewModel.setMaskState(mac.maskId, mac.isFlipH, mac.isFlipV, mac.isMaskInverted, mac.undoHistory)
                        // Opacity derives from blur: blur 0.8 gives 0.8 * 100 - 50 = 30.
                        maskSettingsViewModel.setOpacity(optionsViewModel.blur * 100 - 50)
                    }
                    // Makes the loaded strokes the baseline, so save treats them as unchanged.
                    initialUndoHistory = mac.undoHistory
                }
            }
        }
    }

    companion object
}
