/*
 * Manages a background-replacement edit of one photo. The settings object called cookies is kept
 * in SavedStateHandle, and each new cookies value is rendered by SolteRiaAlgorithm on a background
 * job. The job publishes the composite, the cut-out, a small mask and the cut-out bounds through
 * LiveData. Picking a colour, texture, Pixabay image, algorithm or preset only prepares
 * tmpCookies, and blur sliders preview through a separate processing thread. The owner must assign
 * the sibling view models and call loadOperation or applyOperation before anything else. save then
 * waits for the pending render, stores or replaces an operation and records analytics.
 */
package com.ixlevia.telmelix.visual.viewmodel.replace_background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SolteRiaAnalyticsCategoryItemEntity
import app.obvelio.config.ObveLioCategories
import app.obvelio.config.ObveLioConfigLoader
import obvelio.toLocalCategory
import com.bumptech.glide.Glide
import com.ixlevia.cloningstamp.components.CloneCookie
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.algorithm.SolteRiaAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.data.replace_background.db.SolteRiaAnalyticsDatabase
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.GradientManager
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TextureRepository
import com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.utils.preset.PresetLogger
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import com.ixlevia.telmelix.visual.viewmodel.PresetDownloadViewModel
import com.ixlevia.pixabay.ImageItem
import cookiehistory.hasSegmentationTask
import app.bitmaps.scaleToMaxSide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2 as Logger
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Vector

/**
 * SavedStateHandle keeps the cookies, the blur values, the preview action and the foreground
 * bounds across process recreation. The bitmaps live only in plain LiveData and in lazy values
 * read from PhotoRepository.
 */
