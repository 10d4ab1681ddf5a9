package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.algorithm.ShapeAlgorithm
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.ShapeCookie
import com.ixlevia.telmelix.data.repository.OperationRepository
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundType
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeBackgroundViewModel
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionType
import com.ixlevia.telmelix.visual.viewmodel.shapes.ShapeSelectionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The shapes editor (operation 27): the shape choice lives in [shapeOptions], the fill behind it
 * in [backgroundOptions]; both are handed in by EditorShapesViewModelFactory. Saving draws the
 * shape over the session photo with ShapeAlgorithm off the main thread and stores the result as a
 * new operation, or over the one being re-edited.
 */
class EditorShapesViewModel(savedState: SavedStateHandle) : ViewModel() {

    lateinit var shapeOptions: ShapeSelectionViewModel
    lateinit var backgroundOptions: ShapeBackgroundViewModel

    val uiStateStream: MutableLiveData<EditorShapesUiState> by SavedStateLiveDataDelegate(savedState, EditorShapesUiState.SHAPES, null)
    private var uiState: EditorShapesUiState by MutableLiveDataDelegate(uiStateStream, true)

    val saveStateStream: LiveData<EditorShapesSaveState> get() = saveStream
    private val saveStream = MutableLiveData(EditorShapesSaveState.IDLE)

    private var operationPosition: Int by SerializableValueDelegate(savedState, { -1 }, null)
    private var defaultsApplied: Boolean by SerializableValueDelegate(savedState, { false }, null)

    private val photoRepository = PhotoRepository()
    private val operationRepository = OperationRepository()

    val photo: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }
    val photoBitmap: Bitmap get() = photo.bitmap

    /** The cookie of the operation being re-edited; null for a new one. */
    var cookie: ShapeCookie? = null
        private set

    /** The last template and texture the user saved; applied once, not again after recreation. */
    fun initDefaultState() {
        if (defaultsApplied) return
        defaultsApplied = true
        val preferences = AppCore.getPreferences()
        shapeOptions.resetSelection()
        shapeOptions.shape = preferences.getIntWithDefault("SHAPES_TEMPLATE_ID", 0)
        backgroundOptions.resetColorSettings()
        backgroundOptions.textureId = preferences.getIntWithDefault("SHAPES_TEXTURE_ID", -1)
    }

    fun restoreState(position: Int) {
        operationPosition = position
        val operation = operationRepository.getOperation(position) ?: return
        // Only a shapes operation is restored; anything else leaves the defaults.
        if (operation.type() != 27) return
        val saved = operation.cookie() as ShapeCookie
        cookie = saved
        with(shapeOptions) {
            shape = saved.shapeId
            isFlipHorizontally = saved.isFlipHorizontal
            isFlipVertically = saved.isFlipVertical
            maskRotateAngle = saved.maskRotateAngle.toInt()
        }
        with(backgroundOptions) {
            color = saved.color
            textureId = saved.textureId
            backgroundType = when {
                saved.blurLevel != -1f -> ShapeBackgroundType.BLUR
                saved.textureId != -1 -> ShapeBackgroundType.TEXTURE
                else -> ShapeBackgroundType.COLOR
            }
        }
    }

    /** A new shape counts as a change once one is chosen; a re-edited one when it differs. */
    fun hasChanges(current: ShapeCookie): Boolean {
        val initial = cookie ?: return current.shapeId != -1
        val gson = Gson()
        return gson.toJson(initial) != gson.toJson(current)
    }

    fun showShapes() {
        uiState = EditorShapesUiState.SHAPES
    }

    fun showBackground() {
        uiState = EditorShapesUiState.BACKGROUND
    }

    fun setSelectionType(type: ShapeSelectionType) {
        shapeOptions.shapeSelectionType = type
    }

    fun setBackgroundType(type: ShapeBackgroundType) {
        if (type == ShapeBackgroundType.BLUR) {
            backgroundOptions.resetToBlur()
        } else {
            backgroundOptions.backgroundType = type
        }
    }

    fun save(current: ShapeCookie) {
        // With nothing changed, the editor finishes without running the algorithm.
        if (!hasChanges(current)) {
            saveStream.value = EditorShapesSaveState.FINISH_NOTHING_TO_SAVE
            return
        }
        saveStream.value = EditorShapesSaveState.WORKING
        viewModelScope.launch(Dispatchers.Default) {
            val width = photo.bitmap.width
            val height = photo.bitmap.height
            ShapeAlgorithm(object : NoOpAlgorithmListener() {
                override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                    applyShape(pixels!!, width, height, current)
                    saveStream.postValue(EditorShapesSaveState.FINISH_CHANGE_SAVED)
                }

                override fun onError(e: Throwable) {
                    saveStream.postValue(EditorShapesSaveState.IDLE)
                }
            }, photo.pixelsArray, current, width, height, photo).run()
        }
    }

    private fun applyShape(pixels: IntArray, width: Int, height: Int, current: ShapeCookie) {
        photo.setPixels2(pixels, width, height)
        val result: Bitmap = photo.bitmap
        // -1 appends a new operation; any other position overwrites the one being re-edited.
        if (operationPosition == -1) {
            operationRepository.addOperation(27, current, result)
        } else {
            operationRepository.replaceOperation(operationPosition, 27, current, result)
        }
    }
}
