package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.NavDirections

/** The more-presets screen's way on (xml/recommendations_graph), as Safe Args would write it. */
class MorePresetsFragmentDirections private constructor() {
    companion object {
        fun actionToTunePreset(presetName: String): NavDirections = RecommendationsDirections.actionToTunePreset(presetName)
    }
}
