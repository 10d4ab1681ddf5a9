package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import androidx.navigation.NavArgs

/** TunePresetFragment's argument (xml/recommendations_graph), as Safe Args would write it. */
data class TunePresetFragmentArgs(val presetName: String) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putString("presetName", presetName) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TunePresetFragmentArgs {
            bundle.classLoader = TunePresetFragmentArgs::class.java.classLoader
            require(bundle.containsKey("presetName")) { "Required argument \"presetName\" is missing and does not have an android:defaultValue" }
            val presetName = requireNotNull(bundle.getString("presetName")) { "Argument \"presetName\" is marked as non-null but was passed a null value." }
            return TunePresetFragmentArgs(presetName)
        }
    }
}
