package remoteconfig

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import ed.KeyProvider

object RemoteConfigKeyProvider : KeyProvider {
    override val key: String get() {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(config.facialExpressionsState.encodedKey())
    }
}
