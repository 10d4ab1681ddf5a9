/*
 * Supplies a key by fetching the app config with getConfig(false), casting it to AppRemoteConfig,
 * and passing the key text from its facialExpressionsState to ApiKeyDecoder. The cast throws if
 * the config is of another type.
 */
package remoteconfig

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import app.keys.KeyProvider

object RemoteConfigKeyProvider : KeyProvider {
    override fun getKey(): String? {
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(config.facialExpressionsState.getKeyText())
    }
}
