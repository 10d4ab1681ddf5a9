/*
 * Holds the state of the shape picker: which list is shown, the chosen shape, two flip flags, a
 * rotation angle and an apply event. As in the background view model, each value has a stream from
 * the saved-state handle and a var that reads and writes through it. The flip and rotate methods
 * read the current var and write a new value back.
 */
package com.ixlevia.telmelix.visual.viewmodel.shapes

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class ShapeSelectionViewModel(savedState: SavedStateHandle) : ViewModel() {
    val shapeSelectionTypeStream by SavedStateLiveDataDelegate(savedState, ShapeSelectionType.SIMPLE, null)
    /**
     * -1 stands for no shape chosen, the same value resetSelection writes.
     */
    val shapeStream by SavedStateLiveDataDelegate(savedState, -1, null)
    val isFlipVerticallyStream by SavedStateLiveDataDelegate(savedState, false, null)
    val isFlipHorizontallyStream by SavedStateLiveDataDelegate(savedState, false, null)
    val maskRotateAngleStream by SavedStateLiveDataDelegate(savedState, 0, null)
    val applyPressStream by SavedStateLiveDataDelegate(savedState, false, null)

    var shapeSelectionType by MutableLiveDataDelegate(shapeSelectionTypeStream, true)
    var shape by MutableLiveDataDelegate(shapeStream, true)
    var isFlipVertically by MutableLiveDataDelegate(isFlipVerticallyStream, true)
    var isFlipHorizontally by MutableLiveDataDelegate(isFlipHorizontallyStream, true)
    var maskRotateAngle by MutableLiveDataDelegate(maskRotateAngleStream, true)
    var applyPress by MutableLiveDataDelegate(applyPressStream, true)

    fun selectSimple() {
        shapeSelectionType = ShapeSelectionType.SIMPLE
    }

    fun selectComplex() {
        shapeSelectionType = ShapeSelectionType.COMPLEX
    }

    fun resetSelection() {
        shapeSelectionType = ShapeSelectionType.SIMPLE
        shape = -1
        isFlipHorizontally = false
        isFlipVertically = false
        maskRotateAngle = 0
    }

    // Emits a one-shot press event to observers, then clears it
    fun pulseApplyPress() {
        applyPress = true
        applyPress = false
    }

    fun flipHorizontally() {
        // The !! expects the stream to hold a value, which its false start provides; a null here
        // would throw NullPointerException.
        isFlipHorizontally = !isFlipHorizontally!!
    }

    fun flipVertically() {
        isFlipVertically = !isFlipVertically!!
    }

    fun rotateLeft() {
        // Steps down by 90 and wraps anything below zero to 270: 0 gives 270, and 90 gives 0.
        val angle = maskRotateAngle!! - 90
        maskRotateAngle = if (angle < 0) 270 else angle
    }

    fun rotateRight() {
        // Steps up by 90 but keeps 360 itself: 270 gives 360, and 360 gives 450, which wraps to
        // 90.
        val angle = maskRotateAngle!! + 90
        maskRotateAngle = if (angle <= 360) angle else 90
    }
}
