package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import androidx.navigation.NavArgs
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalTag

/** SolteRiaPixabayTagFragment's argument (xml/replace_background_graph), as Safe Args would write it. */
data class PixabayTagFragmentArgs(val tag: ObveLioLocalTag) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PixabayTagFragmentArgs {
            bundle.classLoader = PixabayTagFragmentArgs::class.java.classLoader
            require(bundle.containsKey("tag")) { "Required argument \"tag\" is missing and does not have an android:defaultValue" }
            val tag = requireNotNull(bundle.getParcelable<ObveLioLocalTag>("tag")) { "Argument \"tag\" is marked as non-null but was passed a null value." }
            return PixabayTagFragmentArgs(tag)
        }
    }
}
