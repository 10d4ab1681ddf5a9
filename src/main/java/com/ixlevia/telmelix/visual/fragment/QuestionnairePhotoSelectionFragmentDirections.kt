package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The photo page's way on (xml/questionnaire_graph), as Safe Args would write it. */
class QuestionnairePhotoSelectionFragmentDirections private constructor() {
    companion object {
        fun actionToRecommendations(): NavDirections = ActionOnlyNavDirections(R.id.action_to_recommendations)
    }
}
