package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The style screen's navigation actions (res/xml/image2image_graph.xml), as Safe Args would write them. */
object Image2ImageStylesFragmentDirections {

    /** To the results; [isFirstTime] starts a generation there. */
    fun actionStylesToResult(isFirstTime: Boolean): NavDirections = ActionStylesToResult(isFirstTime)

    private data class ActionStylesToResult(val isFirstTime: Boolean) : NavDirections {
        override val actionId: Int
            get() = R.id.action_styles_to_result

        override val arguments: Bundle
            get() = Bundle().apply { putBoolean("isFirstTime", isFirstTime) }
    }
}
