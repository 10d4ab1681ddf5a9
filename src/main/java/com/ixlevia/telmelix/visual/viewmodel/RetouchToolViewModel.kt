package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.ai.retouch.AiLabRetouchApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.RetouchToolCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ConsumableValue
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The skin retouch tool (operation 132): sends the session photo to the retouch service as soon
 * as the operation is loaded, shows the result beside the original and, on apply, puts it into
 * the session and the operation list. Re-editing a saved operation shows its stored result
 * without a new request.
 */
class RetouchToolViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    private var position = -1
    private var sessionUuid: UUID = UUID.randomUUID()

    private var imageMaxWidth: Int by SerializableValueDelegate(savedState, { -1 }, null)

    private val photoSession: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    private val progressStream = MutableLiveData(ProgressState.IDLE)
    private val resultStream = MutableLiveData<RetouchToolResult>()
    private val eventStream = MutableLiveData<ConsumableValue<RetouchToolEvent>>()

    private var processJob: Job? = null

    fun getImage(): EditableImage = photoSession

    fun getProgressLiveData(): LiveData<ProgressState> = progressStream

    fun getProgressState(): ProgressState = progressStream.value ?: ProgressState.IDLE

    fun getResultLiveData(): LiveData<RetouchToolResult> = resultStream

    fun getEventLiveData(): LiveData<ConsumableValue<RetouchToolEvent>> = eventStream

    /** The result shown now; null until the service answered. */
    fun getLastResult(): RetouchToolResult? = resultStream.value

    /** The request image is at most this wide (and never wider than 5000). */
    fun setScreenWidth(width: Int) {
        imageMaxWidth = min(width, 5000)
    }

    fun loadOperation(position: Int) {
        this.position = position
        val operation = if (position == -1) null else operationRepository.getOperation(position)
        sessionUuid = if (operation != null && operation.type() == 132) operation.getUUID() else UUID.randomUUID()
        process()
    }

    fun cancelProcessing() {
        processJob?.cancel()
        progressStream.value = ProgressState.IDLE
        postEvent(RetouchToolEvent.Error(ErrorReason.CANCELLED, null, emptyMap()))
    }

    private fun process() {
        processJob?.cancel()
        progressStream.value = ProgressState.IN_PROGRESS
        processJob = viewModelScope.launch(Dispatchers.IO) {
            // An operation being re-edited shows its stored result and makes no request.
            val savedBitmap = operationRepository.takeIf { position != -1 }?.getOperationBitmap(position)
            val savedPath = operationRepository.takeIf { position != -1 }?.getOperationFilePath(position)
            if (savedBitmap != null || savedPath != null) {
                resultStream.postValue(RetouchToolResult(savedBitmap, savedPath))
                progressStream.postValue(ProgressState.IDLE)
                return@launch
            }

            when (val response = AiLabRetouchApi.process(buildInput())) {
                is ResultWrapper.Success -> {
                    val path = FileIOTools.save2file(response.value, cacheDir().also { it.mkdirs() }.absolutePath,
                        "retouch_${System.currentTimeMillis()}.jpg")
                    resultStream.postValue(RetouchToolResult(response.value, path))
                }
                is ResultWrapper.Error -> {
                    if (response.throwable !is CancellationException) {
                        postEvent(RetouchToolEvent.Error(response.reason, response.throwable, response.extras))
                    }
                }
            }
            progressStream.postValue(ProgressState.IDLE)
        }
    }

    /** The session photo scaled to the screen width, as the service expects it. */
    private suspend fun buildInput(): Bitmap {
        val originalWidth = photoSession.width
        val ratio = photoSession.height / originalWidth.toFloat()
        val width = if (imageMaxWidth > 0) min(originalWidth, imageMaxWidth) else originalWidth
        return AiServiceInputBitmapBuilder(position)
            .setSize(width, (width * ratio).roundToInt())
            .build()
    }

    /**
     * Without a result there is nothing to keep and the tool just finishes. Otherwise the result
     * replaces the session photo, is stored as operation 132 (new or over the re-edited one) with
     * its full-size history file, and the screen finishes with the change saved.
     */
    fun applyChanges() {
        val result = getLastResult()
        if (result == null || result.isEmpty()) {
            postEvent(RetouchToolEvent.Finish)
            return
        }
        progressStream.value = ProgressState.IN_PROGRESS
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val bitmap = (result.bitmap ?: BitmapUtils.loadBitmap(result.filePath, null))!!
                photoSession.setBitmap2(bitmap, null)
                val listBitmap = BitmapLoader.scaleBitmap(bitmap, imageMaxWidth)!!
                if (position == -1) {
                    operationRepository.addOperation(132, RetouchToolCookies(), listBitmap, sessionUuid)
                } else {
                    operationRepository.replaceOperation(position, 132, RetouchToolCookies(), listBitmap, sessionUuid)
                }
                val workDir = AppCore.getLocalizer().getSessionDir()
                FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileHistoryFormat(132), sessionUuid))
                if (position == -1) {
                    FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileFormat(132), sessionUuid))
                }
                cacheDir().deleteRecursively()
            }.onSuccess {
                postEvent(RetouchToolEvent.FinishSaveChanges)
            }.onFailure {
                postEvent(RetouchToolEvent.Error(ErrorReason.INTERNAL_ERROR, it, emptyMap()))
            }
            progressStream.postValue(ProgressState.IDLE)
        }
    }

    /** Drops the results of this session; a re-edited operation keeps its stored files. */
    fun discardChanges() {
        processJob?.cancel()
        viewModelScope.launch(Dispatchers.IO) {
            if (position == -1) {
                val workDir = AppCore.getLocalizer().getSessionDir()
                File(workDir, String.format(Operation.fileFormat(132), sessionUuid)).delete()
                File(workDir, String.format(Operation.fileHistoryFormat(132), sessionUuid)).delete()
            }
            cacheDir().deleteRecursively()
        }
    }

    private fun cacheDir() = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "retouch")

    private fun postEvent(event: RetouchToolEvent) {
        eventStream.postValue(ConsumableValue(event))
    }
}
