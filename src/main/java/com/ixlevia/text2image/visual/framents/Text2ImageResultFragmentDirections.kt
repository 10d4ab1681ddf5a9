package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixlevia.telmelix.R

/** The results screen's navigation actions (res/xml/text2image_graph.xml), as Safe Args would write them. */
object Text2ImageResultFragmentDirections {

    /** To the remix screen for the image at [uri], starting from [prompt]. */
    fun actionResultToRemix(uri: String, prompt: String): NavDirections = ActionResultToRemix(uri, prompt)

    private data class ActionResultToRemix(val uri: String, val prompt: String) : NavDirections {
        override val actionId: Int
            get() = R.id.action_result_to_remix

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("uri", uri)
                putString("prompt", prompt)
            }
    }
}
