/*
 * Runs the operations held by the app's operations manager against the editable image and records
 * each applied step in the operation repository. applyOperations prepares the image, then suspends
 * until the processor's listener delivers the finished bitmap. The listener moves progressState
 * between IN_PROGRESS and IDLE, writes each step's pixels back into the image and adds the step to
 * operationList. On completion it restores the image backup and saves the list.
 * reloadOperationList refills operationList from the repository.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl
import com.ixlevia.telmelix.algorithm.OperationProcessor
import com.ixlevia.telmelix.data.CropCookies
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.utils.OperationsManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import java.io.Serializable
import java.util.Vector
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class OperationsViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val operationRepository = OperationRepository()
    private val photoRepository = PhotoRepository()

    private val photoEditorLazy = lazyUnsynchronized { photoRepository.getEditableImage() }

    private val _progressStateStream by SavedStateLiveDataDelegate(savedState, ProgressState.IDLE, null)
    /**
     * Only the listener sets this; outside code observes it through mutableProgressStateStream.
     */
    private var progressState: ProgressState by MutableLiveDataDelegate(_progressStateStream, true)

    // The default list is created once and handed out by the supplier
    var operationList: Vector<OperationsManager.Pair> by SerializableValueDelegate(
        savedState,
        Vector<OperationsManager.Pair>().let { initial -> { initial } },
        null
    )

    val mutableProgressStateStream: LiveData<ProgressState>
        get() = _progressStateStream

    fun getOperationRepository(): OperationRepository {
        return operationRepository
    }

    fun getPhotoEditor(): EditableImage {
        return photoEditorLazy.value
    }

    suspend fun applyOperations(): Bitmap {
        // Copies the manager's current operations into a new Vector before handing them to the
        // editor.
        val operations = Vector<Operation>()
        operations.addAll(AppCore.getOperationsManager().getOperations())

        val result = getPhotoEditor().bitmap

        getPhotoEditor().setOperations(operations)

        // This backup is restored in onResult once processing finishes.
        getPhotoEditor().saveBackup()
        getPhotoEditor().resetOrientation()

        // Width and height come from the bitmap fetched before setOperations and resetOrientation
        // were called.
        getPhotoEditor().setWidth(result.width)
        getPhotoEditor().setHeight(result.height)

        // The coroutine is resumed from onResult, reached directly or through onFinished, with the
        // resulting bitmap.
        return suspendCoroutine { cont ->
            OperationProcessor(AlgorithmFactoryImpl(false), createCallback(cont))
                .restartOperation(true)
        }
    }

    private fun createCallback(cont: Continuation<Bitmap>): OperationProcessor.ProcessingListener {
        return object : OperationProcessor.ProcessingListener() {
            override fun onStart() {
                progressState = ProgressState.IN_PROGRESS
            }

            override fun onProgress(argb: IntArray?, w: Int, h: Int, operation: Operation, type: Int) {
                // A null pixel array skips the step, so neither the image nor operationList
                // changes.
                if (argb != null) {
                    getPhotoEditor().writePixels(argb, w, h, false)

                    // Each step is stored with its type, cookie, the image's bitmap after the
                    // pixels were written, and its UUID; the cookie must be Serializable or the
                    // cast throws.
                    getOperationRepository().addOperation(
                        operationList, operation.type(), operation.cookie() as Serializable,
                        getPhotoEditor().bitmap,
                        operation.getUUID(),
                        shouldSaveOperation(operation)
                    )
                    // Assigns the same Vector back through the delegate setter, so any change
                    // addOperation made to it in place passes through that setter.
                    operationList = operationList
                }
            }

            override fun onFinished(argb: IntArray?, w: Int, h: Int) {
                // Wraps the final pixel array in a w by h ARGB_8888 bitmap and ends the run
                // through onResult.
                val bmp = Bitmap.createBitmap(argb!!, w, h, Bitmap.Config.ARGB_8888)
                onResult(bmp)
            }

            override fun onResult(bmp: Bitmap) {
                progressState = ProgressState.IDLE
                // Undoes the saveBackup from applyOperations before the list is saved and the
                // caller resumes.
                getPhotoEditor().restoreBackup()

                getOperationRepository().saveOperations(operationList)
                cont.resume(bmp)
            }

            override fun onError(e: Throwable, operation: Operation) {
                progressState = ProgressState.IDLE
            }
        }
    }

    // True for expand, for a background replacement with a transparent background,
    // for a crop with a template, and otherwise whenever a .pspng operation is in the list
    @Suppress("detekt:CognitiveComplexMethod", "detekt:CyclomaticComplexMethod")
    private fun shouldSaveOperation(operation: Operation): Boolean {
        return when {
            operation.type() == 107 -> true
            operation.type() == 115 -> {
                // A cookie of another class gives false instead of throwing.
                val solteRiaCookies = operation.cookie() as? SolteRiaCookies
                solteRiaCookies != null && solteRiaCookies.isTransparentBackground
            }
            operation.type() == 9 -> {
                // This cast is unchecked, so another cookie class throws; template id -1 with no
                // .pspng path gives false, and template id 0 gives true.
                val cookie = operation.cookie() as CropCookies
                cookie.getTemplateId() >= 0 || hasPspngOperations()
            }
            else -> hasPspngOperations()
        }
    }

    private fun hasPspngOperations(): Boolean {
        val operations = operationRepository.getOperationPairs()
        // Matches ".pspng" anywhere in a stored file path; an empty repository gives false.
        return operations.isNotEmpty() && operations.any { it.filePath.contains(".pspng") }
    }

    fun reloadOperationList() {
        val operations = operationRepository.getOperationPairs()

        operationList = operations
    }
}
