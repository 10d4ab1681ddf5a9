/*
 * Decides when to show a screen-session ad, keeping its state in preferences. SCREEN_SESSION_START
 * holds the session start in milliseconds, with 0 meaning no session, and SHOW_FINAL_SCREEN_AD
 * marks that a final ad is due. startScreenSession opens a session, onScreenSessionEnded may show
 * an ad once the remote-config interval has passed, and shouldShowFinalAd answers for the final
 * screen. Each of these three first returns early when ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN is set.
 */
package com.ixlevia.telmelix.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.AppRemoteConfig

object ScreenSessionAdManager {
    fun startScreenSession(forceStart: Boolean = false) {
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")) return
        if (!(AppCore.getTemplates().getConfig(false) as AppRemoteConfig).isScreenSessionAdEnabled()) {
            return
        }
        val sessionStart = AppCore.getPreferences().getLong("SCREEN_SESSION_START")
        // An existing session is kept unless forceStart is set, so repeated calls do not push back
        // the expiry. Starting a session also sets the final-ad flag.
        if (sessionStart == 0L || forceStart) {
            logEvent("Screen session started")
            AppCore.getPreferences().putLong("SCREEN_SESSION_START", System.currentTimeMillis())
            AppCore.getPreferences().putBoolean("SHOW_FINAL_SCREEN_AD", true)
        }
    }

    fun onScreenSessionEnded(activity: ComponentActivity, resultFlag: Int) {
        if (AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN") || hasAnyRewardWatched()) return
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        if (!remoteConfig.isScreenSessionAdEnabled()) return
        val interval = remoteConfig.getScreenSessionAdInterval()
        val isSessionExpired = isSessionExpired(interval)

        // A canceled result only logs. Otherwise the ad shows only when it is ready and the
        // session has expired, and then a new session starts with the final-ad flag cleared, so
        // the next ad waits another full interval.
        if (resultFlag == Activity.RESULT_CANCELED) {
            logEvent("Screen session ended: result canceled")
        } else if (KeyboardActions.isAdReady() && isSessionExpired) {
            logEvent("Screen session ended: showing ad")
            KeyboardActions.prepareAd(activity)
            KeyboardActions.showAd(activity)
            AppCore.getPreferences().putLong("SCREEN_SESSION_START", System.currentTimeMillis())
            AppCore.getPreferences().putBoolean("SHOW_FINAL_SCREEN_AD", false)
        }
    }

    /**
     * Determines if the final ad should be shown.
     * Returns false if:
     * - It has already been allowed via "save anyway" (ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN),
     * - Any rewarded ad was watched.
     * Returns true if screen session ads are disabled in the remote config.
     * Otherwise returns true only if:
     * - Session has expired (based on interval) or a final ad was requested (SHOW_FINAL_SCREEN_AD),
     * - Ads are ready (KeyboardActions.isAdReady()).
     */
    fun shouldShowFinalAd(): Boolean {
        val isAllowSave = AppCore.getPreferences().getBoolean("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN")
        if (isAllowSave || hasAnyRewardWatched()) return false
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        // With screen-session ads disabled, the final ad is requested without checking ad
        // readiness.
        if (!remoteConfig.isScreenSessionAdEnabled()) return true

        val interval = remoteConfig.getScreenSessionAdInterval()
        val isSessionExpired = isSessionExpired(interval)
        val isShowFinalAdFlag = AppCore.getPreferences().getBoolean("SHOW_FINAL_SCREEN_AD")

        val shouldShow = isSessionExpired || isShowFinalAdFlag
        // These writes happen even when no ad is ready. The start is cleared to 0, so the session
        // no longer counts as expired, and the flag set to true keeps shouldShow true on later
        // calls. With the start at 0, startScreenSession opens a fresh session on its next call.
        if (shouldShow) {
            AppCore.getPreferences().putLong("SCREEN_SESSION_START", 0)
            AppCore.getPreferences().putBoolean("SHOW_FINAL_SCREEN_AD", true)
        }
        return shouldShow && KeyboardActions.isAdReady()
    }

    @JvmStatic
    fun hasAnyRewardWatched(): Boolean {
        // Reads six per-tool rewarded-watched flags, each defaulting to false when absent, and any
        // single true flag suppresses the session ads.
        return AppCore.getPreferences().getBoolean("SD_REWARDED_WATCHED", false) ||
                AppCore.getPreferences().getBoolean("CD_REWARDED_WATCHED", false) ||
                AppCore.getPreferences().getBoolean("REMOTE_SEGMENTATION_REWARDED_WATCHED", false) ||
                AppCore.getPreferences().getBoolean("SG_REWARDED_WATCHED", false) ||
                AppCore.getPreferences().getBoolean("VANCE_DENOISE_REWARDED_WATCHED", false) ||
                AppCore.getPreferences().getBoolean("VANCE_SHARPEN_REWARDED_WATCHED", false)
    }

    @JvmStatic
    fun resetRewardedCounts() {
        // Sets the rewarded counters of nine tools back to 0; the watched flags are cleared
        // separately by resetRewardedWatched.
        AppCore.getPreferences().putInt("REMOTE_SEGMENTATION_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("SD_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("CD_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("SG_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("VANCE_DENOISE_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("VANCE_SHARPEN_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("FC_TOOL_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("COLORIZE_TOOL_REWARDED_COUNT", 0)
        AppCore.getPreferences().putInt("UNCROP_TOOL_REWARDED_COUNT", 0)
    }

    @JvmStatic
    fun resetRewardedWatched() {
        AppCore.getPreferences().putBoolean("REMOTE_SEGMENTATION_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("SD_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("CD_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("SG_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("VANCE_DENOISE_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("VANCE_SHARPEN_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("FC_TOOL_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("COLORIZE_TOOL_REWARDED_WATCHED", false)
        AppCore.getPreferences().putBoolean("UNCROP_TOOL_REWARDED_WATCHED", false)
    }

    private fun isSessionExpired(interval: Long): Boolean {
        val sessionStart = AppCore.getPreferences().getLong("SCREEN_SESSION_START")
        // A start of 0 never counts as expired, so no ad is forced before a session has begun. The
        // elapsed-time check itself is delegated to UpdateUtils.hasIntervalPassed.
        return sessionStart > 0 && UpdateUtils.hasIntervalPassed(sessionStart, interval)
    }

    private fun logEvent(message: String) {
    }
}
