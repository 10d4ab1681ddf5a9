/*
 * Supplies the key by casting the template config to AppRemoteConfig, which throws for any other
 * type, and decoding its primary encodedKey.
 */
package app.remote

import app.keys.KeyProvider
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig

object RemoteConfigKey : KeyProvider {
    override fun getKey(): String? {
        val admobConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(admobConfig.getPrimaryKeys().encodedKey)
    }
}
