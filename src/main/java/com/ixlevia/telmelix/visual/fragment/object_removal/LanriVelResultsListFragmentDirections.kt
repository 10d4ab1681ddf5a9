package com.ixlevia.telmelix.visual.fragment.object_removal

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The results list's way on (xml/object_removal_graph), as Safe Args would write it. */
class LanriVelResultsListFragmentDirections private constructor() {
    companion object {
        fun actionResultsListFragmentToResultsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_resultsListFragment_to_resultsFragment)
    }
}
