package com.ixlevia.telmelix.visual.viewmodel.facial_expresiions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.graphics.Bitmap
import com.ixlevia.ai.changefacial.AILabToolsFacialExpressionsApi
import com.ixlevia.ai.changefacial.data.ServiceChoice
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.cookie.FacialRecognitionCookies
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.config.facial_recognition.FacialRecognitionStyle
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.ixlevia.telmelix.data.EditableImage
import java.io.File
import java.util.UUID

/**
 * The facial expression tool (operation 125) behind FacialRecognitionActivity: keeps the edited
 * operation's position and session id, the progress of the running request and the screen's
 * exit events. Re-editing a saved operation keeps the operation's own id, so its stored files are
 * the ones replaced.
 */
class FacialRecognitionActivityViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val operationRepository = OperationRepository()

    private var position: Int by SerializableValueDelegate(savedState, { -1 }, null)
    private var sessionUuid: UUID by SerializableValueDelegate(savedState, { UUID.randomUUID() }, null)

    private val progressStream = MutableLiveData(ProgressState.IDLE)
    private val eventStream = MutableLiveData<LiveDataEvent<FacialExpressionState>>()

    private var processJob: Job? = null

    val progressState: LiveData<ProgressState> get() = progressStream

    val uiEvents: LiveData<LiveDataEvent<FacialExpressionState>> get() = eventStream

    private val resultStream = MutableLiveData<FacialRecognitionResult?>(null)

    /** The expression the service last made of the photo (or the re-edited operation's result). */
    val result: LiveData<FacialRecognitionResult?> get() = resultStream

    fun initialize(position: Int) {
        this.position = position
        val operation = if (position == -1) null else operationRepository.getOperation(position)
        sessionUuid = if (operation != null && operation.type() == 125) operation.getUUID() else UUID.randomUUID()
        // A re-edited operation opens on its stored result (the activity goes straight to it).
        val cookie = operation?.cookie() as? FacialRecognitionCookies ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val bitmap = operationRepository.getOperationBitmap(position)
            resultStream.postValue(FacialRecognitionResult(style = cookie.style, resultPath = operationRepository.getOperationFilePath(position), bitmap = bitmap))
        }
    }

    /**
     * Sends the photo (as it was before this operation) to the emotion editor with the chosen
     * expression; the answer becomes the result and the screen moves on to it. A failure other
     * than a cancel is reported with its reason.
     */
    fun applyExpression(choice: ServiceChoice) {
        processJob?.cancel()
        progressStream.value = ProgressState.IN_PROGRESS
        processJob = viewModelScope.launch {
            val input = AiServiceInputBitmapBuilder(position, 2000).build()
            when (val response = AILabToolsFacialExpressionsApi.changeFacialExpressionsAsync(input, choice.value)) {
                is ResultWrapper.Success -> {
                    val bitmap = response.value!!
                    val path = withContext(Dispatchers.IO) {
                        FileIOTools.save2file(bitmap, cacheDir().also { it.mkdirs() }.absolutePath, "facial_${System.currentTimeMillis()}.jpg")
                    }
                    resultStream.value = FacialRecognitionResult(style = FacialRecognitionStyle(choice), resultPath = path, bitmap = bitmap)
                    setState(FacialExpressionState.Cancelled)
                }
                is ResultWrapper.Error -> if (response.reason != ErrorReason.CANCELLED) {
                    setState(FacialExpressionState.Finished.Failed(response.throwable ?: Exception(response.reason.name), response.extras))
                }
            }
            progressStream.value = ProgressState.IDLE
        }
    }

    /**
     * With no result there is nothing to save (the screen says so). Otherwise the result replaces
     * the session photo and is stored as operation 125, new or over the re-edited one.
     */
    fun save() {
        val current = resultStream.value
        if (current == null) {
            setState(FacialExpressionState.Idle)
            return
        }
        progressStream.value = ProgressState.IN_PROGRESS
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val session = PhotoHolderManager.getInstance().getSession2()
                val sessionBitmap = session.getBitmap()
                val bitmap: Bitmap = current.bitmap ?: EditableImage.loadBitmap(current.resultPath, null)!!
                val scaled = Bitmap.createScaledBitmap(bitmap, sessionBitmap.width, sessionBitmap.height, true)
                session.setBitmap2(scaled, null)
                val cookie = FacialRecognitionCookies(current.style, sessionBitmap.width.toFloat() / sessionBitmap.height)
                val workDir = AppCore.getLocalizer().getSessionDir()
                FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileHistoryFormat(125), sessionUuid))
                if (position == -1) {
                    FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileFormat(125), sessionUuid))
                    operationRepository.addOperation(125, cookie, scaled, sessionUuid)
                } else {
                    operationRepository.replaceOperation(position, 125, cookie, scaled, sessionUuid)
                }
                cacheDir().deleteRecursively()
            }
            progressStream.value = ProgressState.IDLE
            setState(FacialExpressionState.Ready)
        }
    }

    private fun cacheDir() = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "facial_recognition")

    /** After recreation the saved position and session id stand; a new position starts anew. */
    fun restore(position: Int) {
        if (this.position != position) {
            initialize(position)
        }
    }

    fun setState(state: FacialExpressionState) {
        eventStream.value = LiveDataEvent(state)
    }

    fun cancelProcessing() {
        processJob?.cancel()
        progressStream.value = ProgressState.IDLE
    }

    /** Drops the results of this session; a re-edited operation keeps its stored files. */
    fun cancel() {
        cancelProcessing()
        val newOperation = position == -1
        val uuid = sessionUuid
        viewModelScope.launch(Dispatchers.IO) {
            if (newOperation) {
                val workDir = AppCore.getLocalizer().getSessionDir()
                File(workDir, String.format(Operation.fileFormat(125), uuid)).delete()
                File(workDir, String.format(Operation.fileHistoryFormat(125), uuid)).delete()
            }
            cacheDir().deleteRecursively()
        }
    }
}
