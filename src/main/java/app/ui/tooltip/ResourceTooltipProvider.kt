/*
 * Extends the tooltip mapping with raw numeric view ids, which are checked before the base class's
 * named ids. Any id not matched here is handed to super.getTooltipText, so an id missing from both
 * mappings still throws IllegalArgumentException from the base class.
 */
package app.ui.tooltip

import android.content.Context

import androidx.annotation.IdRes

class ResourceTooltipProvider(applicationContext: Context) : AccessibilityHelper(applicationContext) {
    // App view ids; anything not listed here falls back to the base mapping.
    override fun getTooltipText(@IdRes tooltipId: Int): String =
        when (tooltipId) {
            2131361892 -> getString(2132019132)
            2131361901 -> getString(2132018053)
            2131361924 -> getString(2132018625)
            2131361929 -> getString(2132018723)
            2131361930 -> getString(2132018210)
            2131361933 -> getString(2132019018)
            2131361956 -> getString(2132019161)
            2131362115 -> getString(2132019113)
            2131362189 -> getString(2132019121)
            2131362195 -> getString(2132017635)
            2131362199 -> getString(2132017944)
            2131362204 -> getString(2132017769)
            2131362217 -> getString(2132018153)
            2131362222 -> getString(2132018624)
            2131362224 -> getString(2132019124)
            2131362394 -> getString(2132017223)
            2131362395 -> getString(2132018211)
            2131362401 -> getString(2132018191)
            2131362403 -> getString(2132019140)
            2131362404 -> getString(2132019152)
            2131362557 -> getString(2132018374)
            2131362949 -> getString(2132017589)
            2131362950 -> getString(2132019129)
            2131362951 -> getString(2132019130)
            // 2132018634 is also returned for 2131363704 below, so these two views show the same
            // text.
            2131362952 -> getString(2132018634)
            2131363276 -> getString(2132017408)
            2131363277 -> getString(2132017878)
            2131363279 -> getString(2132017574)
            2131363282 -> getString(2132017936)
            2131363283 -> getString(2132019133)
            2131363289 -> getString(2132019135)
            2131363290 -> getString(2132019094)
            // Shares its string id with 2131364350, the last branch.
            2131363580 -> getString(2132018528)
            2131363703 -> getString(2132018640)
            2131363704 -> getString(2132018634)
            // These four ids share one format string and differ only in the argument, so the first
            // placeholder becomes 1, 2, 3 or 4 in turn.
            2131363753 -> getFormattedString(2132019136, "1")
            2131363754 -> getFormattedString(2132019136, "2")
            2131363755 -> getFormattedString(2132019136, "3")
            2131363756 -> getFormattedString(2132019136, "4")
            2131363869 -> getString(2132018281)
            2131363870 -> getString(2132017881)
            2131363872 -> getString(2132017551)
            2131363875 -> getString(2132018817)
            2131363879 -> getString(2132018835)
            // This is the last override branch; unmatched ids continue to the base class mapping
            // rather than failing here.
            2131364350 -> getString(2132018528)
            else -> super.getTooltipText(tooltipId)
        }
}
