/*
 * Runs a cartoon-style photo tool. It loads the style list into saved state, builds an input
 * bitmap, and sends it to the backend DualStyleGAN inpaint call once per chosen style. Each result
 * is cached and kept in a list of results. On save, the selected result is written into the photo
 * session and into the operation history. The progress state, results, selected result and styles
 * all live in the SavedStateHandle. Jobs are kept so later steps can wait for them: `applyStyle`
 * waits for the bitmap built by `initWithOperation`, and style marking waits for `loadStyles`.
 */
package com.ixlevia.telmelix.visual.viewmodel

import app.bitmap.isGone
import app.bitmap.toBitmapOrNull
import analytics.ApiEventLogger
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.backend5.Backend
import app.bitmaps.compressToJpeg
import bitmapext.normalized
import app.bitmaps.scaleToMaxSide
import cartoon.CartoonConfigLoader
import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.DualStyleGANInpaintRequestData
import com.ixlevia.lib.backend.api.ai.dualstylegan.v1.data.StyleType
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.CartoonToolCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.NetworkUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import constants.eventkeys.EventKeys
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
import kotlin.coroutines.cancellation.CancellationException

/**
 * Every persisted property reads and writes through `savedStateHandle`, so the values survive a
 * process restart.
 */
class CartoonToolActivityViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Tool events are sent with a "state" of started, finished, cancelled or error, and usually
     * with a start time so the duration is counted.
     */
    private val analytics = ApiEventLogger("cartoon_tool")

    /**
     * A value of -1 means a new operation. It is set only after `initWithOperation` has validated
     * the position, and it decides create versus update in `save` and which files `discardChanges`
     * deletes.
     */
    private var operationPosition = -1
    private val operationRepository = OperationRepository()

    /**
     * The first access fixes the value. If it happens after `initWithOperation` has set a
     * position, the existing operation's UUID is reused, so file names match. Otherwise a random
     * UUID is kept for the whole session.
     */
    val sessionUuid: UUID by lazyUnsynchronized {
        operationPosition.takeIf { it != -1 }?.let {
            operationRepository.getOperation(it)?.getUUID()
        } ?: UUID.randomUUID()
    }

    private val _progressStateStream by SavedStateLiveDataDelegate(savedStateHandle, ProgressState.IDLE, null)
    /**
     * Assigning to this property publishes to `_progressStateStream`, which the UI reads through
     * `progressStateLiveData`.
     */
    private var progressState by MutableLiveDataDelegate(_progressStateStream, true)

    val resultsStream by SavedStateLiveDataDelegate(savedStateHandle, ArrayList<CartoonToolResult>(), null)
    /**
     * Calling `add` on this list does not notify observers. Only assigning to the property does,
     * which is why the code re-assigns the list after every add.
     */
    private var results by MutableLiveDataDelegate(resultsStream, false)

    val uiEventLiveData = MutableLiveData<LiveDataEvent<CartoonToolViewEvent>>()
    /**
     * Each event is wrapped in a new `LiveDataEvent`, so repeating the same event still reaches
     * observers.
     */
    private var uiEvent by MutableLiveDataDelegate(uiEventLiveData, true)

    var selectedResult: CartoonToolResult? by SerializableSavedStateDelegate(savedStateHandle, null, null)

    /**
     * The list stays empty until `loadStyles` writes to `STYLES_KEY`. An empty list is also the
     * signal that the styles still need loading.
     */
    private val stylesFlow = savedStateHandle.getStateFlow(STYLES_KEY, ArrayList<CartoonStyleWithMark>())

    /**
     * Each read of this getter wraps the flow in a new LiveData, so callers should observe one
     * reference.
     */
    val stylesLiveData: LiveData<ArrayList<CartoonStyleWithMark>>
        get() = stylesFlow.asLiveData()

    val progressStateLiveData: LiveData<ProgressState>
        get() = _progressStateStream

    private var loadStylesJob: Job? = null
    private var buildBitmapJob: Job? = null
    /**
     * This is null until `buildBitmapJob` finishes. `applyStyle` joins that job before reading the
     * bitmap with `!!`.
     */
    private var originalBitmap: Bitmap? = null
    private var applyStyleJob: Job? = null
    private var saveJob: Job? = null

    /**
     * Logs any uncaught throwable from the `save` and `applyStyle` coroutines, so a failure there
     * does not crash the app.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger2.e(throwable)
        sendUiEvent(CartoonToolViewEvent.ExportEvent.ShowErrorDialog(throwable, mutableMapOf<String, String>()))
        progressState = ProgressState.IDLE
    }

    init {
        loadStyles()
    }

    /**
     * The input bitmap is built for every position, including -1. Only an existing operation is
     * checked further, and it must exist and have type 124; otherwise an
     * `IllegalArgumentException` is thrown before any state is changed.
     */
    fun initWithOperation(position: Int) {
        buildOriginalBitmap(position)

        if (position == -1) return
        val operation = operationRepository.getOperation(position)
            ?: throw IllegalArgumentException("Wrong operation type")

        if (operation.type() != 124) {
            throw IllegalArgumentException("Wrong operation type")
        }

        // This is assigned only after validation, so an invalid position never sticks.
        operationPosition = position

        val cookie = operation.cookie() as CartoonToolCookies

        markLastSelectedStyle(cookie)
        viewModelScope.launch {
            // The operation's stored bitmap is loaded off the main thread. If it is null, the
            // result records a width and height of 0.
            val bitmap = withContext(Dispatchers.IO) {
                operationRepository.getOperationBitmap(position)
            }
            // The original photo path gives the result a non-null `resultPath`, so `save` goes on
            // to update the operation instead of just finishing.
            val pathToOriginal = operationRepository.getOperationFilePath(position)
            results.add(
                CartoonToolResult(
                    style = cookie.style,
                    resultPath = pathToOriginal,
                    bitmap = bitmap,
                    bitmapWidth = bitmap?.width ?: 0,
                    bitmapHeight = bitmap?.height ?: 0
                )
            )

            selectedResult = results.last()
            // re-assign so observers of the results stream are notified
            results = results
        }
    }

    /**
     * Waits for any running style load so the list is filled before searching. If no style id
     * matches, nothing is marked. Writing the list back to saved state keeps the mark after a
     * restart.
     */
    private fun markLastSelectedStyle(cookie: CartoonToolCookies) {
        viewModelScope.launch(Dispatchers.Default) {
            loadStylesJob?.join()
            stylesFlow.value.find { it.style.id == cookie.style.id }?.isMarked = true
            savedStateHandle[STYLES_KEY] = stylesFlow.value
        }
    }

    /**
     * After recreation the results and styles come back from saved state; the input bitmap and
     * the validated position are set up again unless this instance still holds them.
     */
    fun restore(position: Int) {
        if (buildBitmapJob == null) buildOriginalBitmap(position)
        if (position != -1 && operationRepository.getOperation(position)?.type() == 124) {
            operationPosition = position
        }
    }

    fun buildOriginalBitmap(operationPosition: Int) {
        // The job is stored so that `applyStyle` can join it before it uses `originalBitmap`.
        buildBitmapJob = viewModelScope.launch {
            originalBitmap =
                AiServiceInputBitmapBuilder(operationPosition, 2000).build()
        }
    }

    /**
     * Only the network and save jobs are cancelled; loading styles and building the bitmap keep
     * running. The progress state resets at once, without waiting for the cancelled jobs.
     */
    fun cancelRunningJobs() {
        applyStyleJob?.cancel()
        saveJob?.cancel()
        progressState = ProgressState.IDLE
    }

    /**
     * `NonCancellable` lets the cleanup finish even if `viewModelScope` is cancelled partway
     * through. Only a new operation deletes the history and operation files named with
     * `sessionUuid`, the same names `save` writes, while an existing operation keeps its files.
     */
    fun discardChanges() = viewModelScope.launch {
        withContext(NonCancellable + Dispatchers.IO) {
            if (operationPosition == -1) {
                deleteCacheFile(String.format(Operation.fileFormat(124), sessionUuid))
                deleteCacheFile(String.format(Operation.fileHistoryFormat(124), sessionUuid))
            }

            clearCacheInternal()
        }
    }

    fun sendUiEvent(event: CartoonToolViewEvent) {
        uiEvent = LiveDataEvent(event)
    }

    fun loadStyles() {
        // Returns early when the styles are already present, for example after being restored from
        // saved state. The job check stops two loads from running at once.
        if (stylesFlow.value.isNotEmpty()) return

        if (loadStylesJob?.isActive != true) {
            loadStylesJob = viewModelScope.launch(Dispatchers.Default) {
                val styles = CartoonConfigLoader.getInstance().getConfig(false).styles
                savedStateHandle[STYLES_KEY] = ArrayList(styles.map { CartoonStyleWithMark(it) })
            }
        }
    }

    /**
     * With no selection or a null result path, there is nothing to apply, so the tool simply
     * finishes.
     */
    fun save() {
        val currentResult = selectedResult
        if (currentResult?.resultPath == null) {
            sendUiEvent(CartoonToolViewEvent.Finish)
            return
        }

        Logger2.log("save")

        progressState = ProgressState.IN_PROGRESS
        saveJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            val session = PhotoHolderManager.getInstance().getSession2()
            val sessionBitmap = session.getBitmap()

            // The cookie stores the session's aspect ratio; a 1200x800 photo gives 1.5.
            val cartoonCookie = CartoonToolCookies(currentResult.style, sessionBitmap.width.toFloat() / sessionBitmap.height)

            // An in-memory bitmap is used when there is one. Otherwise the file at `resultPath` is
            // decoded using the stored width and height.
            val bitmap = currentResult.bitmap
                ?: BitmapLoader.decodeScaled(
                    PhotoPath.create(currentResult.resultPath),
                    null,
                    maxOf(currentResult.bitmapWidth, currentResult.bitmapHeight)
                )

            // The scale target is the session's longer side, for example 1200 for a 1200x800
            // photo.
            val resultBitmap = bitmap!!.scaleToMaxSide(maxOf(sessionBitmap.width, sessionBitmap.height))

            session.setBitmap2(resultBitmap, null)

            val historyFormat = Operation.fileHistoryFormat(124)

            // The history file gets the unscaled result. Both files are named with `sessionUuid`,
            // matching what `discardChanges` deletes.
            saveToFile(bitmap, String.format(historyFormat, sessionUuid))

            //Add operation
            if (operationPosition == -1) {
                saveToFile(bitmap, String.format(Operation.fileFormat(124), sessionUuid))
                operationRepository.addOperation(124, cartoonCookie, resultBitmap, sessionUuid)
            } else {
                operationRepository.replaceOperation(operationPosition, 124, cartoonCookie, resultBitmap, sessionUuid)
            }

            // Cached results are removed before the finish event, because the session now holds
            // the chosen bitmap.
            clearCacheInternal()

            sendUiEvent(CartoonToolViewEvent.FinishWithResult)
            progressState = ProgressState.IDLE
        }
    }

    fun applyStyle(context: Context, styleWithMark: CartoonStyleWithMark) {
        // Styles are compared by equality, so a style already rendered is reused without a network
        // call.
        val storedResult = results.find { it.style == styleWithMark.style }
        if (storedResult != null) {
            selectedResult = storedResult
            sendUiEvent(CartoonToolViewEvent.NavigateToResult)
            return
        }

        progressState = ProgressState.IN_PROGRESS
        applyStyleJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // When offline, the user gets the info dialog and the progress state is reset without
            // contacting the backend.
            if (!NetworkUtils.isConnected(context)) {
                sendUiEvent(CartoonToolViewEvent.ExportEvent.ShowInfoDialog)
                progressState = ProgressState.IDLE
                return@launch
            }

            // the request needs the original bitmap to be built
            buildBitmapJob?.join()

            val style = styleWithMark.style
            // These details are attached to the error dialog. The `responseTime` entry is added
            // only in the generic error branch.
            val errorData = mutableMapOf(
                "id" to style.id.toString(),
                "index" to style.index.toString(),
                "type" to style.type,
                "colorWeight" to style.colorWeight.toString(),
                "structureWeight" to style.structureWeight.toString(),
                "imgWidth" to originalBitmap!!.width.toString(),
                "imgHeight" to originalBitmap!!.height.toString(),
            )

            analytics.sendEvent(listOf("state" to "started"))

            val bytes = originalBitmap!!.compressToJpeg(95)

            try {
                val startTime = System.currentTimeMillis()
                // If no `StyleType` value matches `style.type`, the request falls back to
                // `CARTOON`.
                val response = Backend.getCurrent().aiService.dualStyleGan.api.inpaint(
                    DualStyleGANInpaintRequestData(
                        styleType = StyleType.values().firstOrNull { it.value == style.type } ?: StyleType.CARTOON,
                        index = style.index,
                        structWeight = style.structureWeight,
                        colorWeight = style.colorWeight,
                    ),
                    bytes.toRequestBody("image/jpeg".toMediaType())
                )

                // An empty artifact list leaves the style unmarked, stores no result and sends
                // `EmptyResult`.
                response.onSuccess { artifactsResponse ->
                    if (artifactsResponse.artifacts.isEmpty()) {
                        val params = listOf(
                            "state" to "finished",
                            EventKeys.EMPTY_RESULT_KEY to "empty"
                        )
                        analytics.sendEvent(params, startTime)

                        sendUiEvent(CartoonToolViewEvent.ShowDialog)
                    } else {
                        analytics.sendEvent(listOf("state" to "finished"), startTime)

                        // Only the first artifact is used. It is scaled to the original's longer
                        // side and normalized, then saved to the cache, which may return a null
                        // path.
                        val binaryArtifact = artifactsResponse.artifacts.first()
                        val convertedBitmap = binaryArtifact.toBitmapOrNull()!!
                        val resultBitmap = convertedBitmap.scaleToMaxSide(
                            maxOf(originalBitmap!!.width, originalBitmap!!.height)
                        ).normalized()
                        val cached = saveToCache(context, resultBitmap)

                        // if success, set mark on selected style
                        styleWithMark.isMarked = true
                        val result = CartoonToolResult(
                            style = styleWithMark.style,
                            resultPath = cached,
                            bitmap = resultBitmap,
                            bitmapWidth = resultBitmap.width,
                            bitmapHeight = resultBitmap.height
                        )
                        selectedResult = result
                        results.add(result)
                        // re-assign so observers of the results stream are notified
                        results = results

                        sendUiEvent(CartoonToolViewEvent.NavigateToResult)
                    }
                }.onFailure { e ->
                    if (e is CancellationException) {
                        analytics.sendEvent(listOf("state" to "cancelled"), startTime)
                    } else {
                        analytics.sendEvent(
                            listOf(
                                "state" to "error",
                                "reason" to e.toString(),
                            ), startTime
                        )

                        Logger2.e(e)
                        // The order matters: an `IOException` shows the info dialog, an HTTP error
                        // matched by `isGone` shows the gone dialog, and anything else shows the
                        // error dialog with `errorData`.
                        when {
                            e is IOException -> sendUiEvent(CartoonToolViewEvent.ExportEvent.ShowInfoDialog)

                            e is HttpException && e.isGone() -> sendUiEvent(CartoonToolViewEvent.ExportEvent.ShowGoneDialog)

                            else -> {
                                errorData["responseTime"] = (System.currentTimeMillis() - startTime).toString()
                                sendUiEvent(CartoonToolViewEvent.ExportEvent.ShowErrorDialog(e, errorData))
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // This catches a cancellation thrown directly, rather than one delivered through
                // `onFailure`.
                analytics.sendEvent(listOf("state" to "cancelled"))
            }

            // Reached after a success, an empty result, a handled failure or a caught
            // cancellation.
            progressState = ProgressState.IDLE
        }
    }

    /**
     * Deletes the "cartoon_tool" cache folder that `saveToCache` fills, and returns whether the
     * recursive delete succeeded.
     */
    private suspend fun clearCacheInternal(): Boolean = withContext(Dispatchers.IO) {
        File(FileIOTools.getCacheDir(AppCore.getAppContext()), "cartoon_tool").deleteRecursively()
    }

    private fun deleteCacheFile(fileName: String) {
        // These files live in the operations directory, not the cache. A failed delete is ignored.
        val operationsPath = AppCore.getLocalizer().sessionDir
        File(operationsPath, fileName).delete()
    }

    private fun saveToCache(context: Context, bitmap: Bitmap): String? {
        // The folder is created if it is missing. The millisecond timestamp in the file name keeps
        // each result's file distinct.
        val dir = File(FileIOTools.getCacheDir(context), "cartoon_tool").apply { mkdirs() }
        return FileIOTools.save2file(bitmap, dir.absolutePath, "cartoon_tool_${System.currentTimeMillis()}.jpg")
    }

    private fun saveToFile(bitmap: Bitmap, fileName: String): String {
        val path = AppCore.getLocalizer().sessionDir
        // The operations directory is the same one `deleteCacheFile` uses. The `!!` turns a failed
        // save into an exception, which `exceptionHandler` logs.
        return FileIOTools.save2file(bitmap, path, fileName)!!
    }

    companion object {

        private const val STYLES_KEY = "STYLES_KEY"
    }


}
