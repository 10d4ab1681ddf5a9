/*
 * Keeps watermark settings in one WatermarkSettings object, which is taken from the
 * SavedStateHandle under SETTINGS or created fresh. Each delegated property writes its new value
 * into that same object, stores it back in the handle and pushes it to settingsLiveData.
 * Assignments equal to the current value are dropped before any write. loadCookies applies a whole
 * WatermarkCookies through these same setters, so only fields that differ cause a save.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.data.WatermarkCookies
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class WatermarkViewModel(private val savedState: SavedStateHandle) : ViewModel() {
    private val settings: WatermarkSettings =
        savedState[SETTINGS] ?: WatermarkSettings()

    /**
     * The same mutable settings instance is emitted on every change, so any reference an observer
     * keeps also shows later edits.
     */
    private val settingsStream = MutableLiveData(settings)

    val settingsLiveData: LiveData<WatermarkSettings>
        get() = settingsStream

    // Each property writes through to the settings and persists them only when the value actually changes
    var id: Int by object : ObservableProperty<Int>(settings.id) {
        // Returning false vetoes the assignment, so afterChange and the save are skipped for
        // unchanged values.
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            settings.id = newValue
            saveSettings()
        }
    }

    var text: String by object : ObservableProperty<String>(settings.text) {
        override fun beforeChange(property: KProperty<*>, oldValue: String, newValue: String) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            settings.text = newValue
            saveSettings()
        }
    }

    var fontId: Int by object : ObservableProperty<Int>(settings.fontId) {
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            settings.fontId = newValue
            saveSettings()
        }
    }

    var scale: Float by object : ObservableProperty<Float>(settings.scale) {
        override fun beforeChange(property: KProperty<*>, oldValue: Float, newValue: Float) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
            settings.scale = newValue
            saveSettings()
        }
    }

    /**
     * Maps scale to a percentage offset from 0.5: scale 0.75 gives 25, setting 25 gives back 0.75,
     * and scale 0.5 maps to 0.
     */
    var scalePercent: Float
        get() = ((settings.scale - 0.5f) * 100) / 1f
        set(value) {
            // Goes through scale so the equality check and the save still apply.
            scale = value * 1f / 100 + 0.5f
        }

    var color: Int by object : ObservableProperty<Int>(settings.color) {
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            settings.color = newValue
            saveSettings()
        }
    }

    var colorAlpha: Int by object : ObservableProperty<Int>(settings.colorAlpha) {
        override fun beforeChange(property: KProperty<*>, oldValue: Int, newValue: Int) = oldValue != newValue

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            settings.colorAlpha = newValue
            saveSettings()
        }
    }

    /**
     * Runs after the settings field is updated; setting LiveData value this way has to happen on
     * the main thread.
     */
    private fun saveSettings() {
        savedState[SETTINGS] = settings
        settingsStream.value = settings
    }

    /**
     * Each assignment saves on its own, so one call can cause up to six saves and six LiveData
     * emissions.
     */
    fun loadCookies(cookies: WatermarkCookies) {
        id = cookies.id
        text = cookies.text
        fontId = cookies.fontId
        scale = cookies.scale
        color = cookies.watermarkColor
        colorAlpha = cookies.watermarkAlpha
    }

    companion object {
        private const val SETTINGS = "SETTINGS"
    }
}
