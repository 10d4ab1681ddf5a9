/*
 * Keeps hue, saturation and lightness offsets for seven color modes in one flat array and exposes
 * them as LiveData. Each of the three saved-state streams feeds valuesStream, which writes the new
 * value into the current mode's slot and republishes the whole array. setColorMode and setValues
 * push stored slot values back into the streams, and the step methods move one stream by one unit
 * within its range. setValues also takes a snapshot in initialValues, which hasChanges compares
 * against.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class OptionsHSLViewModel(savedState: SavedStateHandle) : ViewModel() {


    companion object {
        /**
         * Seven modes times three values, indexed as order * 3 + offset.
         */
        val defaultValues = IntArray(21)
    }

    enum class ColorMode(val order: Int) {
        MAGENTA(0),
        BLUE(1),
        CYAN(2),
        GREEN(3),
        YELLOW(4),
        RED(5),
        MASTER(6)
    }

    private var savedLightness = 0
    private var savedHue = 0
    private var savedSaturation = 0

    val hueRange = FloatRange(-180F, 180F, 1F)
    val saturationRange = FloatRange(-100F, 100F, 1F)
    val lightnessRange = FloatRange(-100F, 100F, 1F)

    // Three values per color mode: hue, saturation, lightness
    private var currentValues = defaultValues.clone()
    /**
     * Each publish posts the same array object, not a copy.
     */
    val valuesStream = MediatorLiveData(currentValues)

    private var initialValues = defaultValues.clone()

    private var colorMode = ColorMode.RED

    val lightnessStream by SavedStateLiveDataDelegate<Int>(savedState, 0, null)
    private var lightness by MutableLiveDataDelegate(lightnessStream, true)

    val hueStream by SavedStateLiveDataDelegate<Int>(savedState, 0, null)
    private var hue by MutableLiveDataDelegate(hueStream, true)

    val saturationStream by SavedStateLiveDataDelegate<Int>(savedState, 0, null)
    private var saturation by MutableLiveDataDelegate(saturationStream, true)

    init {
        valuesStream.addSource(hueStream) {
            // For RED (order 5) hue lands at index 15, saturation at 16 and lightness at 17.
            currentValues[colorMode.order * 3] = it!!
            valuesStream.value = currentValues
        }

        valuesStream.addSource(saturationStream) {
            currentValues[colorMode.order * 3 + 1] = it!!
            valuesStream.value = currentValues
        }

        valuesStream.addSource(lightnessStream) {
            currentValues[colorMode.order * 3 + 2] = it!!
            valuesStream.value = currentValues
        }
    }

    fun setColorMode(color: ColorMode) {
        // Set the mode before applying values, since the stream sources use it to pick which slot
        // an update writes to.
        colorMode = color
        applyColorValues()
    }

    private fun getLightnessOf(color: ColorMode) = currentValues[color.order * 3 + 1]
    private fun getHueOf(color: ColorMode) = currentValues[color.order * 3]
    private fun getSaturationOf(color: ColorMode) = currentValues[color.order * 3 + 2]

    private fun applyColorValues() {
        hue = getHueOf(colorMode)
        saturation = getLightnessOf(colorMode)
        lightness = getSaturationOf(colorMode)
    }

    fun increaseHue() {
        // Range bounds are cut to ints, so hue stops at 180 and -180; the !! assumes the stream
        // already holds a value.
        if (hue!! < hueRange.max.toInt()) {
            hue = hue!! + 1
        }
    }

    fun decreaseHue() {
        if (hue!! > hueRange.min.toInt()) {
            hue = hue!! - 1
        }
    }

    fun increaseLightness() {
        if (lightness!! < lightnessRange.max.toInt()) {
            lightness = lightness!! + 1
        }
    }

    fun decreaseLightness() {
        if (lightness!! > lightnessRange.min.toInt()) {
            lightness = lightness!! - 1
        }
    }

    fun increaseSaturation() {
        if (saturation!! < saturationRange.max.toInt()) {
            saturation = saturation!! + 1
        }
    }

    fun decreaseSaturation() {
        if (saturation!! > saturationRange.min.toInt()) {
            saturation = saturation!! - 1
        }
    }

    fun setValues(attrs: IntArray) {
        // initialValues gets a clone so later edits to currentValues leave the snapshot for
        // hasChanges unchanged.
        initialValues = attrs.clone()
        currentValues = attrs
        applyColorValues()
    }

    fun hasChanges(): Boolean {
        // Compares element by element, so any slot differing from the snapshot counts as a change.
        return !currentValues.contentEquals(initialValues)
    }

    fun reset() {
        hue = savedLightness
        saturation = savedHue
        lightness = savedSaturation
        // A fresh copy keeps edits from reaching the shared defaultValues array.
        currentValues = defaultValues.clone()
        valuesStream.value = currentValues
    }
}
