package com.ixlevia.telmelix.visual.fragment.blur_background

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The blur background screens' ways on, as Safe Args would write them. */
object LayoutUtils2 {
    /** From the start screen to the purchase offer. */
    fun purchaseDirections(): NavDirections = ActionOnlyNavDirections(R.id.tool_purchase)
}
