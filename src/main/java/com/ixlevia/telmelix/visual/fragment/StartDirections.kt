package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The survey graph's global way back to its first page (xml/questionnaire_graph), as Safe Args would write it. */
class StartDirections private constructor() {
    companion object {
        fun actionToStart(): NavDirections = ActionOnlyNavDirections(R.id.action_to_start)
    }
}
