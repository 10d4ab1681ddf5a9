/*
 * Holds one EffectSettings value for an effect screen, restored from the SavedStateHandle under
 * "SETTINGS" or defaulted when nothing was saved. Every setter builds a modified copy and passes
 * it to saveSettings, which updates the field, the saved state and the secondary LiveData
 * together.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.EffectSettings
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate

class EffectSettingsViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    private var settings: EffectSettings = savedState["SETTINGS"] ?: EffectSettings()

    /**
     * Seeded from the restored settings so observers get the current secondary value before any
     * setter runs.
     */
    private val secondaryLiveData = MutableLiveData(settings.secondaryValue)

    var openAddonsOnStart: Boolean by SerializableValueDelegate(savedState, { false }, null)

    private val appConfig by lazyUnsynchronized(::getAppRemoteConfig)

    companion object {
        private fun getAppRemoteConfig(): AppRemoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
    }

    fun getParams(): FloatArray {
        // bit 0: first flag, bit 1: second flag
        var intention = if (isFirstFlag()) 1 else 0
        if (isSecondFlag()) {
            intention = intention or 2
        }
        // The second element packs both flags as bits, so both flags set gives 1 or 2 = 3 and the
        // array [50.0, 3.0], while only the second flag gives [50.0, 2.0].
        return floatArrayOf(50.0f, intention.toFloat())
    }

    fun isFirstFlag(): Boolean = settings.firstFlag
    fun isSecondFlag(): Boolean = settings.secondFlag

    fun getPrimaryValue(): Int = settings.primaryValue
    fun getSecondaryValue(): Int = settings.secondaryValue

    fun getSecondaryLiveData(): LiveData<Int> = secondaryLiveData

    /**
     * Each setter copies the current settings instead of mutating them, so the saved-state and
     * LiveData updates in saveSettings are never bypassed.
     */
    fun setFirstFlag(flag: Boolean) {
        saveSettings(settings.copy(firstFlag = flag))
    }

    fun setSecondFlag(flag: Boolean) {
        saveSettings(settings.copy(secondFlag = flag))
    }

    /**
     * Changing the primary value also resets the secondary value to 50 and clears both flags, so
     * getParams then returns [50.0, 0.0] and secondary observers receive 50.
     */
    fun setPrimaryValue(value: Int) {
        saveSettings(
            settings.copy(primaryValue = value, secondaryValue = 50, firstFlag = false, secondFlag = false)
        )
    }

    fun setSecondaryValue(value: Int) {
        saveSettings(settings.copy(secondaryValue = value))
    }

    /**
     * All three assignments are needed: without the saved-state write the change is lost when the
     * state is restored, and without the LiveData write observers keep the old secondary value.
     */
    fun saveSettings(value: EffectSettings) {
        this.settings = value
        savedState["SETTINGS"] = value
        secondaryLiveData.value = value.secondaryValue
    }
}
