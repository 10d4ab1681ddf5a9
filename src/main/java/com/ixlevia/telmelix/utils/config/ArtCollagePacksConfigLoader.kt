package com.ixlevia.telmelix.utils.config

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.UpdateUtils

/**
 * Loads the art collage config (the poster style categories) from the downloaded copy or the
 * bundled asset, and downloads it again when nothing is held or a day has passed since the last
 * download. It follows the language of the packs config.
 */
class ArtCollagePacksConfigLoader : BaseConfigLoader<ArtCollagePacksConfig>(Gson()) {

    override fun getConfigFileName(): String = "art_collage_config.json"

    override fun getConfigUrl(): String = Uri.parse(AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url))
        .buildUpon()
        .appendPath(if (FeatureFlags.FULL_VERSION) "telmelix" else "telmelix_test")
        .appendPath("art_collage.php")
        .appendQueryParameter("locale", AppCore.getPreferences().getString("LAST_PACKS_CONFIG_LOCALE"))
        .toString()

    override fun createConfig(json: JsonObject): ArtCollagePacksConfig = ArtCollagePacksConfig(gson, json)

    /** The styles of every category become the catalog's poster packs (content type 18). */
    override fun onConfigApplied(config: ArtCollagePacksConfig) {
        (AppCore.getPackManager<PackItem<*>, Any>() as TelmeLixPackCatalog)
            .setPosterPackIds(config.categories.flatMap { it.styles }.distinct().toIntArray())
    }

    override fun onDownloadFinished() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_ART_COLLAGE_CONFIG", System.currentTimeMillis())
    }

    /**
     * The config read locally and refreshed from the server when due; a failure when it is still
     * empty, carrying the download's error if there was one.
     */
    suspend fun loadConfig(): Result<ArtCollagePacksConfig> {
        if (config.isEmpty()) loadConfig(false, null)
        val lastCheck = AppCore.getPreferences().getLong("LAST_TIME_CHECK_ART_COLLAGE_CONFIG")
        if (config.isEmpty() || UpdateUtils.isDayElapsed(lastCheck)) {
            val result = awaitResult()
            if (config.isEmpty()) {
                return Result.failure(result.exceptionOrNull() ?: IllegalStateException("No art collage config"))
            }
        }
        return Result.success(config)
    }

    companion object {
        private val INSTANCE by lazy { ArtCollagePacksConfigLoader() }

        @JvmStatic
        fun getInstance(): ArtCollagePacksConfigLoader = INSTANCE
    }
}
