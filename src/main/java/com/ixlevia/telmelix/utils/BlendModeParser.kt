package com.ixlevia.telmelix.utils

import android.graphics.PorterDuff
import java.util.Locale

object BlendModeParser {
    @JvmStatic
    fun parseMode(name: String?): PorterDuff.Mode? {
        if (name.isNullOrEmpty()) {
            return null
        }

        // Match is by case-insensitive substring: the first mode in declaration order whose name
        // occurs in the input wins. Returns null when nothing matches.
        return PorterDuff.Mode.values().find {
            name.lowercase(Locale.getDefault()).contains(it.name.lowercase(Locale.getDefault()))
        }
    }
}
