package com.ixlevia.telmelix.visual

/**
 * The add-ons screen's tab for a pack content type: the tab ids are those of the add-ons screen's
 * tab list, and a type without its own tab opens "All tags" (11).
 */
object AddOnsTabHelper {
    @JvmStatic
    fun getTabIndex(contentType: Int): Int = when (contentType) {
        1 -> 4
        2 -> 3
        3 -> 5
        4 -> 8
        5 -> 6
        7 -> 7
        8 -> 9
        else -> 11
    }
}
