/*
 * Keeps the painting state: the current brush, per-brush settings, erase mode, size progress and
 * figure cookies. All of it is mirrored into SavedStateHandle so it survives process recreation.
 * Brush settings live in one PaintSettings object; setters change it in place, write it back under
 * PAINT_SETTINGS, and publish the result of copy() through brushSettingsLiveData. Brush ids and
 * colors also go to AppCore.getPreferences(), and the default getters read those values on every
 * access.
 */
package com.ixlevia.telmelix.visual.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.rewardedinterstitial.CeJ.ONEJUzAi
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.FigureCookies
import com.ixlevia.telmelix.data.PaintCookies
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import java.util.Vector

class PaintViewModel(private val savedState: SavedStateHandle) : ViewModel() {

    /**
     * Restored from saved state, or built fresh with bitmapBrushId as the initial brush. The same
     * instance is then changed and saved again after every edit.
     */
    private val paintSettings = savedState.get<PaintSettings>("PAINT_SETTINGS") ?: createDefaultPaintSettings()
    private val brushIdLiveData = MutableLiveData<Int?>(paintSettings.brushId)
    /**
     * Starts with the current brush's entry, which is null if the map has none for that id.
     */
    private val mutableBrushSettingsLiveData = MutableLiveData(getBrushSettings(paintSettings.brushId))

    /**
     * Created with a default of 50 for when nothing was saved.
     */
    private val lastBrushAlphaProgressDelegate = SerializableValueDelegate(savedState, { 50 })
    private val bitmapBrushSizeProgressLiveDataDelegate = SavedStateLiveDataDelegate(savedState, 0)
    private val _bitmapBrushSizeProgressLiveData by bitmapBrushSizeProgressLiveDataDelegate
    /**
     * Wraps the saved-state LiveData so bitmapBrushSizeProgress can be read and written as a plain
     * property.
     */
    private val bitmapBrushSizeProgressDelegate = MutableLiveDataDelegate(_bitmapBrushSizeProgressLiveData, true)
    private val sizeProgressBeforeOpeningLineSettingsDelegate = SerializableValueDelegate(savedState, { 0 })
    private val isEraseModeLiveDataDelegate = SavedStateLiveDataDelegate(savedState, false)
    private val _isEraseModeLiveData by isEraseModeLiveDataDelegate
    private val isEraseModeDelegate = MutableLiveDataDelegate(_isEraseModeLiveData, true)

    var bitmapBrushSizeProgress by bitmapBrushSizeProgressDelegate

    var isEraseMode by isEraseModeDelegate

    var lastBrushAlphaProgress by lastBrushAlphaProgressDelegate
    val bitmapBrushSizeProgressLiveData: LiveData<Int?> = _bitmapBrushSizeProgressLiveData
    val brushSettingsLiveData: LiveData<BrushSettings?> = mutableBrushSettingsLiveData

    var paintCookies: PaintCookies? = savedState.get("PAINT_COOKIES")
        set(value) {
            // The size progress is updated before the cookies are stored. A null value resets it
            // to 0.
            bitmapBrushSizeProgress = value?.sizeProgress ?: 0
            field = value
            savedState["PAINT_COOKIES"] = field
        }

    var sizeProgressBeforeOpeningLineSettings by sizeProgressBeforeOpeningLineSettingsDelegate

    var figuresCookies: ArrayList<FigureCookies>? = savedState["FIGURES_COOKIES"]
        set(value) {
            field = value
            savedState["FIGURES_COOKIES"] = field
        }

    /**
     * Copies the saved collection into a new Vector, and stays null when the key was never saved.
     */
    var figuresHistory: Vector<ArrayList<FigureCookies>>? = if (savedState.contains("FIGURES_HISTORY")) Vector(savedState.get<Collection<ArrayList<FigureCookies>>>("FIGURES_HISTORY")) else null
        set(value) {
            field = value
            savedState["FIGURES_HISTORY"] = value
        }

    /**
     * Falls back to the BRUSH_COLOR_1 preference when no color was saved.
     */
    var lastBrushColor: Int = savedState["LAST_BRUSH_COLOR"] ?: defaultBrushColor
        set(value) {
            field = value
            savedState[ONEJUzAi.WTD] = value
        }

    val eraseModeLiveData: LiveData<Boolean?>
        get() = _isEraseModeLiveData

    val bitmapBrushSizeProgressSource: LiveData<Int?>
        get() = _bitmapBrushSizeProgressLiveData

    val currentBrushId: Int
        get() = paintSettings.brushId

    val currentBrushSettings: BrushSettings?
        get() = getBrushSettings(paintSettings.brushId)

