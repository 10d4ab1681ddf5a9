package com.ixlevia.text2image.visual.framents

import android.os.Bundle
import androidx.navigation.NavArgs

/** Image2ImageResultFragment's argument (res/xml/image2image_graph.xml), as Safe Args would write it. */
data class Image2ImageResultFragmentArgs(val isFirstTime: Boolean) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): Image2ImageResultFragmentArgs {
            bundle.classLoader = Image2ImageResultFragmentArgs::class.java.classLoader
            require(bundle.containsKey("isFirstTime")) { "Required argument \"isFirstTime\" is missing and does not have an android:defaultValue" }
            return Image2ImageResultFragmentArgs(bundle.getBoolean("isFirstTime"))
        }
    }
}
