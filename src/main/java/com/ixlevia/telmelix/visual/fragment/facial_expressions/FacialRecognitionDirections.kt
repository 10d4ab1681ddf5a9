package com.ixlevia.telmelix.visual.fragment.facial_expressions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** Navigation directions of the facial recognition screen: from the service choice to the result. */
object FacialRecognitionDirections {
    fun actionFromServiceChoiceToResult(): NavDirections = ActionOnlyNavDirections(R.id.action_from_service_choice_to_result)
}
