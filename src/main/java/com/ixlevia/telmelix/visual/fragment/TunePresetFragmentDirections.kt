package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** TunePresetFragment's actions (xml/recommendations_graph), as Safe Args would write them. */
class TunePresetFragmentDirections private constructor() {
    companion object {
        fun actionToRecommendationsList(): NavDirections = ActionOnlyNavDirections(R.id.action_to_recommendations_list)
    }
}
