package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.ObveLioFragmentDirections
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag

/**
 * The navigation actions of the replace-background start screen (res/xml/replace_background_graph.xml),
 * as safe-args would write them. The actions that the tool's other screens share are ObveLioFragmentDirections'.
 */
object SolteRiaMainFragmentDirections {
    fun toEditMask(): NavDirections = ObveLioFragmentDirections.toEditMask()

    fun toMoreScreen(category: ObveLioLocalCategory, packId: Int): NavDirections =
        ObveLioFragmentDirections.toMoreScreen(category, packId)

    fun toMoreAddonsScreen(category: ObveLioLocalCategory): NavDirections =
        ObveLioFragmentDirections.toMoreAddonsScreen(category)

    fun toPreview(): NavDirections = ActionOnlyNavDirections(R.id.action_to_preview)

    fun toPixabayTag(tag: ObveLioLocalTag): NavDirections =
        ArgsDirections(R.id.action_to_pixabayTag, Bundle().apply { putParcelable("tag", tag) })

    fun toPixabayRecentTag(): NavDirections = ActionOnlyNavDirections(R.id.action_to_pixabayRecentTag)

    fun toPixabayMoreTags(): NavDirections = ActionOnlyNavDirections(R.id.action_to_pixabayMoreTags)

    fun toText2Image(): NavDirections = ActionOnlyNavDirections(R.id.action_to_text2Image)

    private data class ArgsDirections(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
