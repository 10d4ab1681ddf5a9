/*
 * Holds one immutable BlendSettings snapshot for a blend editing screen, restoring it from the
 * SavedStateHandle on creation and replacing it whole on every change. Each setter builds a copy
 * with the changed fields and passes it to updateSettings, which stores it and calls
 * persistSettings to publish it to the LiveData and write it back to saved state. The read-only
 * properties read the current snapshot directly, so they show the newest value even before
 * observers receive a posted one.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.BlendSettings
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.TextureRepository

class BlendViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    /**
     * Falls back to a default BlendSettings when nothing is saved under the key yet.
     */
    private var settings: BlendSettings = savedState.get<BlendSettings>(KEY_BLEND_SETTINGS_INIT) ?: BlendSettings()

    private val settingsLiveData = MutableLiveData(settings)

    val blendId: Int
        get() = settings.blendId

    val isEnabled: Boolean
        get() = settings.isEnabled

    val isVisible: Boolean
        get() = settings.isVisible

    val intensity: Int
        get() = settings.intensity

    val photoPath: PhotoPath?
        get() = settings.photoPath

    fun getSettings(): BlendSettings = settings

    fun getSettingsLiveData(): LiveData<BlendSettings> = settingsLiveData

    fun resetSettings() {
        // Clears enabled, opacity, intensity and visibility but keeps blendId and photoPath.
        updateSettings(settings.copy(isEnabled = false, opacity = 0f, intensity = 0, isVisible = false))
        persistSettings()
    }

    private fun persistSettings() {
        // LiveData's setValue may only be called on the main thread, so other threads must use
        // postValue, which delivers the value later.
        if (ResourceUtils.isMainThread()) {
            settingsLiveData.value = settings
        } else {
            settingsLiveData.postValue(settings)
        }
        // Writing every snapshot to saved state is what lets the initializer above restore it
        // after the process is recreated.
        savedState[KEY_BLEND_SETTINGS_INIT] = settings
    }

    fun setOpacity(opacity: Float) {
        updateSettings(settings.copy(opacity = opacity))
    }

    fun setIntensity(intensity: Int) {
        updateSettings(settings.copy(intensity = intensity))
    }

    fun setEnabled(isEnabled: Boolean) {
        updateSettings(settings.copy(isEnabled = isEnabled))
    }

    fun setVisible(isVisible: Boolean) {
        updateSettings(settings.copy(isVisible = isVisible))
    }

    fun setBlendMode(blendId: Int) {
        // Changing mode also disables and hides the blend, zeroes opacity and looks up the photo
        // path for the new id; intensity is kept.
        updateSettings(settings.copy(blendId = blendId, isEnabled = false, opacity = 0f, photoPath = TextureRepository.getInstance().getPhotoPathOf(blendId), isVisible = false))
    }

    /**
     * Every setter goes through here, so each change is both stored and persisted.
     */
    fun updateSettings(value: BlendSettings) {
        this.settings = value
        persistSettings()
    }

    companion object {
        private const val KEY_BLEND_SETTINGS_INIT = "SETTINGS"
    }
}
