/*
 * Runs one colorize step on the current photo. It builds a scaled input bitmap, sends it to the
 * colorize service and caches the returned bitmap as a JPEG. When the user saves, it writes that
 * bitmap into the photo session and the operation history. loadOperation sets position and
 * sessionUuid and starts buildOriginalBitmap, and performColorize joins that job before reading
 * originalBitmap, so loadOperation must run first. A position of -1 means a new operation; any
 * other value means an existing history entry is being edited, which decides which session files
 * are written, copied or deleted.
 */
package com.ixlevia.telmelix.visual.viewmodel.colorize

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.ai.colorize.AILabToolsColorizeApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookie.ColorizeCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.ResultWrapper
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import aiservice.AiService
import app.bitmaps.scaleToMaxSide
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ColorizeToolViewModel(savedState: SavedStateHandle) : ViewModel() {
    private val aspectRatio = "4:1"

    private val colorizeApi: AiService<Bitmap, ResultWrapper<Bitmap>> = AILabToolsColorizeApi

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    private var cookie: ColorizeCookie? = null

    private var performJob: Job? = null
    private var originalBitmapJob: Job? = null

    /**
     * Kept in the SavedStateHandle, starting at 0, and raised once per real service call; reusing
     * a stored result does not count.
     */
    var apiCallCount: Int by SerializableValueDelegate(savedState, { 0 }, null)

    /**
     * Set only by loadOperation; -1 selects the new-operation branches in discardChanges,
     * performColorize, saveHistoryBitmap and saveResult.
     */
    private var position = -1

    private val mutableResult = MutableLiveData<ColorizeResult?>()
    val resultData: LiveData<ColorizeResult?> = mutableResult

    /**
     * Fills the Operation file-name formats for type 127, so the main and history session files of
     * one operation share this id.
     */
    var sessionUuid: UUID = UUID.randomUUID()
        private set

    private val mutableProgressState =
        MutableLiveData<ColorizeProgress>(ColorizeProgress.NotInProgress())
    val progressStateLiveData: LiveData<ColorizeProgress> = mutableProgressState
    var progressState: ColorizeProgress by MutableLiveDataDelegate(progressStateLiveData, true)

    val eventLiveData = MutableLiveData<LiveDataEvent<ColorizeStatus>>()
    private var uiEvent: LiveDataEvent<ColorizeStatus> by MutableLiveDataDelegate(eventLiveData, true)

    val photoSession: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    private var originalBitmap: Bitmap? = null

    /**
     * Saved in the SavedStateHandle and -1 until updateImageMaxWidth runs; it caps both the
     * service input width and the cached operation bitmap.
     */
    private var imageMaxWidth: Int by SerializableValueDelegate(savedState, { -1 }, null)

    val currentResult: ColorizeResult?
        get() = mutableResult.value

    fun cancelPerform() {
        performJob?.cancel()
    }

    /**
     * Removes the whole "colorize" cache folder that saveToCache writes into and returns the
     * deleteRecursively result.
     */
    private suspend fun clearCacheInternal(): Boolean {
        return withContext(Dispatchers.IO) {
            val cacheDir = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "colorize")
            cacheDir.deleteRecursively()
        }
    }

    private fun deleteCacheFile(name: String) {
        val workDir = AppCore.getLocalizer().getSessionDir()
        val file = File(workDir, name)
        file.delete()
    }

    private fun postEvent(status: ColorizeStatus) {
        uiEvent = LiveDataEvent(status)
    }

    /**
     * For a new operation, both session files for sessionUuid are deleted. For an existing one,
     * the main file is copied over its history copy. Either way the colorize cache is then
     * emptied, and the returned Job lets the caller wait for all of it.
     */
    fun discardChanges(): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            if (position == -1) {
                deleteCacheFile(String.format(Operation.fileFormat(127), sessionUuid))
                deleteCacheFile(String.format(Operation.fileHistoryFormat(127), sessionUuid))
            } else {
                moveToHistory()
            }
            clearCacheInternal()
        }
    }

    fun loadOperation(position: Int) {
        this.position = position

        // Launched before sessionUuid is chosen below; the job only reads position and
        // photoSession, so the order does not affect it.
        buildOriginalBitmap(position)

        if (this.position == -1) {
            sessionUuid = UUID.randomUUID()
        } else {
            val operation = operationRepository.getOperation(this.position)
            // 127 is the colorize operation type
            if (operation != null && operation.type() == 127) {
                sessionUuid = operation.getUUID()
                val cookie = operation.cookie() as ColorizeCookie
                this.cookie = cookie
            } else {
                sessionUuid = UUID.randomUUID()
            }
        }
    }

    fun updateImageMaxWidth(width: Int) {
        // Clamps to 5000, e.g. 6000 gives 5000 and 1080 stays 1080; the saved state is written
        // only when the value changes.
        val maxSize = min(width, 5000)
        if (imageMaxWidth != maxSize) {
            imageMaxWidth = maxSize
        }
    }

    fun performColorize() {
        // Cancelling the earlier run keeps an old response from posting over a newer one.
        performJob?.cancel()
        performJob = viewModelScope.launch(Dispatchers.IO) {
            // Waits for buildOriginalBitmap so originalBitmap is set. If it is still null, the job
            // returns without posting anything further.
            originalBitmapJob?.join()
            mutableProgressState.postValue(ColorizeProgress.Started)

            // When an existing operation is being edited, its stored bitmap and file path are
            // posted as the result and the service is not called.
            val savedBitmap = operationRepository.takeIf { position != -1 }?.getOperationBitmap(position)
            val savedResultPath = operationRepository.takeIf { position != -1 }?.getOperationFilePath(position)

            if (savedBitmap != null || savedResultPath != null) {
                mutableResult.postValue(ColorizeResult(savedResultPath!!, savedBitmap))
                return@launch
            }

            val sourceBitmap = originalBitmap ?: return@launch
            // Counted before the call, so failed requests are counted too.
            apiCallCount++
            when (val response = colorizeApi.process(sourceBitmap)) {
                is ResultWrapper.Success -> {
                    // saveToCache returns null when saving fails, and the !! turns that into a
                    // failure, which becomes an INTERNAL_ERROR event and a Stopped state.
                    runCatching {
                        saveToCache(AppCore.getAppContext(), response.value)!!
                    }.onFailure {
                        postEvent(ColorizeStatus.Error(ErrorReason.INTERNAL_ERROR, it, emptyMap()))
                        mutableProgressState.postValue(ColorizeProgress.Stopped)
                    }.onSuccess { resultPath ->
                        mutableResult.postValue(ColorizeResult(resultPath, response.value))
                    }
                }

                is ResultWrapper.Error -> {
                    // Service errors pass on their own reason, throwable and extras unchanged.
                    postEvent(ColorizeStatus.Error(response.reason, response.throwable, response.extras))
                    mutableProgressState.postValue(ColorizeProgress.Stopped)
                }
            }
        }
    }

    private fun moveToHistory() {
        val workDir = AppCore.getLocalizer().getSessionDir()
        // The main file and its history copy differ only in the format chosen for type 127; the
        // copy overwrites any earlier history file, and a failed copy, such as a missing source,
        // is ignored.
        val file = File(workDir, String.format(Operation.fileFormat(127), sessionUuid))
        val copy = File(workDir, String.format(Operation.fileHistoryFormat(127), sessionUuid))
        try {
            file.copyTo(copy, overwrite = true)
        } catch (_: Exception) {
        }
    }

    private fun saveHistoryBitmap(bitmap: Bitmap) {
        val workDir = AppCore.getLocalizer().getSessionDir()
        // The history file is written every time. The main operation file is written here only for
        // a new operation.
        FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileHistoryFormat(127), sessionUuid))!!
        if (position == -1) {
            FileIOTools.save2file(bitmap, workDir, String.format(Operation.fileFormat(127), sessionUuid))!!
        }
    }

    private fun saveToCache(context: Context, bitmap: Bitmap): String? {
        val targetDir = File(FileIOTools.getCacheDir(context), "colorize")
        targetDir.mkdirs()
        // The millisecond timestamp gives each cached result its own name within the folder.
        val fileName = "colorize_${System.currentTimeMillis()}.jpg"
        return FileIOTools.save2file(bitmap, targetDir.absolutePath, fileName)
    }

    fun saveResult() {
        // Only a result with a non-blank cache path can be saved; otherwise the call does nothing.
        val result = resultData.value?.takeIf { it.resultPath.isNotBlank() } ?: return
        mutableProgressState.postValue(ColorizeProgress.Started)

        // Any exception in the block, including a failed !! below, becomes an INTERNAL_ERROR event
        // and a Stopped state.
        viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            if (AppCore.isDebugEnabled()) {
                exception.printStackTrace()
            }
            postEvent(ColorizeStatus.Error(ErrorReason.INTERNAL_ERROR, exception, emptyMap()))
            mutableProgressState.postValue(ColorizeProgress.Stopped)
        }) {
            val cookie = ColorizeCookie(System.currentTimeMillis())

            // Prefers the in-memory bitmap and decodes the cached file only when that is null.
            val resultBitmap = (result.bitmap ?: BitmapUtils.loadBitmap(result.resultPath, null))!!
            // Passes the bitmap's own longer side, so the size is kept, e.g. 1200×800 gives a max
            // side of 1200.
            val mainBitmap = resultBitmap.scaleToMaxSide(max(resultBitmap.width, resultBitmap.height))

            photoSession.setBitmap2(mainBitmap, null)

            // The smaller copy stored with the operation is scaled to imageMaxWidth, while the
            // session gets the full-size bitmap.
            val cacheBitmap = BitmapLoader.scaleBitmap(resultBitmap, imageMaxWidth)
            if (position == -1) {
                operationRepository.addOperation(127, cookie, cacheBitmap!!, sessionUuid)
            } else {
                operationRepository.replaceOperation(position, 127, cookie, cacheBitmap!!, sessionUuid)
            }
            // Saving history before clearing the cache means Completed is posted only after every
            // file is written.
            saveHistoryBitmap(resultBitmap)
            clearCacheInternal()
            mutableProgressState.postValue(ColorizeProgress.Stopped)
            postEvent(ColorizeStatus.Completed)
        }
    }

    /**
     * Keeps the photo's aspect ratio while capping the width, e.g. 4000×3000 with imageMaxWidth
     * 2000 gives ratio 0.75, width 2000 and height 1500.
     */
    fun buildOriginalBitmap(position: Int) {
        originalBitmapJob = viewModelScope.launch {
            val originalWidth = photoSession.width
            val ratio = photoSession.height / originalWidth.toFloat()
            val width = min(originalWidth, imageMaxWidth)
            val height = (width * ratio).roundToInt()

            val inputBuilder =
                AiServiceInputBitmapBuilder(position)
                    .setAspectRatio(aspectRatio)
                    .setSize(width, height)

            originalBitmap = inputBuilder.build()
        }
    }

    companion object
}
