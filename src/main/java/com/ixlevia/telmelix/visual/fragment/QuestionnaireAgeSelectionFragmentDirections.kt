package com.ixlevia.telmelix.visual.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The age page's way on (xml/questionnaire_graph), as Safe Args would write it. */
class QuestionnaireAgeSelectionFragmentDirections private constructor() {
    companion object {
        fun actionToPhotoSelection(): NavDirections = ActionOnlyNavDirections(R.id.action_to_photo_selection)
    }
}
