package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.algorithm.TemplateCropAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.CropCookies
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.ZoomState
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.ShapeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The crop tool (operation 9): the chosen ratio or size template, the straightening angle
 * (-15..15), the zoom step of the selection (0..5) and the last selection, all kept across
 * recreation. Applying crops the session photo to the selection (through the chosen template,
 * if any) and stores the crop as a new operation or over the one being re-edited.
 *
 * Ratio ids: -4 free, -3 custom size, -2 segmentation bounds, 0 square, then the fixed ratios
 * of AspectRatio.
 */
class EditorCropViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    private val photoRepository = PhotoRepository()

    val photo: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }
    val bitmap: Bitmap get() = photo.bitmap

    val ratioIds: List<Int> = listOf(-4, -3, -2, 0) + (1..16).toList()
    val templateIds: List<Int> by lazyUnsynchronized {
        ShapeRepository.getInstance().getTemplatesByCategory(ShapeRepository.CATEGORY_FREE_FORM).mapNotNull { it.model?.id }
    }

    /** Segmentation bounds of the photo, in bitmap pixels; empty until computed. */
    val cropRect: RectF = savedState.get<RectF>(KEY_CROP_RECT) ?: RectF().also { savedState[KEY_CROP_RECT] = it }

    private val modeStream = savedState.getLiveData(KEY_MODE, EditorCropMode.RATIOS)
    val modeLive: LiveData<EditorCropMode> = modeStream
    var mode: EditorCropMode
        get() = modeStream.value ?: EditorCropMode.RATIOS
        set(value) { modeStream.value = value }

    private val ratioIndexStream = savedState.getLiveData(KEY_RATIO, -4)
    val ratioIndexLive: LiveData<Int> = ratioIndexStream
    var ratioIndex: Int
        get() = ratioIndexStream.value ?: -4
        set(value) { ratioIndexStream.value = value }

    private val templateIndexStream = savedState.getLiveData(KEY_TEMPLATE, -1)
    val templateIndexLive: LiveData<Int> = templateIndexStream
    var templateIndex: Int
        get() = templateIndexStream.value ?: -1
        set(value) { templateIndexStream.value = value }

    /** Bound to the straightening slider. */
    val angleLive: MutableLiveData<Float> = savedState.getLiveData(KEY_ANGLE, 0f)
    val angle: Float get() = angleLive.value ?: 0f

    private val zoomStream = savedState.getLiveData(KEY_ZOOM, 0)
    val zoomLive: LiveData<Int> = zoomStream
    val zoom: Int get() = zoomStream.value ?: 0

    private val buttonStatesStream = MutableLiveData(ZoomControlsState((zoom < MAX_ZOOM), zoom > 0))
    val buttonStates: LiveData<ZoomControlsState> = buttonStatesStream

    private val saveStateStream = MutableLiveData(EditorCropSaveState.IDLE)
    val saveState: LiveData<EditorCropSaveState> = saveStateStream

    /** The zoom state of the selection view, restored from a re-edited crop. */
    var zoomValues: ZoomState = savedState.get<ZoomState>(KEY_ZOOM_STATE) ?: ZoomState().also { savedState[KEY_ZOOM_STATE] = it }
        private set

    /** The ratio of the selection (width / height), kept across recreation; 0 is free. */
    val aspectValue: Float get() = savedState.get<Float>(KEY_ASPECT) ?: 0f

    var cropWidth: Int
        get() = savedState.get<Int>(KEY_WIDTH) ?: 0
        set(value) { savedState[KEY_WIDTH] = value }

    var cropHeight: Int
        get() = savedState.get<Int>(KEY_HEIGHT) ?: 0
        set(value) { savedState[KEY_HEIGHT] = value }

    /** Index of the ratio to start from; -1 starts from the segmentation bounds. */
    var startIndex: Int
        get() = savedState.get<Int>(KEY_START) ?: -1
        private set(value) { savedState[KEY_START] = value }

    /** Only the square ratio is offered (CROP_SQUARE_ONLY). */
    private var squareOnly: Boolean
        get() = savedState.get<Boolean>(KEY_SQUARE_ONLY) ?: false
        set(value) { savedState[KEY_SQUARE_ONLY] = value }

    /** Templates are scaled with the selection when the screen was opened for templates. */
    var isSizeTemplatesScale: Boolean
        get() = savedState.get<Boolean>(KEY_TEMPLATES) ?: false
        private set(value) { savedState[KEY_TEMPLATES] = value }

    private var operationPosition: Int
        get() = savedState.get<Int>(KEY_POSITION) ?: -1
        set(value) { savedState[KEY_POSITION] = value }

    /**
     * The selection the editor started from, in bitmap pixels: the whole photo, or the stored
     * crop when re-editing; hasChanges compares against it.
     */
    private val initialSelection: RectF
        get() = savedState.get<RectF>(KEY_INITIAL_SELECTION) ?: RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    private val initialAngle: Float get() = savedState.get<Float>(KEY_INITIAL_ANGLE) ?: 0f
    private val initialTemplate: Int get() = savedState.get<Int>(KEY_INITIAL_TEMPLATE) ?: -1

    /** Restores a saved crop at [position]; -1 starts a new one. */
    fun initialize(position: Int) {
        operationPosition = -1
        val operation = if (position == -1) null else AppCore.getOperationsManager().getOperation(position)
        if (operation == null || operation.type() != 9) return
        val cookie = operation.cookie() as CropCookies
        operationPosition = position
        cookie.zoomState?.let { zoomValues = it.copy(); savedState[KEY_ZOOM_STATE] = zoomValues }
        zoomStream.value = cookie.pow
        angleLive.value = cookie.angle
        savedState[KEY_ASPECT] = cookie.ratio
        cookie.segmentationRect?.let { cropRect.set(it) }
        if (cookie.templateId >= 0) templateIndex = cookie.templateId
        val p1 = cookie.p1
        val p2 = cookie.p2
        savedState[KEY_INITIAL_SELECTION] = RectF(p1.x * bitmap.width, p1.y * bitmap.height, p2.x * bitmap.width, p2.y * bitmap.height)
        savedState[KEY_INITIAL_ANGLE] = cookie.angle
        savedState[KEY_INITIAL_TEMPLATE] = templateIndex
        startIndex = 0
        updateButtonStates()
    }

    fun enableTemplates() {
        isSizeTemplatesScale = true
        mode = EditorCropMode.TEMPLATES
    }

    fun enableSquareOnly() {
        squareOnly = true
        ratioIndex = 0
        startIndex = 0
    }

    fun saveAspectRatio(ratio: Float) {
        savedState[KEY_ASPECT] = ratio
    }

    fun switchMode() {
        mode = if (mode == EditorCropMode.RATIOS) EditorCropMode.TEMPLATES else EditorCropMode.RATIOS
    }

    /** Zooms the selection in one step. */
    fun selectCrop() {
        if (zoom < MAX_ZOOM) zoomStream.value = zoom + 1
        updateButtonStates()
    }

    /** Zooms the selection out one step; step 0 shows the whole photo. */
    fun resetCrop() {
        if (zoom > 0) zoomStream.value = zoom - 1
        updateButtonStates()
    }

    private fun updateButtonStates() {
        buttonStatesStream.value = ZoomControlsState((zoom < MAX_ZOOM), zoom > 0)
    }

    /**
     * A change is a selection, straightening angle or template other than the starting one; the
     * selection counts when an edge moved by half a pixel or more.
     */
    fun hasChanges(selection: RectF): Boolean {
        val initial = initialSelection
        val moved = abs(initial.left - selection.left) >= 0.5f || abs(initial.top - selection.top) >= 0.5f ||
            abs(initial.right - selection.right) >= 0.5f || abs(initial.bottom - selection.bottom) >= 0.5f
        return moved || angle != initialAngle || templateIndex != initialTemplate
    }

    /** "Save" in the discard dialog: applies the selection. */
    fun saveSelection(selection: RectF) {
        applyCrop(selection)
    }

    /**
     * Crops the session photo to [selection] (bitmap pixels) off the main thread and stores the
     * crop; with nothing changed the tool finishes without storing anything.
     */
    fun applyCrop(selection: RectF) {
        if (!hasChanges(selection)) {
            saveStateStream.value = EditorCropSaveState.FINISH_NOTHING_TO_SAVE
            return
        }
        saveStateStream.value = EditorCropSaveState.WORKING
        val source = bitmap
        val width = source.width
        val height = source.height
        // Corners are stored as fractions of the bitmap, so the cookie does not depend on its size.
        val cookie = CropCookies(
            PointF(selection.left / width, selection.top / height),
            PointF(selection.right / width, selection.bottom / height),
            zoomValues, if (templateIndex >= 0) templateIndex else -1, zoom, 1f, angle, aspectValue, RectF(cropRect)
        )
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        viewModelScope.launch(Dispatchers.Default) {
            TemplateCropAlgorithm(pixels, object : NoOpAlgorithmListener() {
                override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                    photo.setPixels2(pixels!!, width, height)
                    val operation = Operation(9, cookie)
                    if (squareOnly && !AppCore.getOperationsManager().isEmpty) {
                        AppCore.getOperationsManager().replaceOperation(0, operation, photo.bitmap)
                    } else if (operationPosition == -1) {
                        AppCore.getOperationsManager().addOperation(operation, photo.bitmap)
                    } else {
                        AppCore.getOperationsManager().replaceOperation(operationPosition, operation, photo.bitmap)
                    }
                    saveStateStream.postValue(EditorCropSaveState.FINISH_CHANGE_SAVED)
                }

                override fun onError(e: Throwable) {
                    saveStateStream.postValue(EditorCropSaveState.IDLE)
                }
            }, width, height, null, cookie).run()
        }
    }

    companion object {
        private const val MAX_ZOOM = 5

        private const val KEY_CROP_RECT = "crop_rect"
        private const val KEY_MODE = "crop_mode"
        private const val KEY_RATIO = "crop_ratio"
        private const val KEY_TEMPLATE = "crop_template"
        private const val KEY_ANGLE = "crop_angle"
        private const val KEY_ZOOM = "crop_zoom"
        private const val KEY_ZOOM_STATE = "crop_zoom_state"
        private const val KEY_ASPECT = "crop_aspect"
        private const val KEY_WIDTH = "crop_width"
        private const val KEY_HEIGHT = "crop_height"
        private const val KEY_START = "crop_start"
        private const val KEY_SQUARE_ONLY = "crop_square_only"
        private const val KEY_TEMPLATES = "crop_templates"
        private const val KEY_POSITION = "crop_position"
        private const val KEY_INITIAL_SELECTION = "crop_initial_selection"
        private const val KEY_INITIAL_ANGLE = "crop_initial_angle"
        private const val KEY_INITIAL_TEMPLATE = "crop_initial_template"
    }
}
