package com.ixlevia.telmelix.utils.config.arttext

import com.ixlevia.telmelix.data.PackItem
import app.serialization.GsonProvider
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.PackagesStore
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.telmelix.utils.config.ConfigCallbacks
import java.io.FileNotFoundException
import java.io.InputStream

class ArtTextStylesRemoteConfigLoader : BaseConfigLoader<ArtTextConfig>(GsonProvider.get()) {
    companion object {
        private val INSTANCE = ArtTextStylesRemoteConfigLoader()

        @JvmStatic
        fun getInstance(): ArtTextStylesRemoteConfigLoader = INSTANCE
    }

    override fun onConfigLoaded() {
        applyConfig(config)
    }

    override fun onConfigDownloaded() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_ART_TEXT", System.currentTimeMillis())
    }

    override fun openConfigStream(fromAssets: Boolean): InputStream? {
        return if (fromAssets) {
            return null
        } else try {
            AppCore.getAppContext().openFileInput(getFileName())
        } catch (e: FileNotFoundException) {
            null
        }
    }

    override fun parseConfig(jsonObject: JsonObject): ArtTextConfig =
        ArtTextConfig(gson, jsonObject)

    fun isConfigValid(): Boolean = config.isValid()

    override fun getFileName(): String {
        return ""
    }

    override fun getUrl(): String {
        return "https://rconfig.example/telmelix/${getFileName()}"
    }

    override fun checkForUpdates(callback: ConfigCallbacks.Callback?) {
        val lastCheckDate = AppCore.getPreferences().getLong("LAST_TIME_CHECK_ART_TEXT")
        if (config.isValid() || UpdateUtils.isExpired(lastCheckDate)) {
            super.checkForUpdates(callback)
        } else {
            callback?.onComplete()
        }
    }

    override fun getClient(): okhttp3.OkHttpClient? {
        return null
    }

    override fun applyConfig(config: ArtTextConfig) {
        (AppCore.getPackManager<PackItem<*>, Any>() as PackagesStore).setFramePackIds(config.getEnabledStyleIds())
    }

    override suspend fun awaitResult(): Result<ArtTextConfig> {
        val lastCheckDate = AppCore.getPreferences().getLong("LAST_TIME_CHECK_ART_TEXT")
        return if (config.isValid() || UpdateUtils.isExpired(lastCheckDate)) {
            super.awaitResult()
        } else {
            Result.success(config)
        }
    }
}
