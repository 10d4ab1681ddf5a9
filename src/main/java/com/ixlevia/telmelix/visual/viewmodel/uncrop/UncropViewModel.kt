/*
 * Runs an uncrop editing session: it builds an input bitmap from a stored operation, sends it to
 * IxleviaUncropApi with a chosen ratio, and collects each returned image as an UncropResult. The
 * chosen result is then written into the editable image and saved as an operation of type 128.
 * buildOriginalBitmap stores bitmapJob, and initWithOperation and performUncrop join it before
 * using the bitmap. operationPosition, set only by initWithOperation, decides whether saving adds
 * a new operation or replaces one. Results, the selected result and the ratios live in
 * SavedStateHandle, while images are cached under an "uncrop_tool" folder that discard and save
 * both delete.
 */
package com.ixlevia.telmelix.visual.viewmodel.uncrop

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.ai.lanrivel.api.ixlevia.IxleviaUncropApi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.cookie.UncropCookies
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.fold
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.text2image.data.local.UncropRatio
import app.rewards.LanriVelCredits
import app.bitmaps.scaleToMaxSide
import app.style.StyleDimension
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exposes progress, one-shot outcomes, the source bitmap and the result list as LiveData, and
 * keeps its selection state in the given SavedStateHandle.
 */
class UncropViewModel(
    savedState: SavedStateHandle
) : ViewModel() {
    // Size presets: id, group, width, height
    val presets = listOf(
        StyleDimension(0, 1, -1, -1),
        StyleDimension(1, 1, 1080, 1080),
        StyleDimension(2, 1, 1080, 1350),
        StyleDimension(3, 1, 1080, 1920),
        StyleDimension(4, 1, 320, 320),
        StyleDimension(5, 2, 1200, 630),
        StyleDimension(6, 2, 1080, 1080),
        StyleDimension(7, 2, 1080, 1920),
        StyleDimension(8, 2, 1640, 856),
        StyleDimension(9, 2, 820, 312),
        StyleDimension(10, 2, 170, 170),
        StyleDimension(11, 3, 2560, 1440),
        StyleDimension(12, 3, 1280, 720),
        StyleDimension(13, 3, 1080, 1920),
        StyleDimension(14, 3, 800, 800),
        StyleDimension(15, 4, 1500, 500),
        StyleDimension(16, 4, 1024, 512),
        StyleDimension(17, 4, 400, 400),
        StyleDimension(18, 5, 1200, 627),
        StyleDimension(19, 5, 1584, 396),
        StyleDimension(20, 5, 400, 400),
        StyleDimension(21, 6, 800, 1200),
        StyleDimension(22, 6, 1080, 1920),
        StyleDimension(23, 6, 800, 450),
        StyleDimension(24, 6, 165, 165),
        StyleDimension(25, 7, 800, 800),
        StyleDimension(26, 7, 800, 400),
        StyleDimension(27, 7, 500, 500),
        StyleDimension(28, 8, 1600, 1200),
        StyleDimension(29, 8, 600, 600),
        StyleDimension(30, 9, 1080, 1080),
        StyleDimension(31, 9, 1000, 800),
        StyleDimension(32, 9, 1080, 1920),
        StyleDimension(33, 9, 200, 200),
        StyleDimension(34, 9, 1590, 400),
        StyleDimension(35, 9, 1200, 800),
        StyleDimension(36, 10, 1680, 1680),
        StyleDimension(37, 10, 1024, 768),
        StyleDimension(38, 10, 1944, 600),
        StyleDimension(39, 10, 288, 288),
    )

    /**
     * Each outcome is wrapped in a LiveDataEvent before it is stored; postUiEvent is the only
     * writer in this class.
     */
    private val uiEventsStream = MutableLiveData<LiveDataEvent<UncropOutcome>>()
    private var uiEvents by MutableLiveDataDelegate(uiEventsStream, true)

    val uiEventsLiveData: LiveData<LiveDataEvent<UncropOutcome>> = uiEventsStream

    /**
     * Starts Idle, and every path that shows Processing or ProcessingWithAd sets it back to Idle
     * when it finishes.
     */
    private val progressStateStream = MutableLiveData<UncropState>(UncropState.Idle)
    private var progressState by MutableLiveDataDelegate(progressStateStream, true)

    val progressStateLiveData: LiveData<UncropState> = progressStateStream

    private val originalBitmapStream = MutableLiveData<Bitmap?>(null)
    /**
     * The setter writes LiveData.value, so it must run on the main thread; buildOriginalBitmap
     * calls it inside viewModelScope, which dispatches to main.
     */
    var originalBitmap: Bitmap?
        get() = originalBitmapStream.value
        private set(value) {
            originalBitmapStream.value = value
        }

    /**
     * -1 means a new operation that has no saved position yet; only initWithOperation changes it,
     * and only after the operation's type has been checked.
     */
    private var operationPosition = -1
    var previousSelectedPosition by SerializableValueDelegate(savedState, { -1 }, null)

    private val operationRepository = OperationRepository()
    private val photoRepository = PhotoRepository()
    private val editableImage = photoRepository.getEditableImage()

    /**
     * The ratio the user picked; while it is UncropRatio.NONE, performUncrop returns without
     * calling the API.
     */
    private val _dimensionRatioStream by SavedStateLiveDataDelegate(savedState, UncropRatio.NONE, null)
    val dimensionRatioLiveData: LiveData<UncropRatio> = _dimensionRatioStream
    var dimensionRatio by MutableLiveDataDelegate(_dimensionRatioStream, true)

    private val _resultsStream by SavedStateLiveDataDelegate(savedState, arrayListOf<UncropResult>(), null)
    /**
     * Changes are made in place, and each one is followed by results = results, which hands the
     * same list back through the delegate setter.
     */
    private var results: ArrayList<UncropResult> by MutableLiveDataDelegate(_resultsStream, false)

    val resultsLiveData: LiveData<ArrayList<UncropResult>> = _resultsStream
    var selectedResult: UncropResult? by SerializableSavedStateDelegate(savedState, null, null)
    val bitmapLiveData: LiveData<Bitmap?> = originalBitmapStream

    /**
     * Fixed the first time it is read: if discardChanges or saveResult reads it while
     * operationPosition is still -1, a random UUID is kept even after a position is set later.
     */
    val operationUuid by lazyUnsynchronized {
        if (operationPosition == -1) UUID.randomUUID()
        else operationRepository.getOperation(operationPosition)?.uuid ?: UUID.randomUUID()
    }
    /**
     * consume() is called once for each successful uncrop.
     */
    private val creditsConfig = LanriVelCredits(CREDITS_KEY, REWARDED_KEY)
    /**
     * Stays -1 until updateMaxImageSize runs, and is passed to AiServiceInputBitmapBuilder on each
     * build.
     */
    private var maxImageSize by SerializableValueDelegate(savedState, { -1 }, null)
    private var bitmapJob: Job? = null
    private var uncropJob: Job? = null

    var originalBitmapRatio by SerializableValueDelegate(savedState, { UncropRatio.NONE }, null)
        private set

    /**
     * Reduces the bitmap's size to its simplest ratio before matching it: 1080x1350 has gcd 270,
     * which gives 4:5. If UncropRatio.find returns null, NONE is stored.
     */
    fun buildOriginalBitmap(operationPosition: Int) {
        bitmapJob = viewModelScope.launch {
            progressState = UncropState.Processing
            val aiServiceInputBitmapBuilder = AiServiceInputBitmapBuilder(operationPosition, maxImageSize)
            val bitmap = aiServiceInputBitmapBuilder.build()
            val (widthRatio, heightRatio) = bitmap.width.toFloat().reduceRatio(bitmap.height.toFloat())
            originalBitmapRatio = UncropRatio.find(widthRatio, heightRatio, 0.05f) ?: UncropRatio.NONE
            originalBitmap = bitmap
            progressState = UncropState.Idle
        }
    }

    /**
     * The cancelled job never reaches its own Idle assignment, so Idle is set here right away.
     */
    fun cancelUncrop() {
        uncropJob?.cancel()
        progressState = UncropState.Idle
    }

    /**
     * Deletes only the "uncrop_tool" cache folder that saveBitmapToCache writes to, and does so on
     * the IO dispatcher.
     */
    private suspend fun clearCacheInternal() = withContext(Dispatchers.IO) {
        val cacheDir = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "uncrop_tool")
        cacheDir.deleteRecursively()
    }

    /**
     * NonCancellable lets the deletion finish even if viewModelScope is cancelled. Session files
     * are removed only for a new operation (position -1), so an existing operation keeps its
     * files.
     */
    fun discardChanges() = viewModelScope.launch {
        withContext(NonCancellable + Dispatchers.IO) {
            if (operationPosition == -1) {
                val cacheFileName = Operation.fileFormat(128).format(operationUuid)
                deleteCacheFile(cacheFileName)
                val fileName = Operation.fileHistoryFormat(128).format(operationUuid)
                deleteCacheFile(fileName)
            }

            clearCacheInternal()
        }
    }

    /**
     * The result of File.delete is ignored, so a file that is missing is not an error.
     */
    private fun deleteCacheFile(fileName: String) {
        val cacheDir = AppCore.getLocalizer().getSessionDir()
        File(cacheDir, fileName).delete()
    }

    fun postUiEvent(uiEvent: UncropOutcome) {
        uiEvents = LiveDataEvent(uiEvent)
    }

    fun updateMaxImageSize(maxImageSize: Int) {
        // The value is doubled before storing: 1024 becomes 2048. It only affects bitmaps built
        // after this call.
        val maxImageSize = maxImageSize * 2
        if (this.maxImageSize != maxImageSize) {
            this.maxImageSize = maxImageSize

        }
    }

    /**
     * The bitmap build starts before any check, so it runs even for -1 or an invalid operation. A
     * missing operation or any type other than 128 throws IllegalArgumentException.
     */
    suspend fun initWithOperation(operationPosition: Int) {
        buildOriginalBitmap(operationPosition)
        if (operationPosition == -1) return

        val operation = operationRepository.getOperation(operationPosition)
        if (operation == null || operation.type() != 128) {
            throw IllegalArgumentException("Wrong operation type")
        }

        this.operationPosition = operationPosition

        val cookies = operation.cookie() as UncropCookies
        // Waits for the bitmap build before loading the operation's stored bitmap on the IO
        // dispatcher.
        bitmapJob?.join()
        val copyOfDilationBitmap = withContext(Dispatchers.IO) {
            operationRepository.getOperationBitmap(operationPosition)
        }
        // Throws if the cookies give no ratio wrapper.
        val uncropRatioWrapper = cookies.toUncropRatioWrapper()!!
        // Drops the first entry that has the same ratio wrapper and no bitmap, so this ratio is
        // not listed twice.
        results.indexOfFirst { it.ratioWrapper == uncropRatioWrapper && it.bitmap == null }.takeIf { it != -1 }?.let {
            results.removeAt(it)
        }

        // The entry has no resultPath, so saveResult treats it as not ready and posts Loading. It
        // is added at index 0, while new uncrop results are added at the end.
        selectedResult = UncropResult(uncropRatioWrapper, null, copyOfDilationBitmap, copyOfDilationBitmap?.width ?: 0, copyOfDilationBitmap?.height ?: 0)
        results.add(0, selectedResult!!)
        results = results
    }

    /**
     * True only if the tool is active and the user is premium or has a positive value in either
     * counter; a missing counter counts as 0.
     */
    fun isUncropCreditsAvailable(): Boolean {
        val skyOptionsConfigProvider = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return skyOptionsConfigProvider.uncropToolState.isActive() &&
                (AppCore.isPremium() ||
                        AppCore.getPreferences().getIntWithDefault(CREDITS_KEY, 0) > 0 ||
                        AppCore.getPreferences().getIntWithDefault(REWARDED_KEY, 0) > 0)
    }

    /**
     * The early return happens before progressState changes, so a call with no bitmap or no ratio
     * leaves the UI state as it was.
     */
    fun performUncrop() {
        uncropJob = viewModelScope.launch {
            bitmapJob?.join()
            if (originalBitmap == null || dimensionRatio == UncropRatio.NONE) return@launch
            progressState = UncropState.ProcessingWithAd
            val uncropRatioWrapper = UncropRatioWrapper.create(
                dimensionRatio,
                AppCore.getPreferences().getIntWithDefault(KEY_IMAGE_WIDTH, 2000),
                AppCore.getPreferences().getIntWithDefault(KEY_IMAGE_HEIGHT, 2000)
            )
            // The property is copied once so that the bitmap sent to the API and any later use
            // refer to the same image during the suspension.
            val originalBitmap = originalBitmap!!
            val result = IxleviaUncropApi.uncropAsync(uncropRatioWrapper, originalBitmap)
            result.fold({
                // A credit is used only on success. The image is cached to disk, added at the end
                // of results, and Dismissed is posted.
                creditsConfig.consume()
                val path = saveBitmapToCache(AppCore.getAppContext(), it)
                results.add(
                    UncropResult(
                        uncropRatioWrapper,
                        PhotoPath.create(path),
                        it,
                        it.width,
                        it.height
                    )
                )
                results = results
                postUiEvent(UncropOutcome.Dismissed)
                progressState = UncropState.Idle
            }, { message, exception, tag ->
                postUiEvent(UncropOutcome.Error(message, exception, tag))
                progressState = UncropState.Idle
            })
        }
    }

    private var saveJob: Job? = null

    /**
     * The check runs on the calling thread, and the bitmap work runs on Dispatchers.Default. If
     * the bitmap is no longer in memory, it is reloaded from resultPath at its stored size.
     */
    fun saveResult() {
        val selectedResult = selectedResult
        if (selectedResult == null || selectedResult.resultPath == null) {
            postUiEvent(UncropOutcome.Loading)
            return
        }
        progressState = UncropState.Processing
        saveJob = viewModelScope.launch(Dispatchers.Default) {
            val originalBitmap = selectedResult.bitmap ?: BitmapUtils.loadScaledBitmap(
                selectedResult.resultPath,
                selectedResult.bitmapWidth,
                selectedResult.bitmapHeight,
                selectedResult.bitmapWidth
            )
            // Fits the result to the editable image's longer side: for a 1600x1200 editable image,
            // the target side is 1600. The unscaled bitmap is what goes to the files.
            val resultBitmap = originalBitmap!!.scaleToMaxSide(maxOf(editableImage.bitmap.width, editableImage.bitmap.height))

            editableImage.setBitmap2(resultBitmap, null)
            val savedRatio = selectedResult.ratioWrapper
            // Custom ratios keep their own size; every other ratio uses the stored preference
            // size, which defaults to 2000.
            val width = if (savedRatio.isCustom) savedRatio.customWidth else AppCore.getPreferences().getIntWithDefault(KEY_IMAGE_WIDTH, 2000)
            val height = if (savedRatio.isCustom) savedRatio.customHeight else AppCore.getPreferences().getIntWithDefault(KEY_IMAGE_HEIGHT, 2000)
            val cookies =
                UncropCookies(savedRatio.ratio.ratioW, savedRatio.ratio.ratioH, width, height, savedRatio.isCustom)
            // The history file is always written. A new operation also gets its cache file and is
            // added to the repository, while an existing one is replaced at its position.
            val fileName = Operation.fileHistoryFormat(128).format(operationUuid)
            saveBitmapToFile(originalBitmap, fileName)
            if (operationPosition == -1) {
                val cacheFileName = Operation.fileFormat(128).format(operationUuid)
                saveBitmapToFile(originalBitmap, cacheFileName)
                operationRepository.addOperation(128, cookies, resultBitmap, operationUuid)
            } else {
                operationRepository.replaceOperation(operationPosition, 128, cookies, resultBitmap, operationUuid)
            }
            clearCacheInternal()
            // Notify UI
            postUiEvent(UncropOutcome.Cancelled)

            progressState = UncropState.Idle
        }
    }

    /**
     * Files are named by the current time in milliseconds. An empty string is returned when
     * save2file gives null.
     */
    private fun saveBitmapToCache(context: Context, bitmap: Bitmap): String {
        val cacheDir = File(FileIOTools.getCacheDir(context), "uncrop_tool")
        cacheDir.mkdirs()
        val filePath =
            FileIOTools.save2file(bitmap, cacheDir.absolutePath, "uncrop_tool_${System.currentTimeMillis()}.jpg")
        return filePath ?: ""
    }

    /**
     * The !! throws if the save returns null, which ends the save coroutine before the operation
     * is stored.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, fileName: String): String {
        val cacheDir = AppCore.getLocalizer().getSessionDir()
        return FileIOTools.save2file(bitmap, cacheDir, fileName)!!
    }


    /**
     * False when nothing is selected or the selected result's ratio is UncropRatio.NONE.
     */
    fun isRatioSelected(): Boolean {
        val selectedResult = selectedResult
        return selectedResult != null && selectedResult.ratioWrapper.ratio != UncropRatio.NONE
    }


    /**
     * Checks credits > -1, so a credits value of 0 still returns true while the tool is active.
     */
    fun shouldShowInterstitial(): Boolean {
        val remoteConfigProvider = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val skyReplaceConfig = remoteConfigProvider.uncropToolState
        return skyReplaceConfig.isActive() && skyReplaceConfig.credits > -1
    }

    /** Whether free credits come back with time (the remote config gives the tool credits); the premium dialog says so. */
    val creditsRestoreTime: Boolean
        get() = (AppCore.getTemplates().getConfig(false) as AppRemoteConfig).uncropToolState.hasCredits()

    /**
     * Needs a rewarded value of at least 1 as well as an active tool.
     */
    fun isRewardedAdAvailable(): Boolean {
        val remoteConfigProvider = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val skyReplaceConfig = remoteConfigProvider.uncropToolState
        return skyReplaceConfig.isActive() && skyReplaceConfig.rewarded > 0
    }

    /**
     * Preference keys: the width and height keys give the non-custom output size, and the two
     * counter keys are shared with LanriVelCredits and isUncropCreditsAvailable.
     */
    companion object {
        private const val KEY_IMAGE_WIDTH = "UNCROP_CUSTOM_IMAGE_WIDTH"
        private const val KEY_IMAGE_HEIGHT = "UNCROP_CUSTOM_IMAGE_HEIGHT"

        private const val REWARDED_KEY = "UNCROP_TOOL_REWARDED_COUNT"
        private const val CREDITS_KEY = "UNCROP_TOOL_CREDITS"
    }

    /**
     * Divides both sides by their gcd: 1920 and 1080 share 120, which gives 16 to 9.
     */
    private fun Float.reduceRatio(other: Float): Pair<Float, Float> {
        val gcd = gcd(this, other)
        return this / gcd to other / gcd
    }

    /**
     * Euclid's algorithm using float remainder. It is exact for whole-number sizes, and gcd(x, 0)
     * returns x. If both values are 0 it returns 0, and reduceRatio's divisions then give NaN.
     */
    private fun gcd(a: Float, b: Float): Float {
        var a = a
        var b = b
        while (b != 0f) {
            val t = b
            b = a % b
            a = t
        }
        return a
    }
}
