/*
 * Holds three colour adjustments for a slider screen, each kept in a SavedStateHandle-backed
 * LiveData stream and exposed as a nullable property that writes to that stream. setTargetHsv and
 * setTargetHsvArray record the starting values and then push them to the streams through applyHsv.
 * hasChanges compares the current stream values with the recorded targets, so it only means
 * something after one of the target setters has run.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class ColorAdjustViewModel(
    savedState: SavedStateHandle
) : ViewModel() {
    var temperatureValue = 0F
        private set
    var hueValue = 0F
        private set
    var saturationValue = 0F
        private set

    private var targetTemperature = 0F
    private var targetHue = 0F
    private var targetSaturation = 0F

    val temperatureSlider = FloatRange(-50F, 50F, 1F)
    val hueSlider = FloatRange(-50F, 50F, 1F)
    val saturationSlider = FloatRange(-50F, 50F, 1F)

    /**
     * Each stream lives in the SavedStateHandle with a default of 0f, so its value survives
     * process recreation; the matching nullable property below reads and writes through that
     * stream.
     */
    val temperatureStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, 0f)
    var temperature: Float? by MutableLiveDataDelegate(temperatureStream, true)
    val hueStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, 0f)
    var hue: Float? by MutableLiveDataDelegate(hueStream, true)
    val saturationStream: MutableLiveData<Float> by SavedStateLiveDataDelegate(savedState, 0f)
    var saturation: Float? by MutableLiveDataDelegate(saturationStream, true)

    fun setTargetHsv(temperatureValue: Float, hueValue: Float, saturationValue: Float) {
        targetTemperature = temperatureValue
        targetHue = hueValue
        targetSaturation = saturationValue
        applyHsv(temperatureValue, hueValue, saturationValue)
    }

    /**
     * Reads indexes 0 to 2 only: extra elements are ignored, and an array shorter than three
     * throws ArrayIndexOutOfBoundsException before any target changes.
     */
    fun setTargetHsvArray(hst: FloatArray) {
        targetTemperature = hst[0]
        targetHue = hst[1]
        targetSaturation = hst[2]
        applyHsv(targetTemperature, targetHue, targetSaturation)
    }

    /**
     * The properties are Float? and the targets are Float, so a stream holding null always counts
     * as a change (null != 0f is true).
     */
    fun hasChanges(): Boolean {
        return hue != targetTemperature || saturation != targetHue || temperature != targetSaturation
    }

    fun applyValues() {
        hue = temperatureValue
        saturation = hueValue
        temperature = saturationValue
    }

    fun applyHsv(temperatureValue: Float, hueValue: Float, saturationValue: Float) {
        hue = temperatureValue
        saturation = hueValue
        temperature = saturationValue
    }
}
