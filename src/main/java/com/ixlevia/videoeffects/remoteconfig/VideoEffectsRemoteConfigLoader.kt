package com.ixlevia.videoeffects.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.utils.config.BaseConfigLoader

/**
 * Loads the video effects config from the downloaded copy or the bundled asset.
 */
class VideoEffectsRemoteConfigLoader : BaseConfigLoader<VideoEffectCategories>(Gson()) {
    companion object {
        private val INSTANCE by lazy { VideoEffectsRemoteConfigLoader() }

        @JvmStatic
        fun getInstance(): VideoEffectsRemoteConfigLoader = INSTANCE
    }

    /**
     * The config may be loaded while remote configs are enabled.
     */
    fun canLoad(): Boolean = isRemoteEnabled()

    override fun getConfigFileName(): String = "video_effects_config.json"

    override fun getConfigUrl(): String = "https://rconfig.example/sds/index.php?api=video_effects"

    override fun createConfig(json: JsonObject): VideoEffectCategories = VideoEffectCategories(gson, json)
}
