/*
 * Exposes the background remote config, loaded through Text2ImageBgRemoteConfigLoader, as a flow.
 */
package com.ixlevia.text2image.data.remote

import com.ixlevia.text2image.remoteconfig.Text2ImageBgRemoteConfigLoader
import com.ixlevia.text2image.remoteconfig.Text2ImageRemoteConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object Text2ImageBgRepository {

    /**
     * This is a cold flow, so each collector runs the block again and triggers a new loadConfig
     * call, then gets exactly one Result.
     */
    val bgFlow: Flow<Result<Text2ImageRemoteConfig>> = flow {
        emit(Text2ImageBgRemoteConfigLoader.getInstance().loadConfig())
    }

}
