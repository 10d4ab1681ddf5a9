/*
 * Keeps brightness and contrast settings in a LiveData backed by saved state, with the settings
 * property as a read and write view over that same LiveData. Reset and change detection only
 * involve brightness and contrast plus the two trailing fields.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent

class BrightnessContrastViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val _settingsLiveData: MutableLiveData<BrightnessContrastSettings> by SavedStateLiveDataDelegate(
        savedState,
        BrightnessContrastSettings(0, 0, BrightnessContrastComponent.SelectionType.SQUARE, 0f, 0f, null, null),
        null
    )

    /**
     * Assigning this property writes the new snapshot into the saved-state LiveData.
     */
    var settings: BrightnessContrastSettings by MutableLiveDataDelegate(_settingsLiveData, true)

    fun getSettingsLiveData(): LiveData<BrightnessContrastSettings> = _settingsLiveData

    /**
     * Only brightness and contrast count as edits, so a changed selection alone reports no
     * changes.
     */
    fun hasChanges(): Boolean {
        return settings.brightness != 0 ||
            settings.contrast != 0
    }

    fun resetSettings() {
        // Brightness, contrast and the two trailing values are cleared; the selection values stay
        settings = settings.copy(0, 0, settings.component3(), settings.component4(), settings.component5(), null, null)
    }

}
