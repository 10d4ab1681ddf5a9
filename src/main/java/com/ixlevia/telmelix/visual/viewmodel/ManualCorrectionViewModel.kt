/*
 * Keeps one ManualCorrectionSettings instance for a screen, restored from the SavedStateHandle
 * under MC_SETTINGS or created fresh when nothing is stored. Each setter changes that shared
 * instance and writes it back to the handle, but none of them pushes it to settingsLiveData.
 * Observers see the changes only after refreshSettings emits the object again.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.cookies.ColorSplashPath
import com.ixlevia.telmelix.utils.ManualCorrectionSettings
import java.util.Vector

class ManualCorrectionViewModel(savedState: SavedStateHandle) : ViewModel() {
    companion object {
        private const val MC_SETTINGS = "MC_SETTINGS"
    }

    private val savedState = savedState

    private val settings: ManualCorrectionSettings =
        savedState.get<ManualCorrectionSettings>(MC_SETTINGS) ?: ManualCorrectionSettings()
    private val settingsMutableLiveData = MutableLiveData(settings)
    val settingsLiveData: LiveData<ManualCorrectionSettings> = settingsMutableLiveData

    fun getFirstValue() = settings.firstValue
    fun getSecondValue() = settings.secondValue
    fun getUndoHistory() = settings.undoHistory
    fun getRedoHistory() = settings.redoHistory

    /**
     * Assigns the same instance again rather than a copy, so observers receive every field the
     * setters changed since the last emission.
     */
    fun refreshSettings() {
        settingsMutableLiveData.value = settings
    }

    fun saveHistories(undoHistory: Vector<ColorSplashPath>, redoHistory: Vector<ColorSplashPath>) {
        settings.undoHistory = undoHistory
        settings.redoHistory = redoHistory
        savedState[MC_SETTINGS] = settings
    }

    fun setFirstValue(value: Int) {
        settings.firstValue = value
        savedState[MC_SETTINGS] = settings
    }

    fun setSecondValue(value: Int) {
        settings.secondValue = value
        savedState[MC_SETTINGS] = settings
    }
}
