/*
 * Holds a blur amount backed by blurStream and remembers the value last given to setCurrentBlur,
 * so isChanged can tell whether blur has since moved.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class BlurViewModel(savedState: SavedStateHandle) : ViewModel() {
    val defaultBlur = 0f

    private var currentBlur: Float = 0f

    val blurRange = FloatRange(0f, 1f, 0.01f)

    val blurStream by SavedStateLiveDataDelegate<Float>(savedState, defaultBlur)
    var blur by MutableLiveDataDelegate(blurStream, true)

    fun setCurrentBlur(value: Float = defaultBlur) {
        currentBlur = value
        blur = value
    }

    fun isChanged() = blur != currentBlur

    /**
     * The baseline stays as it was, so isChanged becomes true unless that baseline was
     * defaultBlur.
     */
    fun resetBlur() {
        blur = defaultBlur
    }
}