    /**
     * These three getters query preferences on each call, so they reflect the latest values from
     * setLineBrushColor and setBrushId.
     */
    val defaultBrushColor: Int
        get() = AppCore.getPreferences().getInt("BRUSH_COLOR_1")

    val defaultBrushId: Int
        get() = AppCore.getPreferences().getInt("BRUSH_ID")

    val bitmapBrushId: Int
        get() = AppCore.getPreferences().getInt("BITMAP_BRUSH_ID")

    val brushAlphaProgress: Int
        get() {
            val settings = getBrushSettings(paintSettings.brushId)
            return settings?.alphaProgress ?: lastBrushAlphaProgress
        }

    // Per brush id: alpha progress, then hardness and opacity for bitmap brushes
    val brushParams: HashMap<Int, IntArray>
        get() {
            // A new map is built on each access. For example, a line brush with alpha 60 gives
            // [60, 0, 0], and a bitmap brush with alpha 40, hardness 70 and opacity 80 gives [40,
            // 70, 80].
            val params = hashMapOf<Int, IntArray>()
            paintSettings.brushSettingsMap.forEach { entry ->
                val settings = entry.value
                params[entry.key] = intArrayOf(settings.alphaProgress, 0, 0).also {
                    if (settings is BitmapBrushSettings) {
                        it[1] = settings.hardness
                        it[2] = settings.opacity
                    }
                }
            }
            return params
        }

    fun hasFigures(): Boolean {
        // True when a paint stroke exists or at least one figure is stored.
        return paintCookies != null || !figuresCookies.isNullOrEmpty()
    }

    fun setBitmapBrushHardness(hardness: Int) {
        (getBrushSettings(paintSettings.brushId) as? BitmapBrushSettings)?.apply {
            this.hardness = hardness

            savedState["PAINT_SETTINGS"] = paintSettings
            mutableBrushSettingsLiveData.value = copy()
        }
    }

    fun setBitmapBrushOpacity(opacity: Int) {
        (getBrushSettings(paintSettings.brushId) as? BitmapBrushSettings)?.apply {
            this.opacity = opacity

            savedState["PAINT_SETTINGS"] = paintSettings
            mutableBrushSettingsLiveData.value = copy()
        }
    }

    fun setBrushAlphaProgress(alphaProgress: Int) {
        // Recorded even when the current brush has no settings entry, in which case nothing else
        // changes.
        lastBrushAlphaProgress = alphaProgress
        getBrushSettings(paintSettings.brushId)?.apply {
            this.alphaProgress = alphaProgress

            savedState["PAINT_SETTINGS"] = paintSettings
            mutableBrushSettingsLiveData.value = copy()
        }
    }

    fun setLineBrushColor(color: Int) {
        (getBrushSettings(paintSettings.brushId) as? LineBrushSettings)?.apply {
            AppCore.getPreferences().putInt("BRUSH_COLOR_1", color)

            brushColor = color
            savedState["PAINT_SETTINGS"] = paintSettings
            mutableBrushSettingsLiveData.value = copy()
        }
    }

    fun setBrushId(brushId: Int) {
        // Selecting the current id again writes nothing.
        if (paintSettings.brushId != brushId) {
            // Ids below 100 are stored as line brushes, the rest as bitmap brushes
            if (brushId < 100) {
                // For example, id 42 is stored under BRUSH_ID, while 100 or 150 goes to
                // BITMAP_BRUSH_ID.
                AppCore.getPreferences().putInt("BRUSH_ID", brushId)
            } else {
                AppCore.getPreferences().putInt("BITMAP_BRUSH_ID", brushId)
            }

            paintSettings.brushId = brushId
            brushIdLiveData.value = paintSettings.brushId
            savedState["PAINT_SETTINGS"] = paintSettings
            mutableBrushSettingsLiveData.value = getBrushSettings(brushId)?.copy()
        }
    }

    fun getBrushSettings(brushId: Int): BrushSettings? {
        // Returns null for ids that were never put into the map.
        return paintSettings.brushSettingsMap[brushId]
    }

    private fun createDefaultPaintSettings(): PaintSettings {
        // Runs during property initialization; it depends only on preferences, not on fields of
        // this model.
        return PaintSettings(bitmapBrushId)
    }

    fun putBrushSettings(brushId: Int, brushSettings: BrushSettings) {
        // Replaces any existing entry for the id and saves it, but does not publish to
        // brushSettingsLiveData.
        paintSettings.brushSettingsMap[brushId] = brushSettings
        savedState["PAINT_SETTINGS"] = paintSettings
    }
}
