package com.ixlevia.text2image.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import okhttp3.RequestBody

/**
 * Singleton loader of the text-to-image styles config; [loadConfig] downloads it and falls back
 * to the config already held when the answer carries none.
 */
class Text2ImageStylesRemoteConfigLoader : BaseConfigLoader<Text2ImageRemoteConfig>(Gson()) {
    companion object {
        @Volatile
        private var instance: Text2ImageStylesRemoteConfigLoader? = null
        private val LOCK = Any()

        fun getInstance(): Text2ImageStylesRemoteConfigLoader {
            return instance ?: synchronized(LOCK) {
                instance ?: Text2ImageStylesRemoteConfigLoader().also { instance = it }
            }
        }
    }

    suspend fun loadConfig(): Result<Text2ImageRemoteConfig> =
        awaitResult().map { it ?: getConfig(false) }

    override fun getConfigFileName(): String = "text2image_styles.json"

    override fun getConfigUrl(): String = "${com.ixlevia.telmelix.core.AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}sds/index.php?api=text2image_styles"

    override fun createConfig(json: JsonObject): Text2ImageRemoteConfig = Text2ImageRemoteConfig(gson, json)

    override fun createMediaInfo(): RequestBody? = null
}
