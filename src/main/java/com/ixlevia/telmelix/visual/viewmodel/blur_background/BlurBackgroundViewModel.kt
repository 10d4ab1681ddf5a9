/*
 * Runs a background-blur editing screen: it renders the photo from the current cookies
 * (segmentation history plus blur settings), redraws the blurred background as the sliders move,
 * and stores the result as an operation. Setting cookies calls applyCookiesToPhoto, which runs
 * BlurBackgroundTask off the main thread and then publishes the foreground mask, the foreground
 * bitmap and mainBitmap. Slider changes go through performBlur, which waits for that job and then
 * sends parameters to protoRenderable; its callback sets blurResult and returns state to IDLE.
 * save waits for the same job, draws blurResult and then foregroundBitmap onto mainBitmap, and
 * adds or replaces the operation.
 */
package com.ixlevia.telmelix.visual.viewmodel.blur_background

import app.constants.StringConstants
import collections.SegmentationAlgorithm
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.AbstractOperationViewModel
import app.blur.BlurBackgroundTask
import com.ixlevia.ai.segmentation.Segmentation
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.MaskRenderer
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.algorithm.ProcessingThread
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MainMenuItem
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.data.cookie.BlurBackgroundCookies
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.data.cookies.SegmentationTask
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.AiServiceInputBitmapBuilder
import com.ixlevia.telmelix.utils.BitmapUtils
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ResUtils
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.viewmodel.MaskSettingsViewModel
import app.bitmaps.scaleToMaxSide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import java.io.File
import java.util.Vector

/**
 * operationPosition, operationRepository, registerJob and onOriginalBitmapReady come from the base
 * class; maskSettingsViewModel must be assigned before menus, restore or applyCookiesToPhoto reach
 * it.
 */
