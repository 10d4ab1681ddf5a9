/*
 * Holds cyan, magenta, yellow and black adjustment values, each with a range of -100 to 100 in
 * steps of 1 and its own LiveData stream backed by saved state. pushValues copies the four plain
 * fields into their streams.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class ColorCorrectionViewModel(savedState: SavedStateHandle) : ViewModel() {

    var cyanValue = 0f
        private set
    var magentaValue = 0f
        private set
    var yellowValue = 0f
        private set
    var blackValue = 0f
        private set

    val cyanRange = FloatRange(-100f, 100f, 1f)
    val magentaRange = FloatRange(-100f, 100f, 1f)
    val yellowRange = FloatRange(-100f, 100f, 1f)
    val blackRange = FloatRange(-100f, 100f, 1f)

    /**
     * cyanValue is read once at construction, while it is still 0, and passed to the delegate as
     * the stream's default.
     */
    val colorCyanStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, cyanValue, null)
    val colorMagentaStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, magentaValue, null)
    val colorYellowStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, yellowValue, null)
    val colorBlackStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, blackValue, null)

    /**
     * Uses setValue, so it must run on the main thread; the four streams notify their observers
     * one after another in this order.
     */
    fun pushValues() {
        colorCyanStream.value = cyanValue
        colorMagentaStream.value = magentaValue
        colorYellowStream.value = yellowValue
        colorBlackStream.value = blackValue
    }
}
