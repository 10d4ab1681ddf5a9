package com.ixlevia.telmelix.utils.config

import androidx.work.impl.model.RU.nCJxXLqHOAjFNn
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.MusicPackage
import com.ixlevia.telmelix.utils.ContentManager
import com.ixlevia.telmelix.utils.UpdateUtils
import logging.Logger2
import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale

object MusicConfigLoader : BaseConfigLoader<MusicConfig>(
    GsonBuilder().registerTypeAdapter(
            MusicPackage::class.java,
            MusicPackage.DeSerializer()
        ).create()
) {

    private val preferences: SharedPreferences by lazy {
        AppCore.getAppContext().getSharedPreferences("MUSIC_CONFIG_PREFS", Context.MODE_PRIVATE)
    }

    // Stores the time of the last config check
    private fun updateLastCheckTime(config: MusicConfig) {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_MUSIC_CONFIG", System.currentTimeMillis())
    }

    /**
     * Checks whether the locale has changed since the last config check.
     * If so, resets the stored music config version and updates the stored locale.
     * Returns true if a force update is required.
     */
    private fun checkLocaleChanged(): Boolean {
        val lastLocale = AppCore.getPreferences().getString("LAST_MUSIC_CONFIG_LOCALE")
        return if (lastLocale.isEmpty() || (lastLocale.isNotEmpty() && lastLocale != Locale.getDefault().language)) {
            AppCore.getPreferences().putString("MUSIC_CONFIG_VERSION", nCJxXLqHOAjFNn.jnVaQ)
            AppCore.getPreferences().putString("LAST_MUSIC_CONFIG_LOCALE", Locale.getDefault().language)
            true
        } else {
            false
        }
    }

    override fun getConfigFileName(): String = "tracks.json"

    override fun getConfigUrl(): String {
        val locale = AppCore.getPreferences().getString("LAST_MUSIC_CONFIG_LOCALE")
        return "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}music/index.php?branch=${AppCore.getThemeKey()}&locale=$locale"
    }

    override fun onConfigApplied(config: MusicConfig) {
        AppCore.getPreferences().putInt("MUSIC_CONFIG_VERSION", config.version)
    }

    override fun onDownloadFinished() {
        updateLastCheckTime(config)
        ContentManager.refresh()
    }

    override fun createConfig(json: JsonObject): MusicConfig =
        MusicConfig(gson, json)

    override fun onLoadFallback() {
        ContentManager.refresh()
    }

    override fun openConfigStream(fromAssets: Boolean): InputStream? {
        var fileInputStream: InputStream? = null
        val context = AppCore.getAppContext()
        val configString = preferences.getString("MUSIC_CONFIG_JSON", "") ?: ""
        try {
            if (fromAssets || configString.isEmpty()) {
                fileInputStream = context.assets.open("tracks.json")
            } else {
                fileInputStream = ByteArrayInputStream(configString.toByteArray())
            }
        } catch (e: Exception) {
            if (configString.isNotEmpty()) preferences.edit().putString("MUSIC_CONFIG_JSON", "").apply()
            Logger2.logError(e, "Unable to load config from file:")
        }
        return fileInputStream
    }

    override fun saveConfigToFile(remoteConfig: RemoteConfig?) {
        try {
            preferences.edit().putString("MUSIC_CONFIG_JSON", gson.toJson(remoteConfig!!.source)).apply()
        } catch (e: Exception) {
            Logger2.logError(e, "Unable to save config")
        }
    }

    override fun request(callback: ConfigCallbacks.Callback?) {
        val settings = AppCore.getPreferences()
        val lastCheckTime = settings.getLong("LAST_TIME_CHECK_MUSIC_CONFIG")
        val interval = settings.getLong("UPDATE_CONFIG_INTERVAL")
        if (checkLocaleChanged() || UpdateUtils.isIntervalElapsed(lastCheckTime, interval)) {
            super.request(callback)
        }
    }

    override fun clearDownloadedConfig() {
        val configString = preferences.getString("MUSIC_CONFIG_JSON", "") ?: ""
        if (configString.isNotEmpty()) {
            preferences.edit().putString("MUSIC_CONFIG_JSON", "").apply()
            AppCore.getPreferences().putInt("LAST_TIME_CHECK_MUSIC_CONFIG", 0)
        }
    }

    /**
     * With false, the config is emptied, so the next getConfig reads it again.
     */
    fun setLoaded(loaded: Boolean) {
        if (!loaded) {
            config.setFrom(JsonObject())
        }
    }
}
