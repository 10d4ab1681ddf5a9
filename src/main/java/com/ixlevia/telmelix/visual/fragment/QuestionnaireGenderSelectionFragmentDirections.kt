package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The sex page's way on (xml/questionnaire_graph), as Safe Args would write it. */
class QuestionnaireGenderSelectionFragmentDirections private constructor() {
    companion object {
        fun actionToAgeSelection(): NavDirections = ActionOnlyNavDirections(R.id.action_to_age_selection)
    }
}
