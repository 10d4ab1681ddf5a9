/*
 * Shared base for editor screens tied to one operation type. The selected operation position and
 * the editor save state are kept in the SavedStateHandle, so they survive recreation. The photo
 * and bitmap are read from the photo repository on first use, and subclasses react to selection
 * through onOperationSelected.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import java.io.Serializable

abstract class BaseEditorViewModel(
    savedState: SavedStateHandle,
    val operationType: Int,
) : ViewModel() {

    /**
     * -1 is the value used when nothing has been saved yet.
     */
    var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)

    val editorStateStream: MutableLiveData<BaseEditorState> by SavedStateLiveDataDelegate<BaseEditorState>(
        savedState,
        BaseEditorState.Idle,
        null
    )

    private val photoRepository = PhotoRepository()
    val operationRepository = OperationRepository()

    val photo by lazyUnsynchronized { loadPhotoData() }
    val bitmap by lazyUnsynchronized { loadBitmap() }

    /**
     * The position is stored first, and the found operation is passed on only if its type matches.
     * An operation of another type and no operation at all both reach the subclass as null.
     */
    fun onOperationPositionChanged(position: Int) {
        operationPosition = position
        val operation = operationRepository.getOperation(operationPosition)
        if (operation?.type() == operationType) onOperationSelected(operation) else onOperationSelected(null)
    }

    abstract fun onOperationSelected(operation: Operation?)

    private fun loadPhotoData(): EditableImage = photoRepository.getEditableImage()

    private fun loadBitmap(): Bitmap = photoRepository.getBitmap()

    /**
     * These states are Serializable because editorStateStream keeps its value in the saved state.
     */
    sealed class BaseEditorState : Serializable {
        object Idle : BaseEditorState()
        object SaveInProgress : BaseEditorState()
        object SuccessSaved : BaseEditorState()
        data class Error(val error: Throwable) : BaseEditorState()
    }
}
