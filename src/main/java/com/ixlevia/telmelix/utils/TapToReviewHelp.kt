/*
 * Shows the tap-to-review-changes intro on an activity or fragment while its stored preference
 * flag is true. Both entry points share that one flag, so showing from either stops both.
 */
package com.ixlevia.telmelix.utils

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import co.mobiwise.materialintro.view.MaterialIntroView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

/**
 * Helper for showing the "tap to review changes" help intro once.
 *
 * Key := "SHOW_TAP_TO_REVIEW_CHANGES_HELP"
 */
object TapToReviewHelp {

    private fun disableTapHelp() {
        AppCore.getPreferences().putBoolean("SHOW_TAP_TO_REVIEW_CHANGES_HELP", false)
    }

    @JvmStatic
    fun showTapToReviewHelp(activity: androidx.activity.ComponentActivity) {
        val shouldShowIt = AppCore.getPreferences().getBoolean("SHOW_TAP_TO_REVIEW_CHANGES_HELP")
        if (!shouldShowIt) return

        // The flag is cleared before the intro is shown, so even a failure in show leaves later
        // calls returning early.
        disableTapHelp()

        MaterialIntroView.show(
            activity,
            null,
            R.string.tap_to_review_changes,
            null
        )
    }

    @JvmStatic
    fun showTapToReviewHelpFor(fragment: androidx.fragment.app.Fragment) {
        val shouldShowIt = AppCore.getPreferences().getBoolean("SHOW_TAP_TO_REVIEW_CHANGES_HELP")
        if (!shouldShowIt) return

        disableTapHelp()

        MaterialIntroView.show(
            fragment,
            null,
            R.string.tap_to_review_changes,
            null
        )
    }
}
