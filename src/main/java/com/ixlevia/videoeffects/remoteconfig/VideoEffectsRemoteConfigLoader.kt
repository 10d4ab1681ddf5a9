package com.ixlevia.videoeffects.remoteconfig

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.videoeffects.data.VideoEffectPackage

/**
 * Loads the video effects config from the downloaded copy or the bundled asset. Each load and
 * download hands the packs that its categories name to the pack catalog.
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

    override fun getConfigUrl(): String = "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}sds/index.php?api=video_effects"

    override fun createConfig(json: JsonObject): VideoEffectCategories = VideoEffectCategories(gson, json)

    override fun onLoadFallback() = handPacksToCatalog()

    override fun onDownloadFinished() = handPacksToCatalog()

    /**
     * A pack the catalog does not know yet becomes an unlocked video effect pack, as the catalog
     * does for the poster packs that their config names; known packs keep their state.
     */
    private fun handPacksToCatalog() {
        val manager = AppCore.getPackManager<PackItem<*>, Any>()
        for (id in config.getCategories().flatMap { it.packs }) {
            if (manager.getPack(id) == null) {
                manager.addPack(VideoEffectPackage(id).apply { isLocked = false })
            }
        }
    }
}
