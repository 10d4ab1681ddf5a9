package com.ixlevia.telmelix.visual.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener
import com.ixlevia.telmelix.algorithm.RotateFlipTask
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.EditableImage
import com.ixlevia.telmelix.data.Operation
import com.ixlevia.telmelix.data.cookies.RotateCookie
import com.ixlevia.telmelix.data.repository.PhotoRepository
import com.ixlevia.telmelix.lazyUnsynchronized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Vector

/**
 * The rotate and flip tool (operation 8). Each tap is recorded as a code (0 rotate left, 1 rotate
 * right, 2 vertical flip, 3 horizontal flip) that RotateFlipTask replays on apply; the angle and
 * the two flip states drive the on-screen animation. The animation state posted to the screen is
 * 0 or 1 after a rotation, 2 after a horizontal flip, 3 after a vertical flip and -2 to show the
 * restored state at once. Navigation events: 2 shows the progress, 3 saves and exits, 4 leaves
 * without saving.
 */
class EditorRotateViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    private val photoRepository = PhotoRepository()
    private val editor: EditableImage by lazyUnsynchronized { photoRepository.getEditableImage() }

    private val operations: Vector<Int>
        get() = savedState.get<Vector<Int>>(KEY_OPERATIONS) ?: Vector<Int>().also { savedState[KEY_OPERATIONS] = it }

    private var operationPosition: Int
        get() = savedState.get<Int>(KEY_POSITION) ?: -1
        set(value) { savedState[KEY_POSITION] = value }

    private var angle: Int
        get() = savedState.get<Int>(KEY_ANGLE) ?: 0
        set(value) { savedState[KEY_ANGLE] = value }

    private var previousAngle: Int
        get() = savedState.get<Int>(KEY_PREVIOUS_ANGLE) ?: 0
        set(value) { savedState[KEY_PREVIOUS_ANGLE] = value }

    private var horizontalFlip: Boolean
        get() = savedState.get<Boolean>(KEY_FLIP_H) ?: false
        set(value) { savedState[KEY_FLIP_H] = value }

    private var verticalFlip: Boolean
        get() = savedState.get<Boolean>(KEY_FLIP_V) ?: false
        set(value) { savedState[KEY_FLIP_V] = value }

    private val animationState = MutableLiveData<Int>()
    private val navigationEvent = MutableLiveData<Int>()
    private val bitmap = MutableLiveData<Bitmap>()

    fun getAnimationState(): LiveData<Int> = animationState

    fun getNavigationEvent(): LiveData<Int> = navigationEvent

    /** The session photo the rotation is previewed on. */
    fun getBitmap(): LiveData<Bitmap> {
        if (bitmap.value == null) bitmap.value = editor.bitmap
        return bitmap
    }

    fun getOperations(): List<Int> = operations

    fun getRotationAngle(): Float = angle.toFloat()

    fun getPreviousAngle(): Float = previousAngle.toFloat()

    fun isHorizontalFlipped(): Boolean = horizontalFlip

    fun isVerticalFlipped(): Boolean = verticalFlip

    fun hasChanges(): Boolean = operations.isNotEmpty()

    fun isUnchanged(): Boolean = operations.isEmpty()

    /** Restores a saved rotate operation at [position]; -1 starts a new one. */
    fun initialize(position: Int) {
        operationPosition = -1
        if (position == -1) return
        val operation = AppCore.getOperationsManager().getOperation(position)
        if (operation != null && operation.type() == 8) {
            val cookie = operation.cookie() as RotateCookie
            savedState[KEY_OPERATIONS] = Vector(cookie.operations)
            angle = cookie.angle
            previousAngle = cookie.angle
            horizontalFlip = cookie.isHorizontalFlip
            verticalFlip = cookie.isVerticalFlip
            operationPosition = position
            animationState.value = -2
        }
    }

    fun rotateRight() = rotate(1, 90)

    fun rotateLeft() = rotate(0, -90)

    /**
     * With exactly one flip applied the picture is mirrored, so the turn goes the other way on
     * screen; Kotlin's % keeps the sign, so the angle stays within -270..270.
     */
    private fun rotate(code: Int, degrees: Int) {
        record(code)
        val mirrored = horizontalFlip != verticalFlip
        previousAngle = angle
        angle = (angle + if (mirrored) -degrees else degrees) % 360
        animationState.value = code
    }

    fun flipHorizontally() {
        record(3)
        horizontalFlip = !horizontalFlip
        animationState.value = 2
    }

    fun flipVertically() {
        record(2)
        verticalFlip = !verticalFlip
        animationState.value = 3
    }

    private fun record(code: Int) {
        val ops = operations
        ops.addElement(code)
        savedState[KEY_OPERATIONS] = ops
    }

    /** Leaves without storing anything. */
    fun discardChanges() {
        navigationEvent.value = 4
    }

    /**
     * Replays the recorded codes on the session photo off the main thread and stores the result as
     * operation 8, new or over the one being re-edited. Nothing recorded means nothing to save.
     */
    fun applyChanges() {
        if (operations.isEmpty()) {
            navigationEvent.value = 3
            return
        }
        navigationEvent.value = 2
        val source = editor.bitmap
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        val recorded = Vector(operations)
        viewModelScope.launch(Dispatchers.Default) {
            RotateFlipTask(pixels, width, height, object : NoOpAlgorithmListener() {
                override fun onPixelsReady(pixels: IntArray?, width: Int, height: Int) {
                    editor.setPixels2(pixels!!, width, height)
                    val cookie = RotateCookie(recorded, angle, verticalFlip, horizontalFlip, false)
                    val operation = Operation(8, cookie)
                    if (operationPosition == -1) {
                        AppCore.getOperationsManager().addOperation(operation, editor.bitmap)
                    } else {
                        AppCore.getOperationsManager().replaceOperation(operationPosition, operation, editor.bitmap)
                    }
                    navigationEvent.postValue(3)
                }

                override fun onError(e: Throwable) {
                    navigationEvent.postValue(1)
                }
            }, recorded).run()
        }
    }

    companion object {
        private const val KEY_OPERATIONS = "rotate_operations"
        private const val KEY_POSITION = "rotate_position"
        private const val KEY_ANGLE = "rotate_angle"
        private const val KEY_PREVIOUS_ANGLE = "rotate_previous_angle"
        private const val KEY_FLIP_H = "rotate_flip_h"
        private const val KEY_FLIP_V = "rotate_flip_v"
    }
}
