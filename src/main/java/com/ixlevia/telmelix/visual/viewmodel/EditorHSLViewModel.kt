/*
 * Runs the colour-adjustment editing screen: screen state and editor mode are LiveData backed by
 * the SavedStateHandle, and a stored operation's values and mask settings can be loaded back. The
 * values and masks live in two companion view models, optionsViewModel and maskSettingsViewModel.
 * restoreOperation, undo and reset record a baseline of opacity and undo history, and hasChanges
 * compares the current settings against it. save either reports that there is nothing to save, or
 * renders the masked algorithm off the main thread and stores the bitmap as a new operation or as
 * a replacement for an existing one.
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
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.MCBrushStore
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

class EditorHSLViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    /**
     * Baseline undo history, empty until a restore; hasChanges compares the mask's current history
     * against it.
     */
    private var initialUndoHistory: Vector<ColorSplashPath> by SerializableValueDelegate(
        savedState, Vector<ColorSplashPath>().let { emptyHistory -> { emptyHistory } }, null
    )
    /**
     * -1 means the edit is not stored yet, so saveEditedBitmap appends a new operation instead of
     * replacing the one at this index.
     */
    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    /**
     * Both must be assigned before restoreOperation, undo, reset, save or the first read of
     * hasChangesLiveData, since all of them dereference these.
     */
    lateinit var optionsViewModel: OptionsHSLViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    private val _stateStream: MutableLiveData<EditorHSLState> by SavedStateLiveDataDelegate<EditorHSLState>(savedState, EditorHSLState.IDLE, null)
    var state: EditorHSLState by MutableLiveDataDelegate(_stateStream, true)

    // the default is read once, when the view model is created
    private val brushPosition: Int by SerializableValueDelegate(
        savedState, MCBrushStore.getInstance().insertIndex.let { defaultPosition -> { defaultPosition } }, null
    )
    private var selectionType: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val _editorModeStream: MutableLiveData<EditorMode> by SavedStateLiveDataDelegate(savedState, EditorMode.HSL, null)
    var editorMode: EditorMode by MutableLiveDataDelegate(_editorModeStream, true)

    /**
     * Set by undo and never cleared here, so after any undo hasChanges stays true.
     */
    private var historyChanged = false
    /**
     * Mask opacity at the last restore or reset, which hasChanges uses as its reference.
     */
    private var savedOpacity = 0f

    val editorModeLiveData: LiveData<EditorMode>
        get() = _editorModeStream

    val stateLiveData: LiveData<EditorHSLState>
        get() = _stateStream

    var maskCookie: MaskAlgorithmCookie? = null
        private set

    /**
     * Built on first read, so optionsViewModel must be set by then; it maps each values update to
     * whether it differs from the defaults, and distinctUntilChanged passes on only changes to
     * that answer.
     */
    private val hasChangesLazy = lazyUnsynchronized {
        MediatorLiveData<Boolean>().apply {
            addSource(optionsViewModel.valuesStream) {
                value = !it.contentEquals(OptionsHSLViewModel.defaultValues)
            }
        }.distinctUntilChanged()
    }

    val hasChangesLiveData: LiveData<Boolean>
        get() = hasChangesLazy.value

    private val photoSessionLazy = lazyUnsynchronized {
        photoRepository.getEditableImage()
    }
    private val photoBitmapLazy = lazyUnsynchronized {
        photoRepository.getBitmap()
    }

    val photoSession: EditableImage
        get() = photoSessionLazy.value

    fun restoreOperation(position: Int) {
        operationPosition = position
        restoreFromOperation(operationRepository.getOperation(operationPosition))
    }

    /**
     * A null operation means a fresh edit, so defaults are applied and the mask state is left
     * untouched.
     */
    private fun restoreFromOperation(operation: Operation?) {
        if (operation != null) {
            maskCookie = operation.cookie() as MaskAlgorithmCookie

            if (maskCookie != null) {
                optionsViewModel.setValues(maskCookie!!.attrs as IntArray)
                maskSettingsViewModel.apply {
                    setMaskState(
                        maskCookie!!.maskId,
                        maskCookie!!.isFlipH,
                        maskCookie!!.isFlipV,
                        maskCookie!!.isMaskInverted,
                        maskCookie!!.undoHistory
                    )
                    // maps the cookie's 0..255 opacity to the settings scale
                    setOpacity(maskCookie!!.maskOpacity / 255f * 100 - 50)
                    // Reading opacity back right after setting it keeps the baseline on the
                    // settings scale, e.g. a cookie opacity of 255 gives 255/255*100-50 = 50, and
                    // 0 gives -50.
                    savedOpacity = opacity
                }
                setUndoHistory(maskCookie!!.undoHistory)
            }
        }
        else {
            // Zeroed values and opacity 50 match what a stored opacity of 255 would produce under
            // the mapping above.
            optionsViewModel.setValues(IntArray(21).apply { fill(0) })
            maskSettingsViewModel.setOpacity(50f)
            savedOpacity = maskSettingsViewModel.opacity
        }
    }

    private fun saveEditedBitmap(newImagePixels: IntArray, width: Int, height: Int, cookie: MaskAlgorithmCookie) {
        val newBitmap = Bitmap.createBitmap(newImagePixels, width, height, Bitmap.Config.ARGB_8888)
        val manager = PhotoHolderManager.getInstance()
        val holder = manager.obtainSession(false)
        // The colour stats are taken from the holder's bitmap before setBitmap2 replaces it, so
        // they describe the image as it was before this edit.
        cookie.setColorsStat(holder.bitmap)
        holder.setBitmap2(newBitmap, null)
        // 133 is the operation type stored for this editor
        if (operationPosition == -1) {
            operationRepository.addOperation(133, cookie, newBitmap, maskSettingsViewModel.maskSettings)
        }
        else {
            operationRepository.replaceOperation(operationPosition, 133, cookie, newBitmap, maskSettingsViewModel.maskSettings)
        }
    }

    private fun setUndoHistory(undoHistory: Vector<ColorSplashPath>) {
        initialUndoHistory = undoHistory
    }

    /**
     * Restores the controls from the last step of the preset being edited, then clears the preset.
     */
    fun undo() {
        historyChanged = true
        val operations = AppCore.getOperationsManager().getOperations()
        restoreFromOperation(operations[operations.size - 1])
        AppCore.getOperationsManager().clear()
    }

    /**
     * Any one condition is enough. Vector equality compares the paths element by element, so an
     * equal but separately built history does not count as a change.
     */
    fun hasChanges(undoHistory: Vector<ColorSplashPath>): Boolean {
        return optionsViewModel.hasChanges() ||
                maskSettingsViewModel.hasChanges() ||
                maskSettingsViewModel.opacity != savedOpacity ||
                undoHistory != initialUndoHistory ||
                historyChanged
    }

    fun openEditMode() {
        editorMode = EditorMode.EDIT
    }

    fun openMaskMode() {
        editorMode = EditorMode.MASK
    }

    fun openTextMaskMode() {
        editorMode = EditorMode.TEXT_MASK
    }

    /**
     * Moves the opacity baseline along with the value, so a reset alone does not register as an
     * opacity change in hasChanges.
     */
    fun reset() {
        optionsViewModel.reset()
        maskSettingsViewModel.setOpacity(50f)
        savedOpacity = maskSettingsViewModel.opacity
    }

    fun save(cookie: MaskAlgorithmCookie) {
        // The cookie's undo history is what gets compared with the baseline, so the caller must
        // pass the mask's current history in it.
        if (!hasChanges(cookie.undoHistory)) {
            state = EditorHSLState.FINISH_NOTHING_TO_SAVE
            return
        }
        state = EditorHSLState.WORKING
        // Pixel reading and rendering run on the IO dispatcher, and state stays WORKING until the
        // listener reports the result.
        viewModelScope.launch(Dispatchers.IO) {
            val pixels = photoSession.pixelsArray
            AlgorithmFactory().createAlgorithm(
                pixels,
                photoSession.bitmap.width,
                photoSession.bitmap.height,
                cookie,
                object : NoOpAlgorithmListener() {
                    // Saving and the final state both happen inside this callback, so
                    // FINISH_CHANGE_SAVED is set only after the bitmap and operation are stored.
                    override fun onPixelsReady(newImagePixels: IntArray?, width: Int, height: Int) {
                        saveEditedBitmap(newImagePixels!!, width, height, cookie)
                        state = EditorHSLState.FINISH_CHANGE_SAVED
                    }
                }).run {
                    // The algorithm built by the factory is passed in as this to
                    // MaskedImageAlgorithm, together with the same cookie, and its run starts the
                    // work.
                    MaskedImageAlgorithm(this, cookie).run()
                }
        }
    }

}
