/*
 * Provides the style list from remote config as a flow and builds the image address for a given
 * style.
 */
package com.ixlevia.text2image.data.remote

import com.ixlevia.text2image.remoteconfig.Text2ImageRemoteConfig
import com.ixlevia.text2image.remoteconfig.Text2ImageStyle
import com.ixlevia.text2image.remoteconfig.Text2ImageStylesRemoteConfigLoader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object Text2ImageStylesRepository {

    /**
     * This is a cold flow: each collection calls loadConfig again and emits a single Result.
     */
    val stylesFlow: Flow<Result<Text2ImageRemoteConfig>> = flow {
        emit(Text2ImageStylesRemoteConfigLoader.getInstance().loadConfig())
    }

    /**
     * The id is placed right after the path and ext is appended as is, so ext must carry its dot;
     * for example, id "a" with the default gives a path ending in "/a.jpg".
     */
    fun buildUrl(text2ImageStyle: Text2ImageStyle, ext: String = ".jpg"): String =
        "http://cdn.images.example/sds/${text2ImageStyle.id}$ext"

}
