package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import androidx.navigation.NavArgs

/** RemixFragment's arguments (res/xml/text2image_graph.xml), as Safe Args would write them. */
data class RemixFragmentArgs(val uri: String, val prompt: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RemixFragmentArgs {
            bundle.classLoader = RemixFragmentArgs::class.java.classLoader
            val uri = requireNotNull(bundle.getString("uri")) { "Required argument \"uri\" is missing and does not have an android:defaultValue" }
            val prompt = requireNotNull(bundle.getString("prompt")) { "Required argument \"prompt\" is missing and does not have an android:defaultValue" }
            return RemixFragmentArgs(uri, prompt)
        }
    }
}
