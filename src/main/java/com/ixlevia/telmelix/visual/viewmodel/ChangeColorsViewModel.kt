/*
 * Holds the colour adjustment settings as one immutable value backed by savedState. Each setter
 * replaces the whole value with an edited copy, so observers of settingsLiveData receive a new
 * object on every change. reset swaps in a default instance.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate

class ChangeColorsViewModel(savedState: SavedStateHandle) : ViewModel() {
    val settingsLiveData: LiveData<ChangeColorsSettings> by SavedStateLiveDataDelegate(
        savedState,
        ChangeColorsSettings(),
        null
    )
    var settings: ChangeColorsSettings by MutableLiveDataDelegate(settingsLiveData, true)

    val hasChanges: Boolean
        get() = settings.isChanged()

    fun reset() {
        settings = ChangeColorsSettings()
    }

    fun setLightness(value: Float) {
        // copy keeps saturation and hue as they are and changes only lightness. The same applies
        // to the other two setters for their own channel.
        settings = settings.copy(lightness = value)
    }

    fun setSaturation(value: Float) {
        settings = settings.copy(saturation = value)
    }

    fun setHue(value: Float) {
        settings = settings.copy(hue = value)
    }
}
