package com.ixlevia.telmelix.visual.fragment.replace_background

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The navigation actions of the replace-background text-to-image page (res/xml/replace_background_graph.xml), as safe-args would write them. */
object SolteRiaText2ImageFragmentDirections {
    fun toPreview(): NavDirections = ActionOnlyNavDirections(R.id.action_to_preview)
}
