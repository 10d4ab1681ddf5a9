/*
 * Tracks a limited allowance of uses as integer counters in app preferences, with an optional
 * second counter for rewarded credits. Callers check hasRemaining before the operation and call
 * consume after it.
 */
package app.rewards

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem

class LanriVelCredits(
    private val creditsSettingsKey: String,
    private val rewardedCountSettingsKey: String? = null,
) {
    fun hasRemaining(): Boolean {
        if (!AppCore.getPackManager<PackItem<Any>, Any>().isNotPremium()) return true

        // A missing key reads as -1, so an unset counter counts as empty. When the credit limit is
        // disabled, hasRemaining always returns true and consume changes nothing.
        val freeCredits = AppCore.getPreferences().getIntWithDefault(creditsSettingsKey, -1)
        val rewardedCredits = rewardedCountSettingsKey?.let {
            AppCore.getPreferences().getIntWithDefault(it, -1)
        } ?: -1

        return freeCredits > 0 || rewardedCredits > 0
    }

    fun consume() {
        if (!AppCore.getPackManager<PackItem<Any>, Any>().isNotPremium()) return

        val freeCredits = AppCore.getPreferences().getIntWithDefault(
            creditsSettingsKey,
            -1,
        )
        val rewardedCredits = rewardedCountSettingsKey?.let {
            AppCore.getPreferences().getIntWithDefault(it, -1)
        } ?: -1

        // Free credits are spent before rewarded ones.
        if (freeCredits > 0) {
            // A counter is only decremented when it is above zero, so it never goes below zero
            // here.
            AppCore.getPreferences().putInt(creditsSettingsKey, freeCredits - 1)
        } else if (rewardedCredits > 0 && rewardedCountSettingsKey != null) {
            AppCore.getPreferences().putInt(rewardedCountSettingsKey, rewardedCredits - 1)
        }
    }
}
