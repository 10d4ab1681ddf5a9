/*
 * Splits a string resource onto two lines when it measures too wide, and remembers the result per
 * resource id for later lookup through getCachedString.
 */
package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.utils.extensions.replaceFirst
import androidx.appcompat.widget.AppCompatTextView
import com.ixlevia.telmelix.core.AppCore
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Caches computed wrapped strings by their resource id.
 * Cache is cleared when locale changes.
 */
object TextWrapCache {
    private val textCache: MutableMap<Int, String> = LinkedHashMap()
    private var currentLocale = Locale.getDefault()
    /**
     * Computed once, when the object is first used, from two app dimensions.
     */
    private val maxTextWidth: Int = AppCore.getDimenSmall() - AppCore.getDimenLarge() * 2

    @JvmStatic
    fun wrapTextToWidth(textView: AppCompatTextView, textResId: Int): String {
        val text = textView.resources.getString(textResId)
        val wid = textView.paint.measureText(text)
        var newText = text
        // Text that already contains a newline is left as is. Otherwise it wraps when it is wider
        // than maxTextWidth or wider than a positive minWidth.
        if ((wid > maxTextWidth || (textView.minWidth > 0 && wid > textView.minWidth)) && !text.contains("\n")) {
            newText = text.replaceFirst(" ", "\n")
        }
        // Unwrapped text is cached too.
        textCache[textResId] = newText
        return newText
    }

    @JvmStatic
    fun getCachedString(textResId: Int, defaultValue: () -> String): String {
        // Handle locale change
        val newLocale = Locale.getDefault()
        // Only lookups check the locale; wrapTextToWidth stores without checking.
        if (currentLocale != newLocale) {
            currentLocale = newLocale
            textCache.clear()
        }
        // On a miss, defaultValue's result is returned but not cached.
        return textCache[textResId] ?: defaultValue()
    }
}
