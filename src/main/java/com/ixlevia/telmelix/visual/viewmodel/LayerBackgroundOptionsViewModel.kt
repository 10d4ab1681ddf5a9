/*
 * Holds a layer's background choices as saved-state LiveData streams: type, color and texture id,
 * plus a work status and an apply event. Each stream has a matching property for direct reads and
 * writes. A texture id of -1 stands for "no texture", which callers treat as a request for a solid
 * color. reset restores the initial type, color and texture, and leaves status and apply state
 * alone.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.visual.components.ColorPaletteView

class LayerBackgroundOptionsViewModel(savedState: SavedStateHandle) : ViewModel() {

    val backgroundTypeStream: MutableLiveData<LayerBackgroundType> by SavedStateLiveDataDelegate(
        savedState, LayerBackgroundType.COLOR
    )
    var backgroundType by MutableLiveDataDelegate(backgroundTypeStream, true)

    val colorStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(
        savedState, ColorPaletteView.COLORS[0]
    )
    var color by MutableLiveDataDelegate(colorStream, true)

    /**
     * The default of -1 means no texture is selected, so a solid color applies.
     */
    val textureIdStream: MutableLiveData<Int> by SavedStateLiveDataDelegate(
        savedState, -1
    )
    var textureId by MutableLiveDataDelegate(textureIdStream, emitImmediately = false)

    val workStatusStream: MutableLiveData<LayerBackgroundWorkStatus> by SavedStateLiveDataDelegate(
        savedState, LayerBackgroundWorkStatus.IDLE
    )
    var workStatus by MutableLiveDataDelegate(workStatusStream, true)

    val applyPressStream: MutableLiveData<Boolean> by SavedStateLiveDataDelegate(
        savedState, false
    )
    var applyPress by MutableLiveDataDelegate(applyPressStream, true)

    fun setTextureId(id: Int) {
        this.textureId = id
    }

    // Emits a one-shot apply event to observers
    fun triggerApplyPress() {
        // Setting the value back to false right away leaves the stream's latest value false, so
        // only the moment of the press reads true.
        applyPress = true
        applyPress = false
    }

    fun reset() {
        // These match the streams' initial values. workStatus and applyPress are not touched.
        textureId = -1
        color = ColorPaletteView.COLORS[0]
        backgroundType = LayerBackgroundType.COLOR
    }
}
