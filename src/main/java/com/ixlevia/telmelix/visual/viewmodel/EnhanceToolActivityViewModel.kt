/*
 * Runs an AI upscale of the current image, shows the result, and commits it as an editor operation
 * of type 123 or throws it away. initWithOperation starts a job that builds the source bitmap. It
 * then either starts enhance(), which waits for that job, or reloads an earlier result of the
 * operation. Results reach the UI through enhanceToolResult, which is backed by saved state, a
 * cache file and LiveData events. save() writes the result to the files directory and adds or
 * updates the operation. discardChanges() undoes those writes.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import analytics.ApiEventLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bitmap.isGone
import app.bitmap.toBitmapOrNull
import app.bitmaps.compressToJpeg
import app.bitmaps.scaleToMaxSide
import app.backend5.Backend
import app.rewards.LanriVelCredits
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleESRGANRequestData
import com.ixlevia.lib.backend.api.ai.upscale.v1.data.UpscaleFactor
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.EnhanceToolCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException

class EnhanceToolActivityViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val analytics = ApiEventLogger("enhance_tool")

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()
    /**
     * Loaded on first access only; save() takes its current width and height as the preview size.
     */
    val photoData by lazyUnsynchronized { photoRepository.getEditableImage() }
    /**
     * Set by the job stored in initJob, so every reader has to join initJob first.
     */
    private var sourceBitmap: Bitmap? = null

    private val creditsManager = LanriVelCredits("ENHANCE_TOOL_CREDITS")

    /**
     * Stays -1 for a new operation; initWithOperation sets it only after checking the operation's
     * type.
     */
    private var operationId: Int = -1
    private var initJob: Job? = null

    /**
     * Reads operationId once, on first access, so initWithOperation must set operationId before
     * anything touches uuid. The same UUID names the main file and the history file, and is passed
     * when the operation is added or updated.
     */
    val uuid: UUID by lazyUnsynchronized {
        if (operationId == -1) {
            UUID.randomUUID()
        } else {
            operationRepository.getOperation(operationId)?.getUUID() ?: UUID.randomUUID()
        }
    }

    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    /**
     * Backed by the SavedStateHandle, so the last result survives process recreation.
     */
    private val _enhanceToolResultStream: MutableLiveData<EnhanceToolResult> by SavedStateLiveDataDelegate(savedState, EnhanceToolResult(), null)
    val enhanceToolResultLiveData: LiveData<EnhanceToolResult> get() = _enhanceToolResultStream
    var enhanceToolResult: EnhanceToolResult? by MutableLiveDataDelegate(_enhanceToolResultStream, true)

    private val _progressStateStream = MutableLiveData(ProgressState.IDLE)
    val progressStateStream: LiveData<ProgressState> get() = _progressStateStream
    private var progressState: ProgressState? by MutableLiveDataDelegate(_progressStateStream, true)

    private val _uiEventStream = MutableLiveData<LiveDataEvent<ReportStatus>>()
    val uiEventStream: MutableLiveData<LiveDataEvent<ReportStatus>> get() = _uiEventStream
    private var uiEvent: LiveDataEvent<ReportStatus>? by MutableLiveDataDelegate(_uiEventStream, true)

    fun emitEvent(event: ReportStatus) {
        uiEvent = LiveDataEvent(event)
    }

    private var enhanceJob: Job? = null
    /**
     * Before the upscale request, the coroutine joins initJob, because sourceBitmap is only filled
     * in by that job.
     */
    private fun enhance() {
        emitEvent(ReportStatus.Cancelled)
        enhanceJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            initJob?.join()
            analytics.sendEvent(listOf("state" to "started"))
            val parameters = mutableMapOf(
                "imgWidth" to "${sourceBitmap!!.width}",
                "imgHeight" to "${sourceBitmap!!.height}"
            )
            // The source is sent as quality-95 JPEG; the width and height recorded above go into
            // any failure report.
            val byteArray = sourceBitmap!!.compressToJpeg(95)

            try {
                val startTime = System.currentTimeMillis()
                val result = Backend.getCurrent().aiService.upscale.getService().upscaleEsrgan(
                    UpscaleESRGANRequestData(
                        UpscaleFactor.X2
                    ),
                    byteArray.toRequestBody("image/jpeg".toMediaType())
                )

                // The credit is consumed only when the request succeeds, not when it is sent.
                result.onSuccess { response ->
                    creditsManager.consume()
                    analytics.sendEvent(
                        listOf("state" to "finished"),
                        responseStartTime = startTime
                    )

                    // Only the first artifact is used.
                    var bitmap = response.artifacts.first().toBitmapOrNull()!!

                    // Oversized results are scaled down to the longer side of the source image
                    if (bitmap.width > 4000 || bitmap.height > 4000) {
                        // For a 1500x1000 source, a 3000x2000 result is kept as is. A 2500x2000
                        // source gives 5000x4000, which exceeds 4000, so it is scaled back to a
                        // longest side of 2500.
                        bitmap = bitmap.scaleToMaxSide(
                            maxOf(sourceBitmap!!.width, sourceBitmap!!.height)
                        )
                    }
                    enhanceToolResult = EnhanceToolResult(bitmap, saveBitmapToCache(bitmap))
                }

                // Failures are split three ways. An IOException emits Report.Skipped. An
                // HttpException that passes isGone emits Report.Sent. Anything else emits
                // Report.Failed with the size parameters plus the elapsed responseTime in
                // milliseconds.
                result.exceptionOrNull()?.let {
                    if (it is CancellationException) {
                        analytics.sendEvent(listOf("state" to "cancelled"), responseStartTime = startTime)
                    } else {
                        analytics.sendEvent(
                            listOf("state" to "error", "reason" to it.toString()),
                            responseStartTime = startTime
                        )
                        Logger2.e(it)
                        if (it is IOException) {
                            emitEvent(ReportStatus.Report.Skipped)
                        } else if (it is HttpException && it.isGone()) {
                            emitEvent(ReportStatus.Report.Sent)
                        } else {
                            parameters["responseTime"] =
                                (System.currentTimeMillis() - startTime).toString()
                            emitEvent(ReportStatus.Report.Failed(it, parameters))
                        }
                    }
                }

            } catch (e: CancellationException) {
                analytics.sendEvent(listOf("state" to "cancelled"))
            }
        }
    }

    fun initWithOperation(operationPosition: Int) {
        // Runs on the main dispatcher; enhance() and the reload below do not wait for it, except
        // through the join inside enhance().
        initJob = viewModelScope.launch {
            sourceBitmap = AiServiceInputBitmapBuilder(operationPosition, -1).build()
        }

        // With -1 there is no earlier operation to reload, so enhancement starts at once.
        if (operationPosition == -1) {
            enhance()
            return
        }

        val opr = operationRepository.getOperation(operationPosition)
        // Any operation that is not type 123, or is missing, throws. In that case operationId and
        // uuid are never tied to it.
        if (opr?.type() == 123) {
            // Assigned before the coroutine below reads uuid, so the lazy UUID comes from this
            // operation.
            this.operationId = operationPosition

            viewModelScope.launch(Dispatchers.IO) {
                val filesPath = AppCore.getLocalizer().getSessionDir()
                val fileHistoryName = String.format(Operation.fileHistoryFormat(123), uuid)
                // Prefers the history file written by save(); if it cannot be loaded, the
                // operation's own bitmap is used instead.
                val bitmap = EditableImage.loadBitmap(File(filesPath, fileHistoryName).absolutePath, null)
                    ?: operationRepository.getOperationBitmap(operationPosition)!!

                enhanceToolResult = EnhanceToolResult(bitmap, saveBitmapToCache(bitmap))
            }
        } else {
            throw IllegalArgumentException("Wrong operation type")
        }
    }

    fun hasUnsavedNewResult(): Boolean {
        // True only for a new operation (operationId -1) that already holds a non-empty result.
        return operationId == -1 && !enhanceToolResult.isEmpty()
    }

    private fun deleteCachedResult() {
        // The cache copy is only temporary; the committed files live in the files directory under
        // the uuid-based names.
        enhanceToolResult?.filePath?.let { filePath ->
            File(filePath).delete()
        }
    }

    private fun saveBitmapToCache(bitmap: Bitmap): String {
        // The name comes from System.nanoTime(), so each result gets its own cache file; the
        // returned path becomes EnhanceToolResult.filePath.
        return FileIOTools.save2file(
            bitmap,
            FileIOTools.getCacheDir(AppCore.getAppContext()).absolutePath,
            "${System.nanoTime()}.jpg"
        )!!
    }

    private fun saveBitmapToFile(bitmap: Bitmap, fileName: String): String {
        return FileIOTools.save2file(
            bitmap,
            AppCore.getLocalizer().getSessionDir(),
            fileName
        )!!
    }

    private var saveJob: Job? = null
    fun save() {
        // With no result there is nothing to commit, so only the Started event is emitted.
        if (enhanceToolResult.isEmpty()) {
            emitEvent(ReportStatus.Started)
        } else {
            progressState = ProgressState.IN_PROGRESS

            saveJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                val cookies = EnhanceToolCookies()

                // If the in-memory bitmap is null, for example after state restoration, the result
                // is reloaded from its cache path.
                val sourceBitmap = enhanceToolResult?.bitmap ?: EditableImage.loadBitmap(enhanceToolResult!!.filePath, null)!!
                // The preview is the full result scaled to the current photo's dimensions. The
                // full-size result itself is written to disk.
                val previewBitmap = Bitmap.createScaledBitmap(
                    sourceBitmap,
                    photoData.bitmap.width,
                    photoData.bitmap.height,
                    true
                )
                photoData.setBitmap2(previewBitmap, null)
                val fileHistoryName = String.format(Operation.fileHistoryFormat(123), uuid)
                // The history file is always rewritten; it is what initWithOperation reloads when
                // the operation is reopened.
                saveBitmapToFile(sourceBitmap, fileHistoryName)

                // A new operation also gets its main file and is added; an existing one is updated
                // in place under the same UUID.
                if (operationId == -1) {
                    val fileName = String.format(Operation.fileFormat(123), uuid)
                    saveBitmapToFile(sourceBitmap, fileName)
                    operationRepository.addOperation(
                        123,
                        cookies,
                        previewBitmap,
                        uuid
                    )
                } else {
                    operationRepository.replaceOperation(
                        operationId,
                        123,
                        cookies,
                        previewBitmap,
                        uuid
                    )
                }

                // Runs after the files are committed, so the cached copy is no longer needed.
                deleteCachedResult()

                emitEvent(ReportStatus.Finished)
                progressState = ProgressState.IDLE
            }
        }
    }

    fun cancelRunningJobs() {
        // Cancels both jobs and resets progress, even when save() had already set IN_PROGRESS.
        enhanceJob?.cancel()
        saveJob?.cancel()
        progressState = ProgressState.IDLE
    }

    fun discardChanges() = viewModelScope.launch {
        // NonCancellable lets the file cleanup finish even if viewModelScope is cancelled partway.
        withContext(NonCancellable + Dispatchers.IO) {
            // A new operation has no earlier state, so both of its files are deleted.
            if (operationId == -1) {
                deleteFromFilesDir(String.format(Operation.fileFormat(123), uuid))
                deleteFromFilesDir(String.format(Operation.fileHistoryFormat(123), uuid))
            } else {
                // For an existing operation, the history file is restored from the main file, so a
                // later reopen shows the committed result again.
                backupOperationFile()
            }
            deleteCachedResult()
        }
    }

    private fun deleteFromFilesDir(fileName: String) {
        val filesDir = AppCore.getLocalizer().getSessionDir()
        File(filesDir, fileName).delete()
    }

    private fun backupOperationFile() {
        val filesDir = AppCore.getLocalizer().getSessionDir()
        val fileName = String.format(Operation.fileFormat(123), uuid)
        val fileNameFileHistory = String.format(Operation.fileHistoryFormat(123), uuid)

        try {
            // overwrite = true replaces the history file written by save(); a failed copy is
            // ignored and leaves the history file as it was.
            File(filesDir, fileName).copyTo(File(filesDir, fileNameFileHistory), overwrite = true)
        } catch (e: Exception) { }
    }

    /**
     * Registered under the CoroutineExceptionHandler key, so the enhance and save coroutines use
     * it for uncaught exceptions. It only logs them, so the UI gets no event and progress is not
     * reset.
     */
    private class ExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.e(exception)
        }
    }

}
