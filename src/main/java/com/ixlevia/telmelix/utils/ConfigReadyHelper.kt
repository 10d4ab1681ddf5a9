package com.ixlevia.telmelix.utils

import com.ixlevia.telmelix.core.AppCore

/**
 * Runs once the remote config is ready. When it named a new packs config version
 * (CONFIG_VERSION_UPDATED, set by AppRemoteConfigLoader and by the config push), the packs config
 * is downloaded again, and the flag is cleared once it has been.
 */
object ConfigReadyHelper {
    suspend fun execute() {
        val preferences = AppCore.getPreferences()
        if (preferences.getBoolean("CONFIG_VERSION_UPDATED")) {
            AppCore.getPacksConfig().requestAwait()
            preferences.putBoolean("CONFIG_VERSION_UPDATED", false)
        }
    }
}
