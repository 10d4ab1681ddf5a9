package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import androidx.navigation.NavArgs
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory

/** SolteRiaMoreAddonsFragment's arguments (xml/replace_background_graph), as Safe Args would write them from ObveLioFragmentDirections.ToMoreAddonsScreenAction. */
data class SolteRiaMoreAddonsFragmentArgs(val category: ObveLioLocalCategory) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SolteRiaMoreAddonsFragmentArgs {
            bundle.classLoader = SolteRiaMoreAddonsFragmentArgs::class.java.classLoader
            require(bundle.containsKey("category")) { "Required argument \"category\" is missing and does not have an android:defaultValue" }
            val category = requireNotNull(bundle.getSerializable("category") as ObveLioLocalCategory?) { "Argument \"category\" is marked as non-null but was passed a null value." }
            return SolteRiaMoreAddonsFragmentArgs(category)
        }
    }
}
