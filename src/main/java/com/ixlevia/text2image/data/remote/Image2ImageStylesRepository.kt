package com.ixlevia.text2image.data.remote

import com.ixlevia.text2image.remoteconfig.Image2ImageStylesRemoteConfig
import com.ixlevia.text2image.remoteconfig.Image2ImageStylesRemoteConfigLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object Image2ImageStylesRepository {

    /**
     * Cold flow of one Result: the styles held (downloaded, else bundled), after which a newer
     * config is asked for the next opening; with none held, the download's, and a failure when it
     * brings no style.
     */
    fun observeStyles(): Flow<Result<Image2ImageStylesRemoteConfig>> = flow {
        val loader = Image2ImageStylesRemoteConfigLoader.getInstance()
        val held = loader.getConfig(false)
        if (held.styles.isNotEmpty()) {
            emit(Result.success(held))
            loader.requestUpdate()
        } else {
            emit(loader.awaitResult().mapCatching { config ->
                config?.takeIf { it.styles.isNotEmpty() } ?: throw IllegalStateException("No image-to-image styles")
            })
        }
    }
}
