package com.ixlevia.telmelix.utils.config.arttext

import com.ixlevia.telmelix.data.PackItem
import app.serialization.GsonProvider
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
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

    override fun onDownloadFinished() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_ART_TEXT", System.currentTimeMillis())
    }

    override fun openConfigStream(fromAssets: Boolean): InputStream? {
        return if (fromAssets) {
            return null
        } else try {
            AppCore.getAppContext().openFileInput(getConfigFileName())
        } catch (e: FileNotFoundException) {
            null
        }
    }

    override fun createConfig(json: JsonObject): ArtTextConfig =
        ArtTextConfig(gson, json)

    fun isConfigValid(): Boolean = config.isValid()

    override fun getConfigFileName(): String {
        return "art_text_config.json"
    }

    override fun getConfigUrl(): String {
        return "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}telmelix/${getConfigFileName()}"
    }

    override fun request(callback: ConfigCallbacks.Callback?) {
        val lastCheckDate = AppCore.getPreferences().getLong("LAST_TIME_CHECK_ART_TEXT")
        if (config.isValid() || UpdateUtils.isDayElapsed(lastCheckDate)) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    fun getClient(): okhttp3.OkHttpClient? {
        return null
    }

    override fun onConfigApplied(config: ArtTextConfig) {
        (AppCore.getPackManager<PackItem<*>, Any>() as TelmeLixPackCatalog).setFramePackIds(config.getEnabledStyleIds())
    }

    override suspend fun awaitResult(): Result<ArtTextConfig?> {
        val lastCheckDate = AppCore.getPreferences().getLong("LAST_TIME_CHECK_ART_TEXT")
        return if (config.isValid() || UpdateUtils.isDayElapsed(lastCheckDate)) {
            super.awaitResult()
        } else {
            Result.success(config)
        }
    }
}
