package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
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
 * The radial blur (operation 126) editor: the blur centre and angle live in [optionsHolder], the
 * mask in [maskSettingsViewModel]; both are handed in by EditorRadialBlurViewModelFactory. The
 * view renders the blur; saving stores its result bitmap as a new operation, or over the one
 * being re-edited.
 */
class EditorRadialBlurViewModel(savedState: SavedStateHandle) : ViewModel() {

    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableValueDelegate(
        savedState, Vector<ColorSplashPath>().let { history -> { history } }, null
    )
    private val stateStream: MutableLiveData<EditorRadialBlurState> by SavedStateLiveDataDelegate(savedState, EditorRadialBlurState.IDLE, null)
    private var currentState: EditorRadialBlurState by MutableLiveDataDelegate(stateStream, true)

    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val modeStream: MutableLiveData<EditorRadialBlurMode> by SavedStateLiveDataDelegate(savedState, EditorRadialBlurMode.ANGLE, null)
    private var currentMode: EditorRadialBlurMode by MutableLiveDataDelegate(modeStream, true)

    lateinit var optionsHolder: RadialBlurViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    /** The cookie of the operation being re-edited; null for a new one. */
    var maskCookie: MaskAlgorithmCookie? = null
        private set

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()
    private val editor: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    val modeLiveData: LiveData<EditorRadialBlurMode> get() = modeStream

    val stateLiveData: LiveData<EditorRadialBlurState> get() = stateStream

    /** The mask controls only make sense while there is a blur angle to mask. */
    val controlsEnabledLiveData: LiveData<Boolean> by lazyUnsynchronized {
        optionsHolder.optionsStream.map { optionsHolder.hasBlurAngle() }.distinctUntilChanged()
    }

    fun setState(newState: EditorRadialBlurState) {
        currentState = newState
    }

    fun setMode(newMode: EditorRadialBlurMode) {
        currentMode = newMode
    }

    fun onMaskClick() {
        currentMode = EditorRadialBlurMode.MASK
    }

    fun onTextMaskClick() {
        currentMode = EditorRadialBlurMode.TEXT_MASK
    }

    fun onEditClick() {
        currentMode = EditorRadialBlurMode.EDIT
    }

    /** Back to the default centre and angle and the default mask. */
    fun resetOptions() {
        optionsHolder.resetOptions()
        maskSettingsViewModel.reset()
    }

    /**
     * True when the centre or angle was not applied yet, or the mask or its strokes differ from
     * what the editor started with.
     */
    fun hasChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        return optionsHolder.hasUnappliedChanges() || maskSettingsViewModel.hasChanges() ||
            undoHistory != initialUndoHistory
    }

    fun loadOperation(selectedPosition: Int) {
        operationPosition = selectedPosition
        val operation: Operation = operationRepository.getOperation(operationPosition) ?: return
        // Only a radial blur operation is restored; anything else leaves the defaults.
        if (operation.type() != Operation.OPERATION_RADIAL_BLUR) return
        val mac = operation.cookie() as MaskAlgorithmCookie
        maskCookie = mac
        val attrs = mac.attrs as FloatArray
        // The restored values are the applied ones, so reopening without edits is no change.
        optionsHolder.applyOptions(RadialBlurOptions(attrs[0], attrs[1], attrs[2]))
        initialUndoHistory = mac.undoHistory
    }

    fun save(result: Bitmap, cookie: MaskAlgorithmCookie) {
        // With nothing changed, the editor finishes without storing anything.
        if (!hasChanges(cookie.undoHistory)) {
            currentState = EditorRadialBlurState.FINISH_NOTHING_TO_SAVE
            return
        }
        currentState = EditorRadialBlurState.WORKING
        viewModelScope.launch(Dispatchers.Default) {
            editor.setBitmap2(result, null)
            // -1 appends a new operation; any other position overwrites the one being re-edited.
            if (operationPosition == -1) {
                operationRepository.addOperation(Operation.OPERATION_RADIAL_BLUR, cookie, result, maskSettingsViewModel.maskSettings)
            } else {
                operationRepository.replaceOperation(operationPosition, Operation.OPERATION_RADIAL_BLUR, cookie, result, maskSettingsViewModel.maskSettings)
            }
            currentState = EditorRadialBlurState.FINISH_CHANGE_SAVED
        }
    }
}
