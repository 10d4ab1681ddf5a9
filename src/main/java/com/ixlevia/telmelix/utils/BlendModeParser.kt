package com.ixlevia.telmelix.utils

import android.graphics.PorterDuff
import java.util.Locale

object BlendModeParser {
    @JvmStatic
    fun parseMode(name: String?): PorterDuff.Mode? {
        if (name.isNullOrEmpty()) {
            return null
        }

        // Match is by case-insensitive substring: the longest mode name that occurs in the input
        // wins, ties going to declaration order. Returns null when nothing matches.
        return PorterDuff.Mode.values().filter {
            name.lowercase(Locale.getDefault()).contains(it.name.lowercase(Locale.getDefault()))
        }.maxByOrNull { it.name.length }
    }
}
