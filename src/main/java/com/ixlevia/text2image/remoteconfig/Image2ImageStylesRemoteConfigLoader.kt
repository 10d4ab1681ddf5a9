package com.ixlevia.text2image.remoteconfig

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.BaseConfigLoader

/**
 * Singleton loader of the image-to-image styles config: the downloaded copy, else the bundled
 * asset of the same name; a download from the config server (the setting remote_config_url)
 * replaces it.
 */
class Image2ImageStylesRemoteConfigLoader : BaseConfigLoader<Image2ImageStylesRemoteConfig>(Gson()) {
    companion object {
        @Volatile
        private var instance: Image2ImageStylesRemoteConfigLoader? = null
        private val LOCK = Any()

        fun getInstance(): Image2ImageStylesRemoteConfigLoader {
            return instance ?: synchronized(LOCK) {
                instance ?: Image2ImageStylesRemoteConfigLoader().also { instance = it }
            }
        }
    }

    override fun getConfigFileName(): String = "image2image_styles.json"

    override fun getConfigUrl(): String = Uri.parse(AppCore.getAppContext().getString(R.string.remote_config_url))
        .buildUpon()
        .appendPath("sds")
        .appendPath("index.php")
        .appendQueryParameter("api", "image2image_styles")
        .toString()

    override fun createConfig(json: JsonObject): Image2ImageStylesRemoteConfig = Image2ImageStylesRemoteConfig(gson, json)
}
