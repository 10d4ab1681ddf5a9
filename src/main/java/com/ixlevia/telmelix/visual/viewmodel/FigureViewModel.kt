/*
 * Holds the figure drawing settings, an undo snapshot, paint cookies, the figure history and the
 * active figure type, all kept in a SavedStateHandle. Every setter replaces the whole settings
 * object with a copy that has one field changed, and the getters read from the current settings.
 * Single-step undo works by calling savePrevSettings before an edit and undo afterwards, which
 * restores that snapshot once and then discards it. The progress getters turn stored sizes into
 * slider positions centred on zero.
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
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.components.FigureViewComponent

class FigureViewModel(savedState: SavedStateHandle) : ViewModel() {

    private val savedStateHandle = savedState

    private val _settingsLiveData by SavedStateLiveDataDelegate(savedStateHandle, createDefaultSettings(), null)
    /**
     * settings is backed by _settingsLiveData, the same object getSettingsLiveData exposes, so
     * reads and writes here and observers there share one value.
     */
    var settings: FigureSettings by MutableLiveDataDelegate(_settingsLiveData, true)

    var prevSettings: FigureSettings? by SerializableSavedStateDelegate(savedStateHandle, null, null)

    var paintCookies: PaintCookies? by SerializableSavedStateDelegate(savedStateHandle, null, null)

    var historyPosition: Int by SerializableValueDelegate(savedStateHandle, { 0 }, null)

    /**
     * Read once from the saved state at construction; setHistory updates this field and the saved
     * entry together, so change it only through setHistory.
     */
    private var history: List<ArrayList<FigureCookies>>? =
        savedStateHandle.get<List<ArrayList<FigureCookies>>>(KEY_HISTORY)

    val activeFigureType = savedStateHandle.getLiveData("ACTIVE_FIGURE_TYPE", FigureViewComponent.FigureType.LINE)

    /**
     * Border, fill and glow colours and the fill alpha come from app preferences; the other fields
     * are fixed, such as a 10.0 line width and zero corner radius and glow size.
     */
    private fun createDefaultSettings() = FigureSettings(
        lineWidth = 10.0f,
        borderColor = AppCore.getPreferences().getInt("FIGURES_BORDER_COLOR"),
        borderAlpha = 255,
        fillColor = AppCore.getPreferences().getInt("FIGURES_FILL_COLOR"),
        fillAlpha = AppCore.getPreferences().getInt("FIGURES_FILL_ALPHA"),
        cornerRadius = 0.0f,
        glowColor = AppCore.getPreferences().getInt("FIGURES_GLOW_COLOR"),
        glowAlpha = 100,
        glowSize = 0.0f
    )

    fun clearPrevSettings() {
        prevSettings = null
    }

    fun undo() {
        // Does nothing when no snapshot was saved; after an undo the snapshot is cleared, so a
        // second undo in a row is a no-op.
        val prev = prevSettings ?: return
        // Compared with equals, so an identical snapshot leaves settings unassigned.
        if (settings != prev) {
            settings = prev.copy()
        }
        prevSettings = null
    }

    fun savePrevSettings() {
        prevSettings = settings.copy()
    }

    fun setBorderAlpha(value: Int) {
        settings = settings.copy(borderAlpha = value)
    }

    fun setBorderColor(value: Int) {
        settings = settings.copy(borderColor = value)
    }

    fun setGlowSize(value: Float) {
        settings = settings.copy(glowSize = value)
    }

    fun setFillAlpha(value: Int) {
        settings = settings.copy(fillAlpha = value)
    }

    fun setFillColor(value: Int) {
        settings = settings.copy(fillColor = value)
    }

    fun setGlowAlpha(value: Int) {
        settings = settings.copy(glowAlpha = value)
    }

    fun setGlowColor(value: Int) {
        settings = settings.copy(glowColor = value)
    }

    fun setCornerRadius(value: Float) {
        settings = settings.copy(cornerRadius = value)
    }

    fun setHistory(value: List<ArrayList<FigureCookies>>?) {
        history = value
        savedStateHandle[KEY_HISTORY] = value
    }

    fun setLineWidth(value: Float) {
        settings = settings.copy(lineWidth = value)
    }

    fun getBorderAlpha() = settings.borderAlpha

    fun getBorderColor() = settings.borderColor

    /**
     * Maps corner radius 0 to 60 onto progress -50 to 50: radius 30 gives 30*100/60 = 50, minus 50
     * = 0.
     */
    fun getCornerRadiusProgress() = (settings.cornerRadius * 100 / MAX_CORNER_RADIUS).toInt() - DEFAULT_PROGRESS

    fun getFillAlpha() = settings.fillAlpha

    fun getFillColor() = settings.fillColor

    fun getGlowAlpha() = settings.glowAlpha

    fun getGlowColor() = settings.glowColor

    fun getGlowSize() = settings.glowSize

    /**
     * Glow size is scaled by 100 with no maximum: 0.5 gives 50 - 50 = 0, and 0 gives -50.
     */
    fun getGlowSizeProgress() = (settings.glowSize * 100).toInt() - DEFAULT_PROGRESS

    fun getHistory() = history

    /**
     * The offset is subtracted before truncation: width 10 gives 25 - 50 = -25, while 10.3 gives
     * -24.25, truncated toward zero to -24.
     */
    fun getLineWidthProgress() = (settings.lineWidth * 100 / MAX_LINE_WIDTH - DEFAULT_PROGRESS).toInt()

    fun getSettingsLiveData(): LiveData<FigureSettings> = _settingsLiveData

    companion object {
        private const val KEY_HISTORY = "HISTORY"
        private const val DEFAULT_PROGRESS = 50
        private const val MAX_CORNER_RADIUS = 60.0f
        private const val MAX_LINE_WIDTH = 40.0f
    }
}
