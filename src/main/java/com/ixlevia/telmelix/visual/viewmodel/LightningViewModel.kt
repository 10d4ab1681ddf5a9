/*
 * Keeps a single LightningSettings value in saved state. Each setter swaps in a copy with one
 * field changed, so observers receive a new value per change. hasChanges defers to the settings
 * object, and reset restores the default settings.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class LightningViewModel(savedState: SavedStateHandle) : ViewModel() {

    val settingsLiveData: LiveData<LightningSettings> by SavedStateLiveDataDelegate(savedState, LightningSettings())
    var settings: LightningSettings by MutableLiveDataDelegate(settingsLiveData, true)

    fun setSaturation(value: Int) {
        // The copy is taken from the current settings, so the other two fields keep their values.
        settings = settings.copy(saturation = value)
    }

    fun setBrightness(value: Int) {
        settings = settings.copy(brightness = value)
    }

    fun setContrast(value: Int) {
        settings = settings.copy(contrast = value)
    }

    fun hasChanges(): Boolean = settings.isChanged()

    fun reset() {
        settings = LightningSettings()
    }
}
