package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.utils.preset.PresetLogger

/**
 * Where the current editing started from (the preset screens, the preset editor), set by the
 * screens that open it. A preset opened in the preset editor counts among the presets used in
 * this session, which the save event reports.
 */
object AnalyticsSettings {
    @JvmField
    var source: String = ""

    @JvmField
    var currentScreen: String = ""

    var presetId: String = ""
        set(value) {
            field = value
            PresetLogger.addPreset(value)
        }
}
