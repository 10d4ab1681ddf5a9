/*
 * Holds the settings for an image effect, restoring them from the SavedStateHandle on creation and
 * writing every change back to it. Each setter builds a changed copy of the settings and passes it
 * to updateSettings. That method is the one place that stores the value, saves it and pushes the
 * current radius to effectValueLD. Callers either read the getters directly or observe
 * effectValueLD for radius changes.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyInit
import com.ixlevia.telmelix.utils.EffectSettings
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.SavedStateFieldDelegate

class EffectViewModel(private val savedState: SavedStateHandle) : ViewModel() {
    /**
     * Falls back to default settings when nothing was saved under SETTINGS, as on first creation.
     */
    private var effectSettings = savedState.get<EffectSettings>(SETTINGS)
        ?: EffectSettings()

    private val effectValueLiveData = MutableLiveData(effectSettings.radius)
    var openAddonsOnStart by SavedStateFieldDelegate(savedState, { false }, null)

    private val config: AppRemoteConfig by lazyInit {
        AppCore.getConfigManager().getConfig(false) as AppRemoteConfig
    }


    val effectFlags: FloatArray
        get() = floatArrayOf(50f, (if (isSoftEdge) 1f else 0f) + if (isInverted) 2f else 0f)
    val strength
        get() = effectSettings.strength

    val radius
        get() = effectSettings.radius

    val effectValueLD: LiveData<Int>
        get() = effectValueLiveData

    val isSoftEdge
        get() = effectSettings.isSoftEdge

    val isInverted
        get() = effectSettings.isInverted

    fun setSoftEdge(softEdge: Boolean) {
        effectSettings = effectSettings.copy(isSoftEdge = softEdge)
        updateSettings(effectSettings)
    }

    fun setInverted(inverted: Boolean) {
        effectSettings = effectSettings.copy(isInverted = inverted)
        updateSettings(effectSettings)
    }

    fun setStrength(strength: Int) {
        // Resets radius to 50 and clears both flags
        effectSettings = effectSettings.copy(strength, 50, false, false)
        // Because this goes through updateSettings, observers of effectValueLD also receive the
        // reset radius.
        updateSettings(effectSettings)
    }

    fun setRadius(radius: Int) {
        effectSettings = effectSettings.copy(radius = radius)
        updateSettings(effectSettings)
    }

    fun updateSettings(settings: EffectSettings) {
        effectSettings = settings
        savedState[SETTINGS] = settings
        // Only the radius is published, so a strength or flag change emits the radius unchanged;
        // setting value must happen on the main thread.
        effectValueLiveData.value = settings.radius
    }

    companion object {
        private const val SETTINGS = "SETTINGS"
    }
}
