package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The recommendations graph's global actions (xml/recommendations_graph), as Safe Args would write them. */
class RecommendationsDirections private constructor() {
    /** The way to a preset's tuning screen, with the preset's name as its argument. */
    data class ActionToTunePreset(val presetName: String) : NavDirections {
        override val actionId: Int = R.id.action_to_tune_preset
        override val arguments: Bundle
            get() = Bundle().apply { putString("presetName", presetName) }
    }

    companion object {
        fun actionToMorePacks(): NavDirections = ActionOnlyNavDirections(R.id.action_to_more_packs)

        fun actionToMorePresets(): NavDirections = ActionOnlyNavDirections(R.id.action_to_more_presets)

        fun actionToTunePreset(presetName: String): NavDirections = ActionToTunePreset(presetName)
    }
}
