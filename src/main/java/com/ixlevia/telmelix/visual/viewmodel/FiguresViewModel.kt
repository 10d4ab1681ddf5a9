/*
 * Keeps the drawing settings for figures in saved-state LiveData, so observers see each change and
 * the values survive process recreation. Every style property is a view onto one settings object.
 * Its setter copies that object with one field changed and assigns it back. A snapshot in
 * prevSettings lets a caller save the settings, edit them, then write the snapshot back with
 * commitPrevSettings or drop it with resetPrevSettings. History and the active figure type also
 * live in the saved state.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.FigureCookies
import com.ixlevia.telmelix.data.PaintCookies
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateFieldDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateNullableFieldDelegate
import com.ixlevia.telmelix.visual.components.FigureViewComponent

class FiguresViewModel(private val savedState: SavedStateHandle) : ViewModel() {
    /**
     * Default settings are built from preferences only when the saved state holds none.
     */
    private val _settingsLiveData by SavedStateLiveDataDelegate(savedState, createDefaultSettings(), null)
    var settings: FigureSettings by MutableLiveDataDelegate(_settingsLiveData, true)
    var prevSettings by SavedStateNullableFieldDelegate<FigureSettings>(savedState, null, null)
    var paintCookies by SavedStateNullableFieldDelegate<PaintCookies>(savedState, null, null)
    var historyPosition by SavedStateFieldDelegate(savedState, { 0 }, null)

    /**
     * Read once at creation; after that, setHistory keeps this field and the saved state in step.
     */
    private var historyCookies: List<java.util.ArrayList<FigureCookies>>? =
        savedState["HISTORY"]
    /**
     * getLiveData returns a MutableLiveData backed by the handle, so assigned values are saved;
     * LINE is the initial type.
     */
    val activeFigureTypeLiveData =
        savedState.getLiveData("ACTIVE_FIGURE_TYPE", FigureViewComponent.FigureType.LINE)
    val settingsLiveData: LiveData<FigureSettings>
        get() = _settingsLiveData

    fun resetPrevSettings() {
        prevSettings = null
    }

    fun commitPrevSettings() {
        prevSettings?.let {
            // Writes the snapshot back only when it differs, which skips a needless assignment,
            // and clears it in either case; with no snapshot nothing happens.
            if (settings != it) settings = it.copy()
            prevSettings = null
        }
    }

    fun savePrevSettings() {
        // Overwrites any earlier snapshot.
        prevSettings = settings.copy()
    }

    var borderAlpha: Int
        get() = settings.borderAlpha
        set(borderAlpha) {
            settings = settings.copy(borderAlpha = borderAlpha)
        }

    var borderColor: Int
        get() = settings.borderColor
        set(borderColor) {
            settings = settings.copy(borderColor = borderColor)
        }

    var fillAlpha: Int
        get() = settings.fillAlpha
        set(fillAlpha) {
            settings = settings.copy(fillAlpha = fillAlpha)
        }

    var fillColor: Int
        get() = settings.fillColor
        set(fillColor) {
            settings = settings.copy(fillColor = fillColor)
        }

    var glowAlpha: Int
        get() = settings.glowAlpha
        set(glowAlpha) {
            settings = settings.copy(glowAlpha = glowAlpha)
        }

    var glowColor: Int
        get() = settings.glowColor
        set(glowColor) {
            settings = settings.copy(glowColor = glowColor)
        }

    var glowSize: Float
        get() = settings.glowSize
        set(glowSize) {
            settings = settings.copy(glowSize = glowSize)
        }

    val glowProgress: Int
        get() = (settings.glowSize * 100f).toInt() - 50


    fun getHistory(): List<java.util.ArrayList<FigureCookies>>? {
        return historyCookies
    }

    fun setHistory(historyCookies: List<java.util.ArrayList<FigureCookies>>?) {
        this.historyCookies = historyCookies
        // Stored under "HISTORY" so a recreated instance reads it back at creation.
        savedState["HISTORY"] = historyCookies
    }

    var lineWidth: Float
        get() = settings.lineWidth
        set(lineWidth) {
            settings = settings.copy(lineWidth = lineWidth)
        }

    val lineWidthProgress: Int
        get() = (settings.lineWidth * 100f / MAX_LINE_WIDTH - 50f).toInt()

    /**
     * The arguments are positional, so their order must match the FigureSettings constructor; the
     * colors and the fill alpha come from preferences.
     */
    private fun createDefaultSettings() = FigureSettings(
        10f,
        AppCore.getPreferences().getInt("FIGURES_BORDER_COLOR"),
        255,
        AppCore.getPreferences().getInt("FIGURES_FILL_COLOR"),
        AppCore.getPreferences().getInt("FIGURES_FILL_ALPHA"),
        0f,
        AppCore.getPreferences().getInt("FIGURES_GLOW_COLOR"),
        100
    )

    companion object {
        private const val MAX_LINE_WIDTH = 40f
    }
}
