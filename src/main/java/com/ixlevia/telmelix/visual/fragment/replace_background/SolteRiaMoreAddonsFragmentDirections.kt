package com.ixlevia.telmelix.visual.fragment.replace_background

import androidx.navigation.NavDirections
import com.ixlevia.telmelix.ObveLioFragmentDirections
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory

/** The navigation actions of the replace-background add-ons screen (res/xml/replace_background_graph.xml), as safe-args would write them. */
object SolteRiaMoreAddonsFragmentDirections {
    fun toMoreScreen(category: ObveLioLocalCategory, packId: Int): NavDirections =
        ObveLioFragmentDirections.toMoreScreen(category, packId)
}