class BlurBackgroundViewModel(
    savedStateHandle: SavedStateHandle
) : AbstractOperationViewModel<Outcome>(
    savedStateHandle,
) {
    /**
     * Kept in the SavedStateHandle, so it survives process recreation; it starts true and is set
     * to false when an applyCookiesToPhoto job completes.
     */
    var isApplyCookiesToPhotoFirstRun: Boolean by SerializableValueDelegate(savedStateHandle, ConstantValueSupplier(true), null)

    val uiEventStream = MutableLiveData<LiveDataEvent<Outcome>>()
    private var uiEvent by MutableLiveDataDelegate(uiEventStream, true)

    // Receives the blurred pixels computed for the current blur parameters
    private val protoRenderable = ProcessingThread<FloatArray> { blurredPixels, width, height ->
        val blurredBitmap = Bitmap.createBitmap(blurredPixels, width, height, Bitmap.Config.ARGB_8888)
        // Setting IDLE here ends the IN_PROGRESS state that performBlur set before offering input.
        blurResult = blurredBitmap
        state = BlurBackgroundState.IDLE
    }

    private val blurBackgroundSessionPathKey: String = "blur_background_"
    private val blurBackgroundPrefsKey: String = "blur_background"
    private val operationType: Int = 129

    /**
     * Defaults to StringConstants.FAST_BLUR_NAME and is saved under "blurType"; the blurType
     * getter relies on this default with !!.
     */
    val blurTypeStream: MutableLiveData<String> = savedStateHandle.getLiveData("blurType", StringConstants.FAST_BLUR_NAME)

    private val _applyCookiesProgressState = MutableLiveData(ProgressState.IDLE)

    private val photoRepository = PhotoRepository()

    private val photo by lazyUnsynchronized { photoRepository.getEditableImage() }

    val originalBitmap: Bitmap by lazyUnsynchronized { photoRepository.getBitmap() }

    /**
     * Copy whose longer side is at most 512, read only by save to record the original small size
     * in the cookies.
     */
    private val smallBitmap: Bitmap by lazyUnsynchronized { originalBitmap.scaleToMaxSide(512) }

    /**
     * Used as the scale of the SegmentationTask in default cookies and in a newly added enhanced
     * task.
     */
    val defaultScale: Float by lazyUnsynchronized { photoRepository.getAspectRatio() }

    private var applyCookiesProgressState: ProgressState by MutableLiveDataDelegate(_applyCookiesProgressState, true)

    /**
     * Reading originalBitmap here loads it during construction; the mutable copy lets save draw on
     * it with a Canvas without touching originalBitmap.
     */
    private val _mainBitmap = MutableLiveData<Bitmap>(originalBitmap.copy(originalBitmap.config, true))

    var mainBitmap: Bitmap by MutableLiveDataDelegate(_mainBitmap, true)

    private val _state = MutableLiveData<BlurBackgroundState>(BlurBackgroundState.IDLE)

    var state: BlurBackgroundState by MutableLiveDataDelegate(_state, true)

    /**
     * Cookies of the stored operation as last restored, kept apart from the editable cookies in
     * cookiesStream.
     */
    private val _operationCookies = savedStateHandle.getLiveData<BlurBackgroundCookies?>("OPERATION_COOKIES", null)

    private var operationCookies: BlurBackgroundCookies? by MutableLiveDataDelegate(_operationCookies, true)

    private val _blurResult = MutableLiveData<Bitmap>()

    val blurResultStream: LiveData<Bitmap> = _blurResult

    private var blurResult: Bitmap by MutableLiveDataDelegate(_blurResult, true)

    /**
     * Editable cookies; the cookies setter writes here and starts a re-render, while
     * applyCookiesToPhoto sets this stream directly when it finishes.
     */
    val cookiesStream: MutableLiveData<BlurBackgroundCookies?> = savedStateHandle.getLiveData<BlurBackgroundCookies?>("CURRENT_COOKIES", null)

    private val _smallForegroundMask = MutableLiveData<Bitmap>()

    /**
     * Defaults to an empty list supplied by ColorSplashListSupplier.
     */
    var tmpCookiesHistory: ArrayList<ColorSplashPath> by SerializableValueDelegate(savedStateHandle, ColorSplashListSupplier(ArrayList<ColorSplashPath>()), null)

    /**
     * Default 0.5 matches the blurLevel of createDefaultCookies.
     */
    val blurLevelStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedStateHandle, 0.5f, null)

    var blurLevel: Float by MutableLiveDataDelegate(blurLevelStream, true)

    /**
     * Default 0.1 matches the radialBlurAngle of createDefaultCookies.
     */
    val radialBlurAngleStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedStateHandle, 0.1f, null)

    var radialBlurAngle: Float by MutableLiveDataDelegate(radialBlurAngleStream, true)

    private val _foregroundBitmap = MutableLiveData<Bitmap>()

    val foregroundBitmapStream: LiveData<Bitmap> = _foregroundBitmap

    /**
     * Must be set by the owner before getMainMenuItems, restoreFromCookies, resetMaskSettings,
     * save or applyCookiesToPhoto run.
     */
    lateinit var maskSettingsViewModel: MaskSettingsViewModel

    private var applyCookiesJob: Job? = null

    val stateStream: LiveData<BlurBackgroundState>
        get() = _state

    var blurType: String
        get() = blurTypeStream.value!!
        set(value) {
            blurTypeStream.value = value
            // Mirrors the type into the current cookies so that save and the stored cookies agree;
            // with null cookies only the stream changes.
            cookies?.blurType = value
        }

    var smallForegroundMask: Bitmap?
        get() = _smallForegroundMask.value
        set(value) {
            // An equal bitmap is not re-posted; outside tests the write is posted to the main
            // dispatcher, so the getter can still return the old value just after a set.
            if (_smallForegroundMask.value != value) {
                if (ResUtils.isInTests()) {
                    _smallForegroundMask.value = value
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        _smallForegroundMask.value = value
                    }
                }
            }
        }

    var cookies: BlurBackgroundCookies?
        get() = cookiesStream.value
        set(value) {
            // Equal cookies return early, which also skips applyCookiesToPhoto, so assigning the
            // same object does not re-render.
            if (value == cookiesStream.value) {
                return
            }

            if (ResUtils.isInTests()) {
                cookiesStream.value = value
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    cookiesStream.value = value
                }
            }

            // Runs at once with the new value even though, outside tests, the stream is updated
            // later on the main thread.
            applyCookiesToPhoto(value)
        }

    private var foregroundBitmap: Bitmap?
        get() = _foregroundBitmap.value
        set(value) {
            if (_foregroundBitmap.value != value) {
                if (ResUtils.isInTests()) {
                    _foregroundBitmap.value = value
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        _foregroundBitmap.value = value
                    }
                }
            }
        }

    fun getBottomBarItems(): List<BottomMenuDividerItem> {
        val dividerWidth = AppCore.getAppContext().resources.getDimensionPixelSize(R.dimen.divider_width)
        return listOf(BottomMenuDividerItem(R.id.menu_close, dividerWidth))
    }

    fun getMainMenuItems(): List<MainMenuItem> {
        val result = mutableListOf<MainMenuItem>()
        result += MainMenuItem(R.id.menu_edit, R.string.edit, R.drawable.ic_edit_new, 0, MainMenuItem.Category.NONE, 0, 0, false)

        // The enhanced segmentation entry is offered only when segmentation is available and not
        // yet enhanced.
        if (!maskSettingsViewModel.isSegmentationEnhanced() && maskSettingsViewModel.isSegmentationAvailable()) {
            result += MainMenuItem(R.id.menu_enhanced_segmentation, R.string.enhanced_segmentation, R.drawable.ic_segmentation, 0, MainMenuItem.Category.NONE, 0, 0, true)
        }

        return result
    }

    fun getBlurTypeMenuItems(): List<MainMenuItem> {
        return listOf(
            MainMenuItem(R.id.blur_type_fast_blur, R.string.solteria_fast_blur, R.drawable.ic_blur, 0, MainMenuItem.Category.NONE, 0, 0, false),
            MainMenuItem(R.id.blur_type_radial_motion_blur, R.string.radial_blur, R.drawable.ic_radial_blur, 0, MainMenuItem.Category.NONE, 0, 0, false)
        )
    }

    override fun onReset() {}

    override fun reloadOperation(opPosition: Int) {
        restoreOperation(opPosition)
    }

    /**
     * Renders live while dragging without changing blurLevel; performBlur reads the value as a
     * level or an angle depending on blurType.
     */
    fun onBlurValueChanged(value: Float) {
        Logger2.log("Blur value changed: $value")
        performBlur(value)
    }

    /** The slider's value on release: the stream's observer renders it. */
    fun applyBlurLevel(value: Float) {
        blurLevel = value
    }

    fun applyRadialBlurAngle(value: Float) {
        radialBlurAngle = value
    }

    fun finishNothingToSave() {
        state = BlurBackgroundState.FINISH_NOTHING_TO_SAVE
    }

    fun resetMaskSettings() {
        maskSettingsViewModel.reset()
    }

    /**
     * When no operation exists at operationPosition the left side is null, so any non-null cookies
     * count as a change.
     */
    fun hasCookieChanges(): Boolean = operationRepository.getOperation(operationPosition)?.cookie() != cookies
    /**
     * Position -1 marks a new operation, which always counts as unsaved.
     */
    fun hasUnsavedChanges(): Boolean = if (operationPosition == -1) true else hasCookieChanges()

    /**
     * A new operation starts from an empty ColorSplashPath followed by a SegmentationTask with
     * defaultScale, plus the same blur defaults that the streams use.
     */
    private fun createDefaultCookies(): BlurBackgroundCookies {
        val history = Vector<ColorSplashPath>()
        history.add(ColorSplashPath())
        history.add(SegmentationTask(0, defaultScale))
        return BlurBackgroundCookies(history).apply {
            blurType = "fast_blur"
            blurLevel = 0.5f
            radialBlurAngle = 0.1f
            radialBlurCenterX = getDefaultCenter().x
            radialBlurCenterY = getDefaultCenter().y
        }
    }

    /**
     * Creates cache/mask_correction when needed, then an empty file named after the current time
     * in milliseconds; createNewFile leaves a file that already exists.
     */
    private fun createMaskFile(): File {
        val maskFile = File(FileIOTools.getCacheDir(AppCore.getAppContext()), "mask_correction")
        maskFile.mkdirs()
        val created = File(maskFile, "${System.currentTimeMillis()}.ps")
        created.createNewFile()
        return created
    }

    /**
     * The history goes to maskSettingsViewModel first; a clone becomes the editable cookies
     * (starting a render), while operationCookies keeps the given instance. If cloneObject returns
     * another type, the editable cookies become null. Null input only clears operationCookies.
     */
    private fun restoreFromCookies(cookies: BlurBackgroundCookies?) {
        if (cookies != null) {
            maskSettingsViewModel.setMaskState(1, false, false, false, cookies.history)
            this.cookies = cookies.cloneObject() as? BlurBackgroundCookies
            // Setting blurType here also writes it into the clone just stored in this.cookies.
            blurType = cookies.blurType
            blurLevel = cookies.blurLevel
            radialBlurAngle = cookies.radialBlurAngle
        }
        operationCookies = cookies
    }

    fun restoreOperation(opPosition: Int) {
        operationPosition = opPosition

        // Position -1 starts from default cookies; any other position must exist in
        // operationRepository, or the !! below throws.
        if (operationPosition == -1) {
            cookies = createDefaultCookies()
            // Reads back the values just set; the fallbacks apply only when cookies is null.
            blurType = cookies?.blurType ?: "fast_blur"
            blurLevel = cookies?.blurLevel ?: 0.5f
            radialBlurAngle = cookies?.radialBlurAngle ?: 0.1f
        } else {
            val operation = operationRepository.getOperation(operationPosition)
            restoreFromOperation(operation!!)
        }
    }

    fun restoreFromOperation(operation: Operation) {
        val cookies = operation.cookie() as BlurBackgroundCookies
        restoreFromCookies(cookies)
    }

    /**
     * Removes only the first enhanced SegmentationTask and keeps plain ones. History is changed in
     * place, so the cookies setter does not run and nothing re-renders.
     */
    fun removeEnhancedSegmentation() {
        cookies?.history?.filterIsInstance<SegmentationTask>()?.find { it.isEnhanced }?.let { task ->
            cookies?.history?.remove(task)
        }
    }

    // 27 selects the fast blur algorithm of the processor
    private fun applyBlurLevelToRenderer(level: Float) {
        // Throws when no cookies are set; performBlur reaches this only after waiting for the
        // apply job.
        val cookies = cookies!!
        cookies.blurLevel = level
        protoRenderable.setAlgorithmId(27)
        protoRenderable.offerInput(floatArrayOf(level))
    }

    // -32 selects the radial motion blur algorithm, centered in the middle of the image
    private fun applyRadialAngleToRenderer(angle: Float) {
        val cookies = cookies!!
        cookies.radialBlurAngle = angle
        protoRenderable.setAlgorithmId(-32)
        protoRenderable.offerInput(floatArrayOf(0.5f, 0.5f, angle))
    }

    override fun save() {
        // With no changes the screen finishes without touching the repository.
        if (!hasUnsavedChanges()) {
            state = BlurBackgroundState.FINISH_NOTHING_TO_SAVE
            return
        }
        state = BlurBackgroundState.IN_PROGRESS
        viewModelScope.launch(Dispatchers.Default) {
            // Waits for any running applyCookiesToPhoto, so the composite uses the bitmaps from
            // the latest cookies.
            applyCookiesJob?.join()
            val canvas = Canvas(mainBitmap)
            // The blurred background is drawn first and the foreground last so it stays on top;
            // both are drawn at the origin at their own size.
            canvas.drawBitmap(blurResult!!, 0f, 0f, null)
            canvas.drawBitmap(foregroundBitmap!!, 0f, 0f, null)
            // Records the bitmap sizes and the current blur settings into the cookies before they
            // are stored.
            cookies?.let {
                it.originalSmallWidth = smallBitmap.width
                it.originalSmallHeight = smallBitmap.height
                it.backgroundSmallWidth = mainBitmap.width
                it.backgroundSmallHeight = mainBitmap.height
                it.blurType = blurType
                it.blurLevel = blurLevel
                it.radialBlurAngle = radialBlurAngle
                it.radialBlurCenterX = getDefaultCenter().x
                it.radialBlurCenterY = getDefaultCenter().y
            }
            // Position -1 appends a new operation; otherwise the one at operationPosition is
            // overwritten.
            if (operationPosition == -1) {
                operationRepository.addOperation(129, cookies!!, mainBitmap, maskSettingsViewModel.maskSettings)
            } else {
                operationRepository.replaceOperation(operationPosition, 129, cookies!!, mainBitmap, maskSettingsViewModel.maskSettings)
            }
            // Passes the composited bitmap to the shared photo session.
            PhotoHolderManager.getInstance().obtainSession(false).setBitmap2(mainBitmap, null)
            state = BlurBackgroundState.FINISH_CHANGE_SAVED
        }
    }

    fun applyCookiesToPhoto(cookies: BlurBackgroundCookies?) {
        val originalBitmap = originalBitmap
        if (cookies == null) return
        applyCookiesProgressState = ProgressState.IN_PROGRESS
        // The previous job is cancelled so the newest cookies win; the Default-dispatcher block is
        // not interrupted midway, but a cancelled job does not publish its results.
        applyCookiesJob?.cancel()
        applyCookiesJob = viewModelScope.launch {
            var foregroundMask: Bitmap? = null
            var renderedForeground: Bitmap? = null
            val updatedPixels = withContext(Dispatchers.Default) {
                val history = cookies.history
                // Only the first SegmentationTask is checked. If its file is missing or has zero
                // length, the mask name points at the remote mask for the current maskId and a new
                // cache file is created.
                val task = history.filterIsInstance<SegmentationTask>().firstOrNull()
                if (task != null) {
                    val file = task.file()
                    if (file == null || file.length == 0) {
                        task.setMaskFileName(Segmentation.remoteMaskFileName(maskSettingsViewModel.maskSettings.maskId.toString()))
                        val maskFile = createMaskFile()
                        File(maskFile.absolutePath)
                    }
                }
                // This same array is returned as updatedPixels, so mainBitmap shows whatever the
                // task writes into it.
                val pixels = BitmapUtils.getPixelArray(originalBitmap)
                BlurBackgroundTask(pixels, originalBitmap.width, originalBitmap.height, cookies, null).apply {
                    // The progress callback gives the foreground mask and the completion callback
                    // gives the rendered foreground; both are held in locals and published only
                    // after run returns.
                    setProgressListener(object : BlurBackgroundTask.ProgressListener {
                        override fun onBitmapReady(bitmap: Bitmap) {
                            foregroundMask = bitmap
                        }
                    })
                    setCompletionListener(object : BlurBackgroundTask.CompletionListener {
                        override fun onBitmapReady(bitmap: Bitmap) {
                            renderedForeground = bitmap
                        }
                    })
                    run()
                }
                pixels
            }
            // Back on viewModelScope's main dispatcher the stream is set directly, bypassing the
            // cookies setter, so no second apply starts.
            cookiesStream.value = cookies
            // Published with its longer side at most 512; null when the task reported no mask.
            smallForegroundMask = foregroundMask?.scaleToMaxSide(512)
            // Without a completion result the previous foreground stays.
            renderedForeground?.let { foregroundBitmap = it }
            // copy makes the bitmap mutable, which the Canvas in save needs.
            mainBitmap = Bitmap.createBitmap(updatedPixels, originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
            isApplyCookiesToPhotoFirstRun = false
            applyCookiesProgressState = ProgressState.IDLE
        }
    }

    override fun buildOriginalBitmap(operationPosition: Int) {
        registerJob(viewModelScope.launch {
            val bitmap = AiServiceInputBitmapBuilder(operationPosition, 2000).build()
            onOriginalBitmapReady(bitmap)
        })
    }

    private fun performBlur(blurLevelValue: Float) {
        viewModelScope.launch {
            state = BlurBackgroundState.IN_PROGRESS
            // Waits for a pending applyCookiesToPhoto so the renderer gets parameters after the
            // cookies they apply to are in place.
            applyCookiesJob?.join()
            when (blurType) {
                "fast_blur" -> {
                    cookies?.blurLevel = blurLevelValue
                    applyBlurLevelToRenderer(blurLevelValue)
                }
                "radial_motion_blur" -> {
                    cookies?.radialBlurAngle = blurLevelValue
                    applyRadialAngleToRenderer(blurLevelValue)
                }
            }
        }
    }

    /**
     * Edits a clone and assigns it at the end, so the cookies setter sees a different object and
     * re-renders; an in-place edit would be dropped by the setter's equality check.
     */
    suspend fun onRemoteSegmentationFinished(maskArgb: IntArray?, width: Int, height: Int, maskFileName: String?) {
        val newCookies = cookies!!.cloneObject() as BlurBackgroundCookies
        val historyCopy = newCookies.history
        // An existing SegmentationTask is upgraded: the remote mask name is cleared, and the
        // enhanced name and the newly saved mask are set. Without one, a new enhanced task with
        // defaultScale is appended.
        if (SegmentationAlgorithm.containsSegmentationTask(historyCopy)) {
            val index = historyCopy.indexOfFirst { it is SegmentationTask }
            (historyCopy[index] as? SegmentationTask)?.apply {
                this.setMaskFileName(null)
                this.isEnhanced = true
                this.setEnhancedMaskFileName(maskFileName)
                this.setFile(convertAndSaveMask(maskArgb, width, height))
            }
        } else {
            val task = SegmentationTask(0, defaultScale).apply {
                isEnhanced = true
                setEnhancedMaskFileName(maskFileName)
                setFile(convertAndSaveMask(maskArgb, width, height))
            }
            historyCopy.add(task)
        }
        newCookies.history = historyCopy
        cookies = newCookies
    }

    /**
     * On the IO dispatcher the native bridge draws the ARGB mask into a new bitmap of the given
     * size, which is then written to the cache; the result of saveMaskToCache is what setFile
     * stores.
     */
    private suspend fun convertAndSaveMask(maskArgb: IntArray?, width: Int, height: Int) =
        withContext(Dispatchers.IO) {
            val maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            NDKBridge().mergeSegmentationMaskWithAlphaMask(null, maskBitmap, maskArgb, false, null)
            MaskRenderer.saveMaskToCache(AppCore.getAppContext(), maskBitmap, null, true)
        }
}
