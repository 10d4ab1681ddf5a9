package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import androidx.navigation.NavArgs
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory

/** SolteRiaMoreFragment's arguments (xml/replace_background_graph), as Safe Args would write them from ObveLioFragmentDirections.ToMoreScreenAction. */
data class SolteRiaMoreFragmentArgs(val category: ObveLioLocalCategory, val packId: Int) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SolteRiaMoreFragmentArgs {
            bundle.classLoader = SolteRiaMoreFragmentArgs::class.java.classLoader
            require(bundle.containsKey("category")) { "Required argument \"category\" is missing and does not have an android:defaultValue" }
            val category = requireNotNull(bundle.getSerializable("category") as ObveLioLocalCategory?) { "Argument \"category\" is marked as non-null but was passed a null value." }
            require(bundle.containsKey("packId")) { "Required argument \"packId\" is missing and does not have an android:defaultValue" }
            return SolteRiaMoreFragmentArgs(category, bundle.getInt("packId"))
        }
    }
}