class SolteRiaViewModel(
    private val savedState: SavedStateHandle
) : ViewModel() {

    /**
     * Holds the latest render started by applyCookiesToPhoto, which cancels it before starting
     * another. save joins it so the bitmap it stores matches the current cookies.
     */
    private var applyJob: Job? = null

    /**
     * The owner must assign these before use: setupFromCookies and save read
     * maskSettingsViewModel, and onPixabayImageSelected reads pixabayViewModel. Reading one before
     * it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var presetViewModel: PresetDownloadViewModel
    lateinit var pixabayViewModel: SolteRiaPixabayViewModel
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    private val analyticsDatabase: SolteRiaAnalyticsDatabase by lazyUnsynchronized {
        SolteRiaAnalyticsDatabase.getDatabase(AppCore.getAppContext())
    }
    private val operationRepository = OperationRepository()
    private val photoRepository = PhotoRepository()
    val photoDataSource: EditableImage by
        lazyUnsynchronized { photoRepository.getEditableImage() }
    /**
     * originalBitmap is the source of every render and is shown as it is when cookies are null.
     */
    val originalBitmap: Bitmap by
        lazyUnsynchronized { photoRepository.getBitmap() }
    val thumbnailBitmap: Bitmap by
        lazyUnsynchronized { originalBitmap.scaleToMaxSide(512) }
    /**
     * Every SegmentationTask this class creates takes this ratio from the repository.
     */
    val segmentationRatio: Float by
        lazyUnsynchronized { photoRepository.getAspectRatio() }

    private val _categories = MutableLiveData<List<ObveLioLocalCategory>>(emptyList())
    val categoriesStream: LiveData<List<ObveLioLocalCategory>> = _categories
    var categories by MutableLiveDataDelegate(categoriesStream, true)
    /**
     * Starts at -1.0f, the same value applyPreviewAction writes when it resets the blur before
     * each new action.
     */
    val blurLevelStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, -1.0f, null)
    var blurLevel by MutableLiveDataDelegate(blurLevelStream, true)
    val radialBlurAngleStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, -1.0f, null)
    var radialBlurAngle by MutableLiveDataDelegate(radialBlurAngleStream, true)
    private val _blurResult = MutableLiveData<Bitmap>()
    val blurResultStream: LiveData<Bitmap> = _blurResult
    private var blurResult by MutableLiveDataDelegate(blurResultStream, true)
    /**
     * A value of -1 means save adds a new operation; any other value is the index of the operation
     * that save replaces. Only loadOperation changes it.
     */
    var operationIndex = -1
        private set

    /**
     * Holds the restored object itself rather than a clone, or null when the operation had no
     * cookies.
     */
    private val operationCookiesLiveData =
        savedState.getLiveData<SolteRiaCookies?>("OPERATION_COOKIES", null)
    var operationCookies by MutableLiveDataDelegate(operationCookiesLiveData, true)
    /**
     * Backing store of cookies. tmpCookies is a separate value that applyPreviewAction and the
     * blur previews edit, and isTmpCookiesChanged compares it with cookies.
     */
    val tmpCookiesLiveData =
        savedState.getLiveData<SolteRiaCookies?>("CURRENT_COOKIES", null)
    var tmpCookiesHistory: ArrayList<ColorSplashPath> by
        SerializableValueDelegate(savedState, { ArrayList<ColorSplashPath>() }, null)

    // The initial value is a copy of the cookies restored at construction time
    var tmpCookies: SolteRiaCookies? by SerializableSavedStateDelegate(
        savedState, cookies?.cloneObject()?.let { initialTmpCookies -> { initialTmpCookies } }, null
    )

    private val _applyProgress = MutableLiveData(ProgressState.IDLE)
    val applyProgress: LiveData<ProgressState>
        get() = _applyProgress
    var applyCookiesProgressState by MutableLiveDataDelegate(_applyProgress, true)
    private val _state = MutableLiveData(SolteRiaState.IDLE)
    val stateStream: LiveData<SolteRiaState>
        get() = _state
    var state by MutableLiveDataDelegate(_state, true)
    private val _mainBitmap = MutableLiveData<Bitmap>()
    val mainBitmapStream: LiveData<Bitmap> = _mainBitmap
    var mainBitmap by MutableLiveDataDelegate(mainBitmapStream, true)
    private val _smallForegroundMask = MutableLiveData<Bitmap>()
    val smallForegroundMaskStream: LiveData<Bitmap> = _smallForegroundMask

    private val _foregroundBitmap = MutableLiveData<Bitmap>()

    val foregroundBitmapStream: LiveData<Bitmap> = _foregroundBitmap
    private var previewAction: SolteRiaPreviewAction<*>? by
        SerializableSavedStateDelegate(savedState, null, null)
    /**
     * The thread is created on the first blur preview. Each finished frame becomes blurResult and
     * sets state back to IDLE, so the IN_PROGRESS set by the preview methods lasts until that
     * frame arrives.
     */
    private val previewRenderer: ProcessingThread<FloatArray> by
        lazyUnsynchronized {
            ProcessingThread { pixels, w, h ->
                blurResult = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
                state = SolteRiaState.IDLE
            }
        }
    /**
     * Failures in jobs launched with this handler are printed here; the render and save jobs
     * end their progress state on failure themselves.
     */
    private val handler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    /**
     * Assigning cookies is what starts a full render. An equal value returns early, so it neither
     * triggers a render nor updates LiveData. Off the main thread the LiveData write is posted
     * while the render starts at once, so the getter can return the previous value until the
     * posted write runs.
     */
    var cookies: SolteRiaCookies?
        get() = tmpCookiesLiveData.value
        set(value) {
            if (tmpCookiesLiveData.value == value)
                return

            if (ResourceUtils.isMainThread()) {
                tmpCookiesLiveData.value = value
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    tmpCookiesLiveData.value = value
                }
            }

            applyCookiesToPhoto(value)
        }

    /**
     * This setter and the smallForegroundMask setter skip equal values and post the write to the
     * main thread when they are called from another thread.
     */
    var foregroundBitmap: Bitmap?
        get() = _foregroundBitmap.value
        set(value) {
            if (value != _foregroundBitmap.value) {
                if (ResourceUtils.isMainThread()) {
                    _foregroundBitmap.value = value
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        _foregroundBitmap.value = value
                    }
                }
            }
        }

    var smallForegroundMask: Bitmap?
        get() = _smallForegroundMask.value
        set(value) {
            if (value != _smallForegroundMask.value) {
                if (ResourceUtils.isMainThread()) {
                    _smallForegroundMask.value = value
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        _smallForegroundMask.value = value
                    }
                }
            }
        }

    /**
     * Categories load off the main thread. If the load fails, the handler prints the error and the
     * list stays empty.
     */
    init {
        viewModelScope.launch(Dispatchers.Default + handler) {
            val config = ObveLioConfigLoader.getOrCreate().getConfig(false) as ObveLioCategories
            categories = config.getCategories().map { it.toLocalCategory() }
        }
    }

    /**
     * Applies the cookies to the photo.
     */
    fun applyCookiesToPhoto(cookies: SolteRiaCookies?) {
        // The photo is read before the null check, so null cookies show the unchanged photo
        // without starting a job or touching the progress state.
        val bitmap = originalBitmap
        if (cookies == null) {
            mainBitmap = bitmap
            return
        }

        applyCookiesProgressState = ProgressState.IN_PROGRESS

        // The previous render is cancelled first so that it cannot publish after a newer one and
        // overwrite its result.
        applyJob?.cancel()
        applyJob = viewModelScope.launch(handler) {
            var mask: Bitmap? = null
            var bounds: Rect? = null
            var foreground: Bitmap? = null
            // The algorithm runs on Default. The job itself runs on viewModelScope's main
            // dispatcher, so the setters below write their LiveData directly once it resumes.
            val result = withContext(Dispatchers.Default) {
                SolteRiaAlgorithm.apply(bitmap, cookies, { foregroundMask, area ->
                    // The algorithm frees the mask after this call, so a scaled copy is kept.
                    mask = foregroundMask.scaleToMaxSide(512)
                    bounds = Rect(area)
                }, { cutOut -> foreground = cutOut })
            }
            // The cut-out and its place in the photo go to the preview before the composite.
            bounds?.let { setForegroundBounds(it) }
            smallForegroundMask = mask
            foregroundBitmap = foreground
            mainBitmap = result
            applyCookiesProgressState = ProgressState.IDLE
        }
        // A failed render ends the progress too; a cancelled one leaves it to the newer job.
        applyJob?.invokeOnCompletion { if (it != null && it !is CancellationException) applyCookiesProgressState = ProgressState.IDLE }
    }

    /**
     * Turns the ARGB mask into a bitmap and writes it as a PNG into a new cache file, then returns
     * that file's absolute path. PNG is lossless, so the quality argument of 100 has no effect.
     */
    private suspend fun convertAndSaveMask(maskArgb: IntArray, width: Int, height: Int): String =
        withContext(Dispatchers.IO) {
            val mask = Bitmap.createBitmap(maskArgb, width, height, Bitmap.Config.ARGB_8888)
            val file = createMaskFile()
            FileOutputStream(file).use { mask.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        }

    /**
     * A new edit gets a history of an empty ColorSplashPath followed by a SegmentationTask built
     * from segmentationRatio, and a transparent background.
     */
    private fun createDefaultCookies(): SolteRiaCookies {
        val history = Vector<ColorSplashPath>()
        history.add(ColorSplashPath())
        history.add(SegmentationTask(0, segmentationRatio))
        val defaultCookies = SolteRiaCookies(history)
        // The minimum area ratio is emptyBitmapSize divided by the photo width. For example,
        // emptyBitmapSize 8 and a width of 4000 give 0.002.
        defaultCookies.setMinAreaSizeRatio(SolteRiaAlgorithm.emptyBitmapSize.toFloat() / originalBitmap.width)
        defaultCookies.isTransparentBackground = true
        return defaultCookies
    }

    /**
     * Creates the mask_correction folder in the cache if it is missing and names the file after
     * the current time in milliseconds.
     */
    private fun createMaskFile(): File {
        val dir = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "mask_correction")
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.ps")
        file.createNewFile()
        return file
    }

    /**
     * This is the network path after a cache miss. Any exception, including the null assertion on
     * the bitmap, is logged and returned as Result.failure instead of being thrown.
     */
    private suspend fun loadPixabayImageWithoutCache(context: Context, imageItem: ImageItem): Result<Unit> {
        return try {
            val bitmap = withContext(Dispatchers.IO) {
                Glide.with(context).asBitmap().load(imageItem.imageUrl).submit().get()
            }
            saveAndApplyPixabayImage(imageItem, bitmap!!)
        } catch (e: Exception) {
            Logger.d("Image not found $e")
            Result.failure(e)
        }
    }

    /**
     * cookies and tmpCookies get separate clones, so preview edits to tmpCookies leave cookies
     * unchanged until cookies is assigned again. Assigning cookies here also starts the render. A
     * null argument only clears operationCookies.
     */
    private fun setupFromCookies(restoredCookies: SolteRiaCookies?) {
        if (restoredCookies != null) {
            maskSettingsViewModel.setMaskState(1, false, false, false, restoredCookies.history)
            cookies = restoredCookies.cloneObject()
            tmpCookies = restoredCookies.cloneObject()
            blurLevel = restoredCookies.blurLevel
            radialBlurAngle = restoredCookies.radialBlurAngle
        }
        operationCookies = restoredCookies
    }

    /**
     * Registers the bitmap as a texture on IO and then prepares an ApplyPixabayTexture action with
     * the new id and the search query. It returns success unless one of these calls throws.
     */
    private suspend fun saveAndApplyPixabayImage(imageItem: ImageItem, bitmap: Bitmap): Result<Unit> {
        val textureId = addPixabayTexture(bitmap, imageItem.id)
        applyPreviewAction(SolteRiaPreviewAction.ApplyPixabayTexture(textureId, imageItem.searchQuery))
        return Result.success(Unit)
    }

    /**
     * Records only colour-string, texture, algorithm and preset actions; every other action type,
     * or no action, returns without writing anything.
     */
    private fun saveAnalytics() {
        val content: Any
        val category: String
        when (val action = previewAction) {
            is SolteRiaPreviewAction.ApplyStringColor -> {
                content = action.content
                category = "colors"
            }
            is SolteRiaPreviewAction.ApplyTexture -> {
                // A nonzero packId means a texture from a pack, and the pack's type decides
                // between backgrounds and textures. With packId 0 the content id is checked for a
                // gradient and is otherwise counted as a file.
                if (action.packId != 0) {
                    category = if (AppCore.getPackManager<PackItem<*>, Any>().findTypeById(action.packId) == 7) "backgrounds" else "textures"
                    content = action.packId
                } else {
                    category = if (GradientManager.isGradientId(action.content)) "gradients" else "files"
                    content = action.content
                }
            }
            is SolteRiaPreviewAction.ApplyAlgorithm -> {
                content = action.content
                category = "classic"
            }
            is SolteRiaPreviewAction.ApplyPreset -> {
                PresetLogger.addPreset(action.content.name)
                PresetLogger.logSavedEvent("SolteRiaPreset", action.content.name)
                content = action.content.name
                category = "presets"
            }
            else -> return
        }
        // Each save writes one row with usage 1. It then resets the config's last-check time and
        // starts the config worker.
        analyticsDatabase.getAnalyticsDao().insert(
            SolteRiaAnalyticsCategoryItemEntity(content = content.toString(), categoryType = category, usage = 1)
        )
        ObveLioConfigLoader.getOrCreate().resetLastCheckTime()
        ConfigWorkerLauncher.start(AppCore.getAppContext())
    }

    fun setForegroundBounds(value: Rect) {
        savedState["FOREGROUND_BOUNDS"] = value
    }

    /** Where the cut-out was taken from the photo, in the photo's pixels; null before the first render. */
    val foregroundBounds: Rect?
        get() = savedState["FOREGROUND_BOUNDS"]

    /**
     * Returns false when tmpCookies is null. Otherwise the result depends on SolteRiaCookies
     * equality with the current cookies.
     */
    fun isTmpCookiesChanged(): Boolean {
        return tmpCookies != null && tmpCookies != cookies
    }

    override fun onCleared() {
        super.onCleared()
        previewRenderer.stop()
    }

    /**
     * A new edit (index -1) always counts as changed. Otherwise the stored operation must exist,
     * and its cookie is compared with the current cookies by equals.
     */
    fun hasChanges(): Boolean {
        val index = operationIndex
        if (index == -1) {
            return true
        }
        val operation = operationRepository.getOperation(index)!!
        return !operation.cookie().equals(cookies)
    }

    /**
     * The item goes to the recent list before loading. A cache-only Glide load is tried first, and
     * any exception, including one from applying the image, falls back to the network load.
     */
    suspend fun onPixabayImageSelected(context: Context, imageItem: ImageItem): Result<Unit> {
        pixabayViewModel.addToRecent(imageItem)
        return try {
            val bitmap = withContext(Dispatchers.IO) {
                Glide.with(context).asBitmap().load(imageItem.imageUrl)
                    .onlyRetrieveFromCache(true).submit().get()
            }
            saveAndApplyPixabayImage(imageItem, bitmap!!)
        } catch (e: Exception) {
            Logger.d("Image not found in cache $e")
            loadPixabayImageWithoutCache(context, imageItem)
        }
    }

    /**
     * Requires non-null cookies. The first SegmentationTask in a clone of the history gets the
     * enhanced mask name and the saved PNG path, and its plain mask name is cleared. If the
     * history has no SegmentationTask, a new one is appended instead.
     */
    suspend fun onRemoteSegmentationFinished(maskArgb: IntArray, width: Int, height: Int, maskFileName: String) {
        val newCookies = cookies!!.cloneObject()
        val history = newCookies.history
        if (hasSegmentationTask(history)) {
            val index = history.indexOfFirst { it is SegmentationTask }
            val path = history[index]
            if (path is SegmentationTask) {
                path.setMaskFileName(null)
                path.setEnhanced(true)
                path.setEnhancedMaskFileName(maskFileName)
                path.File(convertAndSaveMask(maskArgb, width, height))
            }
        } else {
            val task = SegmentationTask(0, segmentationRatio)
            task.setEnhanced(true)
            task.setEnhancedMaskFileName(maskFileName)
            task.File(convertAndSaveMask(maskArgb, width, height))
            history.add(task)
        }
        // tmpCookies takes the same history list as the new cookies, so the two share it.
        // Assigning cookies afterwards starts the render.
        tmpCookies?.history = history
        cookies = newCookies
    }

    /**
     * Index -1 builds default cookies, which starts a render, and gives tmpCookies a separate
     * clone. Any other index must exist in the repository, or the null assertion throws.
     */
    fun loadOperation(index: Int) {
        operationIndex = index
        if (index == -1) {
            cookies = createDefaultCookies()
            tmpCookies = cookies!!.cloneObject()
            return
        }
        val operation = operationRepository.getOperation(index)!!
        applyOperation(operation)
    }

    fun applyOperation(operation: Operation) {
        val cookie = operation.cookie()
        // Older CloneCookie data is converted. Any other cookie type that is not
        // SolteRiaCookies throws ClassCastException here.
        val restoredCookies = if (cookie is CloneCookie) {
            SolteRiaCookies.fromCloneCookies(cookie)
        } else {
            cookie as SolteRiaCookies
        }
        setupFromCookies(restoredCookies)
    }

    /**
     * Changes only tmpCookies, not cookies, so no full render starts. It requires tmpCookies to be
     * non-null and sends the single value to the preview thread.
     */
    fun previewBlurLevel(value: Float) {
        state = SolteRiaState.IN_PROGRESS
        tmpCookies!!.blurLevel = value
        previewRenderer.setAlgorithmId(27)
        previewRenderer.offerInput(floatArrayOf(value))
    }

    fun previewRadialBlurAngle(value: Float) {
        state = SolteRiaState.IN_PROGRESS
        tmpCookies!!.radialBlurAngle = value
        previewRenderer.setAlgorithmId(-32)
        // The first two inputs are the same 0.5 values that the radial_motion_blur action writes
        // as the blur centre.
        previewRenderer.offerInput(floatArrayOf(0.5f, 0.5f, value))
    }

    /**
     * Returns without effect when cookies is null. The prepared clone goes to tmpCookies only, and
     * the two blur LiveData values mirror it.
     */
    fun applyPreviewAction(action: SolteRiaPreviewAction<*>) {
        val newCookies = cookies?.cloneObject() ?: return
        // Reset the background parameters before applying the new action
        newCookies.blurLevel = -1.0f
        newCookies.radialBlurAngle = -1.0f
        newCookies.setRadialBlurCenterX(-1.0f)
        newCookies.setRadialBlurCenterY(-1.0f)
        newCookies.isTransparentBackground = false
        newCookies.backgroundColor = 0
        newCookies.textureId = -1
        newCookies.setPixabaySearchQuery(null)
        newCookies.setPresetName(null)
        newCookies.setTextureFromText2Image(false)
        newCookies.backgroundSrcRect.setEmpty()
        // previewAction is set before the branches. A preset with no operation of type 115
        // therefore returns with previewAction already changed while tmpCookies stays as it was.
        previewAction = action
        when (action) {
            is SolteRiaPreviewAction.ApplyStringColor -> {
                // An unparsable string falls back to 0. For example, "#FF0000" gives opaque red,
                // while "#00000000" or "abc" gives 0, which turns on the transparent background.
                val color = try {
                    Color.parseColor(action.content)
                } catch (e: IllegalArgumentException) {
                    0
                }
                newCookies.backgroundColor = color
                if (color == 0) {
                    newCookies.isTransparentBackground = true
                }
            }
            is SolteRiaPreviewAction.ApplyIntColor -> {
                newCookies.backgroundColor = action.content
                if (action.content == 0) {
                    newCookies.isTransparentBackground = true
                }
            }
            is SolteRiaPreviewAction.ApplyTexture -> {
                newCookies.textureId = action.content
            }
            is SolteRiaPreviewAction.ApplyText2ImageTexture -> {
                newCookies.textureId = action.content
                newCookies.setTextureFromText2Image(true)
            }
            is SolteRiaPreviewAction.ApplyPixabayTexture -> {
                newCookies.textureId = action.content
                newCookies.setPixabaySearchQuery(action.searchQuery)
            }
            is SolteRiaPreviewAction.ApplyAlgorithm -> {
                // Unknown algorithm names leave the clone as reset: blurLevel -1, no texture and
                // background colour 0 with transparency off.
                when (action.content) {
                    "radial_motion_blur" -> {
                        newCookies.radialBlurAngle = 0.1f
                        newCookies.setRadialBlurCenterX(0.5f)
                        newCookies.setRadialBlurCenterY(0.5f)
                    }
                    "fill_black" -> newCookies.backgroundColor = Color.BLACK
                    "fill_white" -> newCookies.backgroundColor = Color.WHITE
                    "fast_blur" -> newCookies.blurLevel = 0.5f
                    "fill_transparent" -> newCookies.isTransparentBackground = true
                }
            }
            is SolteRiaPreviewAction.ApplyPreset -> {
                val preset = action.content
                val operation = preset.operations.firstOrNull { it.type() == 115 } ?: return
                PresetLogger.logEditorEvent("SolteRiaPreset", preset.name)
                // The preset's operation cookie must be SolteRiaCookies, or the cast throws. Only
                // the texture, the colour and the transparency flag are copied, together with the
                // preset name.
                val presetCookies = operation.cookie() as SolteRiaCookies
                newCookies.textureId = presetCookies.textureId
                newCookies.backgroundColor = presetCookies.backgroundColor
                newCookies.isTransparentBackground = presetCookies.isTransparentBackground
                newCookies.setPresetName(preset.name)
            }
        }
        tmpCookies = newCookies
        blurLevel = newCookies.blurLevel
        radialBlurAngle = newCookies.radialBlurAngle
    }

    /**
     * With nothing to save, state becomes FINISH_NOTHING_TO_SAVE and no job starts. Otherwise
     * state stays IN_PROGRESS until the job finishes.
     */
    fun save() {
        if (!hasChanges()) {
            state = SolteRiaState.FINISH_NOTHING_TO_SAVE
            return
        }
        state = SolteRiaState.IN_PROGRESS
        viewModelScope.launch(Dispatchers.Default + handler) {
            // Wait until the pending cookies are applied to the photo
            applyJob?.join()
            // The result is transparent only when the flag is set and the colour is 0. A
            // transparent flag with a black background colour gives false.
            val isTransparent = cookies!!.isTransparentBackground && cookies!!.backgroundColor == 0
            if (operationIndex == -1) {
                operationRepository.addOperation(
                    115, cookies!!, mainBitmap, maskSettingsViewModel.maskSettings, isTransparent
                )
            } else {
                operationRepository.replaceOperation(
                    operationIndex, 115, cookies!!, mainBitmap, maskSettingsViewModel.maskSettings, isTransparent
                )
            }
            // The freshly rendered composite becomes the session's bitmap after the operation is
            // stored.
            PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(mainBitmap, null)
            saveAnalytics()
            state = SolteRiaState.FINISH_CHANGE_SAVED
        }.invokeOnCompletion { if (it != null && it !is CancellationException) state = SolteRiaState.IDLE }
    }

    /**
     * The repository call runs on IO and returns the id used as the texture id in
     * ApplyPixabayTexture.
     */
    suspend fun addPixabayTexture(bitmap: Bitmap, pixabayItemId: Int): Int =
        withContext(Dispatchers.IO) {
            TextureRepository.getInstance().addPixabayTexture(bitmap, pixabayItemId)
        }

    /**
     * An already-known path returns its existing id. Either way the id's last-used mark is
     * refreshed before it is returned.
     */
    fun registerTexture(photoPath: PhotoPath): Int {
        val textureId = TextureRepository.getInstance().findOrAddPath(photoPath)
        TextureRepository.touchLastUsed(textureId)
        return textureId
    }

    /**
     * Resolves the uri into a PhotoPath and registers it on IO, so it is safe to call from the
     * main thread.
     */
    suspend fun addTexture(context: Context, uri: Uri): Int =
        withContext(Dispatchers.IO) {
            registerTexture(PhotoPath.create(context, uri))
        }
}
