/*
 * Holds radial blur options (x, y, angle) in LiveData backed by the SavedStateHandle, and
 * remembers the last applied set so that pending edits can be detected. Slider edits go through
 * updateOptions, resetOptions restores the defaults, and applyOptions sets a value and makes it
 * the new baseline.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.FloatRange
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class RadialBlurViewModel(savedState: SavedStateHandle) : ViewModel() {

    /**
     * Starts at all zeros rather than the defaults, so hasUnappliedChanges can report changes
     * before the first applyOptions call.
     */
    private var appliedOptions: RadialBlurOptions = RadialBlurOptions(0f, 0f, 0f)

    private val defaultX: Float = .5f
    private val defaultY: Float = .5f
    private val defaultAngle: Float = .25f

    private val defaultOptions: RadialBlurOptions =
        RadialBlurOptions(defaultX, defaultY, defaultAngle)

    val sliderRange: FloatRange = FloatRange(0f,1f, 0.01f)

    /**
     * Starts from a copy of the defaults when the saved state holds no value.
     */
    val optionsStream: MutableLiveData<RadialBlurOptions> by SavedStateLiveDataDelegate(
        savedState,
        defaultOptions.copy(),
        null
    )

    var options: RadialBlurOptions by MutableLiveDataDelegate(optionsStream, distinct = false)

    fun applyOptions(settings: RadialBlurOptions = defaultOptions) {
        options = settings
        // This is the baseline that hasUnappliedChanges compares against.
        appliedOptions = options
    }

    /**
     * False when the angle is 0, and true at the default of 0.25.
     */
    fun hasBlurAngle(): Boolean = options.angle > 0f

    fun hasUnappliedChanges(): Boolean {
        return options != appliedOptions
    }

    fun resetOptions() {
        options = defaultOptions.copy()
    }

    /**
     * Each omitted argument keeps its current value, so updateOptions(angle = 0.5f) changes only
     * the angle.
     */
    fun updateOptions(x: Float = options.x, y: Float = options.y, angle: Float = options.angle) {
        options = RadialBlurOptions(x, y, angle)
    }
}
