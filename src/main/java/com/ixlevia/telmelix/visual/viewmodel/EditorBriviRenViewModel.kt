/*
 * Drives an editor screen that sends a prepared source bitmap to the BriviRen service, keeps the
 * returned image as a preview, and then commits it to the editable image and the operation
 * history. fillOperationAtPosition must run first. It picks or creates the operation and its
 * history UUID, and it starts building the source bitmap, which preparePreview waits for before
 * calling the service. A successful preview spends one credit, writes the result to local storage
 * files and to a cache file, and publishes it through the saved-state preview stream. save stores
 * the bitmap and adds or updates the history entry, while discardChanges removes the files of a
 * new operation.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.lib.briviren.data.BriviRenApi
import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.BriviRenCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.FeatureState
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.RemoteFeatureDialogHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.result3.handleResult
import java.io.File
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.CancellationException

class EditorBriviRenViewModel(savedState: SavedStateHandle) : ViewModel() {
    sealed class EditorEvent {
        @Suppress("unused")
        data class Error(val throwable: Throwable? = null) : EditorEvent()
        @Suppress("unused")
        object Saved : EditorEvent()
        object Reset : EditorEvent()
    }

    /**
     * Resolved from the photo repository on first read; save writes the final bitmap into it.
     */
    val storage: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    private val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorLogger()

    /**
     * Backed by the SavedStateHandle so the preview survives process recreation, starting from an
     * empty PreviewResult.
     */
    private val _previewResultStream: MutableLiveData<PreviewResult> by SavedStateLiveDataDelegate(savedState, PreviewResult(), null)
    var previewResult by MutableLiveDataDelegate(_previewResultStream, true)

    val uiEventStream = MutableLiveData<LiveDataEvent<EditorEvent>>()
    private var uiEvent by MutableLiveDataDelegate(uiEventStream, true)

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()


    /**
     * Set only by fillOperationAtPosition; reading historyOperationUUID before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _historyOperationUUID: UUID
    val historyOperationUUID: UUID
        get() = _historyOperationUUID
    /**
     * Filled asynchronously by fillJob; preparePreview joins that job before dereferencing it.
     */
    private var sourceBitmap: Bitmap? = null

    /**
     * A value of -1 means a new operation not yet in history; any other value is the history index
     * being edited.
     */
    private var operationPosition: Int = -1
    var operation: Operation = Operation(119)
        private set
    val previewResultStream: LiveData<PreviewResult>
        get() = _previewResultStream

    /**
     * Decoded from the remote feature config on every read, so it follows the current operation
     * type.
     */
    private val serverUrl: String?
        get() = ApiKeyDecoder.decode(briviRenConfig.getKeyText())

    /**
     * Chosen by operation type on every read; any type other than 120 or 121 makes the read throw
     * IllegalArgumentException.
     */
    val briviRenConfig: FeatureState
        get() = with(AppCore.getTemplates().getConfig(false) as AppRemoteConfig) {
        when (operation.type()) {
            120 -> aiSharpen
            121 -> deNoise
            else -> throw IllegalArgumentException("Unsupported operation type")
        }
    }

    /**
     * Progress is always cleared, but a cancellation, such as one from cancelPendingSave, posts no
     * Error event.
     */
    private fun onPreviewError(e: Throwable) {
        progressState = ProgressState.IDLE
        if (e !is CancellationException) {
            postEvent(EditorEvent.Error(e))
        }
    }

    /**
     * For a new operation the result goes to both the main file and the history file; when editing
     * a position, only the history file is rewritten. Both names come from formatting
     * historyOperationUUID into the operation's patterns.
     */
    private fun handlePreviewBitmap(it: Bitmap) {
        decrementTrialCount()
        // create new operation
        if (operationPosition == -1) {
            var fileName = String.format(operation.fileFormat(), historyOperationUUID)
            saveBitmap(it, fileName)
            // save operation history
            fileName = String.format(operation.fileHistoryFormat(), historyOperationUUID)
            saveBitmap(it, fileName)
        } else {
            // add history
            val fileName = String.format(operation.fileHistoryFormat(), historyOperationUUID)
            saveBitmap(it, fileName)
        }

        // Keeps both the bitmap and a cache file path, so save can reload from the file when the
        // bitmap is null.
        previewResult = PreviewResult(it, saveToCacheFile(it))
        progressState = ProgressState.IDLE
    }

    /**
     * Saves [Bitmap] to cache folder
     * @return a file name where saved this [Bitmap]
     */
    private fun saveToCacheFile(bitmap: Bitmap): String {
        val cacheFolder = FileIOTools.getCacheDir(AppCore.getAppContext())
        // nanoTime keeps names distinct across previews; a null result from save2file throws
        // NullPointerException through the !!.
        return FileIOTools.save2file(
            bitmap,
            cacheFolder.absolutePath,
            System.nanoTime().toString() + ".jpg"
        )!!
    }

    /**
     * Saves [Bitmap] to local storage
     * @param nameWithExt - name with extension
     * @return a file name where saved this [Bitmap]
     */
    private fun saveBitmap(bitmap: Bitmap, nameWithExt: String): String {
        val folder = AppCore.getLocalizer().getSessionDir()
        return FileIOTools.save2file(bitmap, folder, nameWithExt)!!
    }

    private fun decrementTrialCount() {
        // Nothing is spent unless the pack manager reports that credits are consumed.
        if (!AppCore.getPackManager<PackItem<Any>, Any>().isNotPremium()) {
            return
        }
        val creditsKey = RemoteFeatureDialogHelper.getCreditsSettingsKey(operation.type())
        val rewardedCreditsKey = RemoteFeatureDialogHelper.getRewardedCountKey(operation.type())
        // Missing keys read as -1 and fail both > 0 checks, so nothing is written. Regular credits
        // are spent first and rewarded ones only when regular credits are 0 or less: credits 0
        // with rewarded 2 leaves rewarded at 1.
        var creditsCount = AppCore.getPreferences().getIntWithDefault(creditsKey, -1)
        var rewardedCreditsCount = AppCore.getPreferences().getIntWithDefault(rewardedCreditsKey, -1)

        if (creditsCount > 0) {
            AppCore.getPreferences().putInt(creditsKey, --creditsCount)
        } else if (rewardedCreditsCount > 0) {
            AppCore.getPreferences().putInt(rewardedCreditsKey, --rewardedCreditsCount)
        }
    }

    fun hasNewOperationPreview(): Boolean {
        return operationPosition == -1 && !previewResult.isEmpty
    }

    val progressStateStream = MutableLiveData(ProgressState.IDLE)
    var progressState by MutableLiveDataDelegate(progressStateStream, true)

    private var fillJob: Job? = null
    private var previewJob: Job? = null

    /**
     * Results arrive through previewResultStream and progressStateStream, and failures as Error
     * events on uiEventStream.
     */
    fun preparePreview() {
        progressState = ProgressState.IN_PROGRESS

         previewJob = viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            // Editing an existing entry reuses its stored bitmap without calling the service.
            if (operationPosition != -1) {
                // we're editing operation
                previewResult = PreviewResult(bitmap = operationRepository.getOperationBitmap(operationPosition))
                progressState = ProgressState.IDLE
            } else {
                // An existing preview bitmap, such as one restored from saved state, is not
                // requested again.
                if (previewResult?.bitmap != null) {
                    progressState = ProgressState.IDLE
                }else{
                    // the source bitmap is prepared by fillOperationAtPosition
                    fillJob?.join()
                    // The cookie must be a BriviRenCookie, as createCookie produces; its job
                    // selects the transform.
                    val transformJob = (operation.cookie() as BriviRenCookie).job


                    // serverUrl is read here, so the operation type must be one that briviRenConfig
                    // handles.
                    BriviRenApi(serverUrl)
                        .transformImage(sourceBitmap!!, transformJob)
                        .handleResult(
                            {
                                    bitmap, _ -> handlePreviewBitmap(bitmap)
                            }
                        ) {
                            onPreviewError(it)
                        }
                }
            }
        }

    }

    fun save() {
        // With nothing to commit, Reset is posted instead of Saved.
        if (previewResult.isEmpty) {
            postEvent(EditorEvent.Reset)
            return
        }
        progressState = ProgressState.IN_PROGRESS
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
                // Prefers the in-memory bitmap and falls back to loading the cached file.
                val outBitmap = previewResult?.bitmap ?: EditableImage.loadBitmap(previewResult!!.filePath, null)
                storage.setBitmap2(outBitmap, null)

                // A new operation is appended to history, while an edited one replaces the entry
                // at operationPosition; both use the same history UUID.
                if(operationPosition == -1) {
                    val savedCookie = operation.cookie() as Serializable
                    operationRepository.addOperation(operation.type(),savedCookie,outBitmap!!,historyOperationUUID)
                } else {
                    val savedCookie = operation.cookie() as Serializable
                    operationRepository.replaceOperation(operationPosition, operation.type(),savedCookie,outBitmap!!,historyOperationUUID)
                }
                // remove preview file from cache
                previewResult?.filePath?.let {
                    File(it).delete()
                }
                progressState = ProgressState.IDLE
                postEvent(EditorEvent.Saved)
            }
    }

    private fun postEvent(event: EditorEvent) {
        uiEvent = LiveDataEvent(event)
    }

    /**
     * Cancels any running preview request and posts Reset before the scope is torn down.
     */
    override fun onCleared() {
        cancelPendingSave()
        super.onCleared()
    }

    fun cancelPendingSave() {
        // Progress is reset only when a preview job exists, but Reset is posted in every case.
        previewJob?.let {
            it.cancel()
            progressState = ProgressState.IDLE
        }
        previewJob = null
        postEvent(EditorEvent.Reset)
    }

    /**
     * Only a new operation leaves files to remove; an edited entry's files belong to history and
     * are kept. Dispatchers.Default keeps the deletion off the main thread.
     */
    fun discardChanges() = viewModelScope.launch(Dispatchers.Default) {
        if (operationPosition == -1) {
            val fileName = String.format(operation.fileFormat(), historyOperationUUID)
            deleteFile(fileName)

            val historyFileName = String.format(operation.fileHistoryFormat(), historyOperationUUID)
            deleteFile(historyFileName)
        }
    }

    private fun deleteFile(fileName: String) {
        val folder = AppCore.getLocalizer().getSessionDir()
        File(folder, fileName).delete()
    }

    /**
     * Must be called before preparePreview and save. The source bitmap build starts in the
     * background while the operation is looked up synchronously.
     */
    fun fillOperationAtPosition(position: Int, operationType: Int) {
        operationPosition = position
        fillJob = viewModelScope.launch {
            sourceBitmap = AiServiceInputBitmapBuilder(operationPosition).build()
        }
        val operation = operationRepository.getOperation(operationPosition)
            ?: Operation(operationType, createCookie(operationType), UUID.randomUUID())
        this.operation = operation
        _historyOperationUUID = operation.uuid
    }

    // 120 is sharpening, 121 is denoising, anything else is cartoonizing
    private fun createCookie(operationType: Int): BriviRenCookie = when (operationType) {
        120 -> BriviRenCookie(BriviRenTransformJob.SHARPHENER)
        121 -> BriviRenCookie(BriviRenTransformJob.DENOISER)
        else -> BriviRenCookie(BriviRenTransformJob.CARTOONIZER)
    }
}
