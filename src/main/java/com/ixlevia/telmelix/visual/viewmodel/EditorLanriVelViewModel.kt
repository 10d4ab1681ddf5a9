/*
 * Holds the state of an object-removal editing screen. It restores an existing operation's cookie
 * and previews, sends a mask plus a full-size base bitmap to LanriVelManager through two
 * request paths, and stores each answer as a new PreviewResultList with a scaled preview and a
 * temporary JPEG in the cache dir. Setting operationPosition starts building the base bitmap, and
 * both request coroutines join that job before reading originalBitmap. Most state sits in
 * SavedStateHandle-backed delegates, and outcomes reach the UI as LiveDataEvent values plus a
 * progress state. save() writes the chosen result into the photo holder and repository;
 * discardChanges() deletes or backs up the result files.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.cookie.LanriVelCookie
import com.ixlevia.telmelix.data.cookie.PreviewResultList
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapLoader
import com.ixlevia.telmelix.utils.ColorUtils
import com.ixlevia.telmelix.utils.ErrorReason
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.fold
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import app.lanrivel.LanriVelManager
import logging.Logger2 as Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.Serializable
import java.util.UUID
import java.util.Vector
import kotlin.io.copyTo

class EditorLanriVelViewModel(
    savedState: SavedStateHandle
) : ViewModel() {


    /**
     * Handles of the two in-flight request coroutines; cancelProcessing cancels both and sets them
     * to null.
     */
    private var thirdPartyJob: Job? = null
    private var ixleviaJob: Job? = null
    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()
    val apiMode = 1
    /**
     * Index of the edited operation in the repository, or -1 for a new operation. The setter
     * always starts building the base bitmap, even for -1. Only when the stored operation has type
     * 116 does it restore the cookie, previews, selection and undo stack. Example: a cookie with
     * selectedPosition 2 sets selectedIndex to 2, and undoHistory gets the path list of
     * resultsList[2].currentPreviewResult, or an empty list if that result is null.
     */
    var operationPosition = -1
        set(value) {
            field = value
            buildOriginalBitmap(value)
            if (field == -1) {
                return
            }
            val operation = operationRepository.getOperation(field)
            if (operation != null && operation.type() == 116) {
                val cookie = operation.cookie() as LanriVelCookie
                this.cookie = cookie
                previewResultList = PreviewResults(cookie.resultsList.toMutableList())
                selectedIndex = cookie.selectedPosition
                val currentPreviewResult = cookie.resultsList[selectedIndex].currentPreviewResult
                // The list is copied into a new ArrayList, so later pushes and pops on the undo
                // stack leave the cookie's own list as it was.
                undoHistory = ArrayList(currentPreviewResult?.pathList ?: arrayListOf<ColorSplashPath>())
            }
        }

    /**
     * Resolved on first access only, so the repository's current photo at that moment is kept for
     * the life of this view model.
     */
    val photoHolder: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }
    /**
     * Width divided by height of the current bitmap, computed once; for example 1200x800 gives
     * 1.5.
     */
    val aspectRatio by lazyUnsynchronized {
        photoHolder.bitmap.width.toFloat() / photoHolder.bitmap.height
    }

    var isFromPreview: Boolean by SerializableValueDelegate(savedState, { false }, null)

    /** The results are listed top to bottom in portrait and side by side in landscape. */
    val listOrientation: Int
        get() = if (AppCore.isLandscape()) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL

    /** The share of a square cell that the photo fills: 1 for a square photo, 0.5 for 2:1. */
    val imageAreaFraction: Float
        get() = minOf(aspectRatio, 1f / aspectRatio)

    data class PreviewResult(
        @Transient val smallBitmap: Bitmap? = null,
        val filePath: String? = null,
        val pathList: Vector<ColorSplashPath>? = null,
        val isLoading: Boolean = false,
    ) : Serializable

    /**
     * Serializable wrapper over the mutable list of result groups. Each element is one
     * PreviewResultList produced by a single request, and only the list operations the screen
     * needs are exposed.
     */
    data class PreviewResults(
        val previewResults: MutableList<PreviewResultList>
    ) : Serializable {

        fun add(previewResult: PreviewResultList): Boolean = previewResults.add(previewResult)

        fun any(predicate: (PreviewResultList) -> Boolean): Boolean = previewResults.any(predicate)

        fun clear() = previewResults.clear()

        fun find(predicate: (PreviewResultList) -> Boolean): PreviewResultList? = previewResults.find(predicate)

        operator fun get(index: Int): PreviewResultList = previewResults[index]

        fun indexOfFirst(predicate: (PreviewResultList) -> Boolean): Int = previewResults.indexOfFirst(predicate)

        operator fun set(index: Int, previewResult: PreviewResultList): PreviewResultList =
            previewResults.set(index, previewResult)
    }

    /**
     * Selected result group index, stored in SavedStateHandle and -1 before any selection;
     * selectedIndex reads and writes it through this LiveData.
     */
    val selectedIndexStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(savedState, -1, null)
    var selectedIndex: Int by MutableLiveDataDelegate(selectedIndexStream, true)

    /**
     * Added to the background coroutines launched for requests and for save, so an uncaught
     * exception there is passed to Logger.error.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwAble ->
        Logger.error(throwAble)
    }

    /**
     * Saved-state LiveData that starts with an empty list. Both success handlers add to the
     * current PreviewResults in place and assign the same instance back through previewResultList.
     */
    val previewResultListStream: MutableLiveData<PreviewResults> by SavedStateLiveDataDelegate(
        savedState,
        PreviewResults(mutableListOf()),
        null
    )
    var previewResultList: PreviewResults by MutableLiveDataDelegate(previewResultListStream, false)

    /**
     * Request coroutines join buildOriginalBitmapJob, because originalBitmap, the full-size base
     * they send, stays null until that job finishes.
     */
    private var buildOriginalBitmapJob: Job? = null
    private var originalBitmap: Bitmap? = null

    /**
     * Incremented once for each successful result from the second request path, and kept in saved
     * state.
     */
    var apiCallCount: Int by SerializableValueDelegate(savedState, { 0 }, null)

    /**
     * Undo and redo stacks of mask strokes in saved state; undoHistory is seeded from the stored
     * result when an existing operation is opened.
     */
    var undoHistory: ArrayList<ColorSplashPath> by SerializableValueDelegate(savedState, { ArrayList<ColorSplashPath>() }, null)
    var redoHistory: ArrayList<ColorSplashPath> by SerializableValueDelegate(savedState, { ArrayList<ColorSplashPath>() }, null)

    private val cookieStream: MutableLiveData<LanriVelCookie?> by SavedStateLiveDataDelegate<LanriVelCookie?>(
        savedState,
        null,
        null
    )
    /**
     * The getter reads the saved-state LiveData directly. The setter assigns on the main thread,
     * and from any other thread it posts the assignment to Dispatchers.Main.immediate, so a read
     * right after an off-main write can still return the old cookie.
     */
    var cookie: LanriVelCookie?
        get() = cookieStream.value
        set(value) {
            if (ColorUtils.isMainThread()) {
                cookieStream.value = value
            } else {
                viewModelScope.launch(Dispatchers.Main.immediate) {
                    cookieStream.value = value
                }
            }
        }

    /**
     * One-shot outcomes for the UI, wrapped in LiveDataEvent by emitUiEvent; each toString is
     * overridden to give a short plain name.
     */
    sealed class EditorLanriVelEvent {
        data object Finish : EditorLanriVelEvent() {
            override fun toString(): String {
                return "Finish"
            }
        }

        data class Error(val errorReason: ErrorReason, val throwable: Throwable?, val extras: Map<String, String>) : EditorLanriVelEvent() {
            override fun toString(): String {
                return "Error(errorReason=$errorReason, throwable=$throwable, extras=$extras)"
            }
        }

        data object ShowPreviewResults : EditorLanriVelEvent() {
            override fun toString(): String {
                return "ShowPreviewResults"
            }
        }

        data object FinishSaveChanges : EditorLanriVelEvent() {
            override fun toString(): String {
                return "FinishSaveChanges"
            }
        }

    }

    val uiEventStream = MutableLiveData<LiveDataEvent<EditorLanriVelEvent>>()
    private var uiEvent by MutableLiveDataDelegate(uiEventStream, true)

    val showPremiumFeatureDialogStream = MutableLiveData<LiveDataEvent<Unit>>()
    private var showPremiumFeatureDialog by MutableLiveDataDelegate(showPremiumFeatureDialogStream, true)

    /**
     * Starts Idle. The request paths set InProgressWithAd and save sets InProgressNoAd, while the
     * success, failure and cancel paths set it back to Idle.
     */
    val progressStateStream = MutableLiveData<EditorLanriVelProgressState>(EditorLanriVelProgressState.Idle)
    var progressState by MutableLiveDataDelegate(progressStateStream, true)

    private fun emitUiEvent(uiEvent: EditorLanriVelEvent) {
        this.uiEvent = LiveDataEvent(uiEvent)
    }

    /**
     * Lazy operation uuid, only computed when it is accessed
     */
    val operationUuid: UUID by lazyUnsynchronized {
        // A new operation, or a position whose operation is missing, gets a random UUID. The value
        // is fixed after the first read, so the file names built from it match between save and
        // discard.
        if (operationPosition == -1) {
            UUID.randomUUID()
        } else {
            operationRepository.getOperation(operationPosition)?.uuid
                ?: UUID.randomUUID()
        }
    }

    /**
     * A view model that comes back without its base bitmap, as after process death, sets the
     * position up again; one that outlived its screen keeps its results.
     */
    fun restore(position: Int) {
        if (buildOriginalBitmapJob == null) operationPosition = position
    }

    /**
     * Runs on viewModelScope's main dispatcher and replaces buildOriginalBitmapJob, so a later
     * request joins only the most recent build.
     */
    fun buildOriginalBitmap(operationPosition: Int) {
        buildOriginalBitmapJob = viewModelScope.launch {
            val aiServiceInputBitmapBuilder = AiServiceInputBitmapBuilder(operationPosition)
            originalBitmap = aiServiceInputBitmapBuilder.buildAiInputBitmap()
        }
    }

    /**
     * Public entry for the first request path. The given stroke list is cloned into every result
     * it produces.
     */
    fun removeObjectsViaIxlevia(undoHistory: Vector<ColorSplashPath>, maskBitmap: Bitmap) {
        processIxleviaApiRemoveObjects(maskBitmap, undoHistory)
    }

    /**
     * Public entry for the second request path, whose single result is added after any pending
     * first-path results.
     */
    fun removeObjectsViaThirdParty(undoHistory: Vector<ColorSplashPath>, maskBitmap: Bitmap) {
        processThirdPartyApiRemoveObjects(maskBitmap, undoHistory)
    }

    /**
     * Cancelling stops the request coroutines but keeps results that were already added; progress
     * returns to Idle at once.
     */
    fun cancelProcessing() {
        ixleviaJob?.cancel()
        ixleviaJob = null
        thirdPartyJob?.cancel()
        thirdPartyJob = null
        progressState = EditorLanriVelProgressState.Idle
    }

    /**
     * Runs on IO. For a new operation (-1), the result and history files named from operationUuid
     * through the type-116 formats are deleted. For an existing one, its primary file is copied
     * over the history file instead.
     */
    fun discardChanges() = viewModelScope.launch(Dispatchers.IO) {
        if (operationPosition == -1) {
            deleteFileByName(String.format(Operation.fileFormat(116), operationUuid))
            deleteFileByName(String.format(Operation.fileHistoryFormat(116), operationUuid))
        } else {
            backupResultFiles()
        }
    }

    /**
     * The name is resolved inside the localizer's files directory. The Boolean returned by delete
     * is ignored, so a missing file raises no error.
     */
    private fun deleteFileByName(name: String) {
        val directoryPath = AppCore.getLocalizer().getSessionDir()
        val file = File(directoryPath, name)
        file.delete()
    }

    fun requestPremiumFeatureDialog() {
        showPremiumFeatureDialog = LiveDataEvent(Unit)
    }

    /**
     * Called from the request coroutine. Each returned bitmap becomes a PreviewResult with a
     * scaled copy, a temp JPEG and its own clone of the strokes, and all of them go into one new
     * PreviewResultList through updateResult1And2. The scale limit is the photo's longer side; for
     * a 3000x2000 photo it is 3000.
     */
    private fun onIxleviaPreviewResultsReady(
        bitmaps: List<Bitmap>,
        pathList: Vector<ColorSplashPath>) {
        val photoBitmap = photoHolder.bitmap
        val newPreviewResultList = previewResultList

        val newPreviewResultList2 = PreviewResultList().apply {
            updateResult1And2(
                bitmaps.map { bitmap ->
                    PreviewResult(
                        smallBitmap = BitmapLoader.scaleBitmap(bitmap, maxOf(photoBitmap.width, photoBitmap.height)),
                        filePath = saveTempPreviewFile(bitmap),
                        pathList = ColorUtils.cloneCookiesVector(pathList),
                    )
                }
            )
        }

        newPreviewResultList.add(newPreviewResultList2)

        previewResultList = newPreviewResultList
        emitUiEvent(EditorLanriVelEvent.ShowPreviewResults)
        progressState = EditorLanriVelProgressState.Idle
    }

    /**
     * Resets progress to Idle and hands the failure reason, throwable and extras to the UI as an
     * Error event.
     */
    private fun onRemoveObjectsFailed(
        errorReason: ErrorReason,
        throwable: Throwable?,
        extras: Map<String, String>,
    ) {
        progressState = EditorLanriVelProgressState.Idle
        emitUiEvent(EditorLanriVelEvent.Error(errorReason, throwable, extras))
    }

    /**
     * Progress is set before launching, so the loader with an ad shows at once. The coroutine
     * joins the bitmap build first, then scales the mask to the base bitmap's exact size (for
     * example 1000x750 to 4000x3000) and folds the outcome into success or failure.
     */
    private fun processIxleviaApiRemoveObjects(
        bitmap: Bitmap,
        pathList: Vector<ColorSplashPath>
    ) {
        progressState = EditorLanriVelProgressState.InProgressWithAd
        ixleviaJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            buildOriginalBitmapJob?.join()

            val original = originalBitmap!!
            val originalSizeBitmap = Bitmap.createScaledBitmap(bitmap, original.width, original.height, true)

            LanriVelManager.removeObjectIxlevia(original, originalSizeBitmap)
                .fold(
                    { onIxleviaPreviewResultsReady(it, pathList) },
                    { errorReason, throwable, extras ->
                        onRemoveObjectsFailed(errorReason, throwable, extras)
                    }
                )
        }
    }

    /**
     * Same flow as the first path, but on success only the first returned bitmap is used.
     */
    private fun processThirdPartyApiRemoveObjects(
        bitmap: Bitmap,
        pathList: Vector<ColorSplashPath>
    ) {
        progressState = EditorLanriVelProgressState.InProgressWithAd
        thirdPartyJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            buildOriginalBitmapJob?.join()

            val original = originalBitmap!!
            val originalSizeBitmap = Bitmap.createScaledBitmap(bitmap, original.width, original.height, true)

            LanriVelManager.removeObject(original, originalSizeBitmap)
                .fold(
                    { onThirdPartyApiPreparePreviewSuccess(it.first(), pathList) },
                    { errorReason, throwAble, extras ->
                        onRemoveObjectsFailed(errorReason, throwAble, extras)
                    },
                )
        }
    }

    /**
     * Launched on the main dispatcher, so the temp file write and the list update both run there.
     * apiCallCount is incremented only after the join, and the single bitmap becomes its own group
     * through updateResult3.
     */
    private fun onThirdPartyApiPreparePreviewSuccess(
        firstBitmap: Bitmap,
        pathList: Vector<ColorSplashPath>
    ) = viewModelScope.launch {
        val file = saveTempPreviewFile(firstBitmap)
        // waits for the Ixlevia request so that its results are added first
        ixleviaJob?.join()
        apiCallCount++
        val photoBitmap = photoHolder.bitmap
        val newPreviewResultList = previewResultList

        val newPreviewResultList3 = PreviewResultList().apply {
            updateResult3(
                PreviewResult(
                smallBitmap = BitmapLoader.scaleBitmap(firstBitmap, maxOf(photoBitmap.width, photoBitmap.height)),
                filePath = file,
                pathList = ColorUtils.cloneCookiesVector(pathList),
            ))
        }

        newPreviewResultList.add(newPreviewResultList3)

        previewResultList = newPreviewResultList
        emitUiEvent(EditorLanriVelEvent.ShowPreviewResults)
        progressState = EditorLanriVelProgressState.Idle
    }


    /**
     * Builds a cookie from every result group and the selected index, then loads the selected
     * group's current result file. That bitmap is scaled by the photo's longer side and set as the
     * working bitmap. The scaled bitmap is stored with the operation, saved as new for -1 or
     * written at operationPosition otherwise. The unscaled loaded bitmap goes to the files written
     * by saveResultBitmap, and FinishSaveChanges is emitted only after all writes.
     */
    fun save() {
        progressState = EditorLanriVelProgressState.InProgressNoAd

        viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            val cookie = LanriVelCookie(previewResultList.previewResults, selectedIndex)

            // selectedIndex must be a valid group index here; otherwise the lookup throws and the
            // exception handler logs it.
            val path = previewResultList.previewResults[selectedIndex].currentPreviewResult?.filePath
            val photoPath = PhotoPath.create(path)
            val workBitmap = BitmapLoader.loadBitmap(photoPath)

            val resultBitmap = photoHolder.bitmap.let { bitmap ->
                val scaledBitmap = BitmapLoader.scaleBitmap(workBitmap, maxOf(bitmap.width, bitmap.height))

                photoHolder.setBitmap2(scaledBitmap, null)

                scaledBitmap
            }

            if (operationPosition == -1) {
                operationRepository.addOperation(116, cookie, resultBitmap!!, operationUuid)
            } else {
                operationRepository.replaceOperation(operationPosition, 116, cookie, resultBitmap!!, operationUuid)
            }
            saveResultBitmap(workBitmap!!)

            progressState = EditorLanriVelProgressState.Idle

            emitUiEvent(EditorLanriVelEvent.FinishSaveChanges)
        }
    }

    /**
     * Copies the result file over the history file, overwriting it; when the copy throws, the
     * exception is caught and the history file is not replaced.
     */
    private fun backupResultFiles() {
        val directoryPath = AppCore.getLocalizer().getSessionDir()
        val primary =
            File(directoryPath, String.format(Operation.fileFormat(116), operationUuid))
        val backup =
            File(directoryPath, String.format(Operation.fileHistoryFormat(116), operationUuid))
        try {
            primary.copyTo(backup, true)
        } catch (e: Exception) {
        }
    }

    /**
     * The history file is always written. The primary file is written only for a new operation;
     * for an existing one it is left as it is, and discardChanges copies it over the history file.
     */
    private fun saveResultBitmap(resultBitmap: Bitmap) {
        val localizer = AppCore.getLocalizer()
        val directoryPath = localizer.getSessionDir()
        val fileNameBackup = String.format(Operation.fileHistoryFormat(116), operationUuid)
        FileIOTools.save2file(resultBitmap, directoryPath, fileNameBackup)!!
        if (operationPosition == -1) {
            val fileName = String.format(Operation.fileFormat(116), operationUuid)
            FileIOTools.save2file(resultBitmap, directoryPath, fileName)!!
        }
    }

    /**
     * Writes to the app cache dir under a name taken from System.nanoTime and returns the path
     * from save2file, which save() later loads.
     */
    private fun saveTempPreviewFile(bitmap: Bitmap): String {
        val path = FileIOTools.getCacheDir(AppCore.getAppContext()).absolutePath
        val name = System.nanoTime().toString() + ".jpg"
        return FileIOTools.save2file(bitmap, path, name)!!
    }

    /**
     * True only when there are at least two stroke entries and the list does not equal the stored
     * path list of the selected result. Vector equality compares elements in order, so an
     * unchanged restored list gives false.
     */
    fun canUndo(undoHistory: Vector<ColorSplashPath>): Boolean {
        val pathList = cookie?.resultsList?.get(selectedIndex)?.currentPreviewResult?.pathList
        return pathList != undoHistory && undoHistory.size > 1
    }

    /**
     * Requires the service to be enabled, and then either a user who is not free or a positive
     * value under either stored preference key.
     */
    fun canUseAiFeatures(): Boolean {
        return LanriVelManager.isEnabled() && (AppCore.isPremium() ||
                AppCore.getPreferences().getInt("CD_CREDITS") > 0 ||
                AppCore.getPreferences().getInt("CD_REWARDED_COUNT") > 0)
    }

    /**
     * Read from LanriVelManager on every access, not cached; hasAiCredits also needs
     * rewardCount above zero.
     */
    val isAiServiceReady get() = LanriVelManager.isAvailable()

    val hasAiCredits get() = LanriVelManager.run {
        isEnabled() && getRewardCount() > 0
    }

    /**
     * Cancels the request coroutines and resets progress before the scope is cleared.
     */
    override fun onCleared() {
        cancelProcessing()
        super.onCleared()
    }

    /**
     * inProgress and showAd let the UI choose between no loader, a plain loader and a loader with
     * an ad.
     */
    sealed class EditorLanriVelProgressState(val inProgress: Boolean, val showAd: Boolean) {
        data object Idle : EditorLanriVelProgressState(inProgress = false, showAd = false) {
            override fun toString(): String {
                return "Idle"
            }
        }

        data object InProgressNoAd : EditorLanriVelProgressState(inProgress = true, showAd = false) {
            override fun toString(): String {
                return "InProgressNoAd"
            }
        }

        data object InProgressWithAd : EditorLanriVelProgressState(inProgress = true, showAd = true) {
            override fun toString(): String {
                return "InProgressWithAd"
            }
        }
    }

}
