/*
 * Supplies the primary API key by reading primaryKeys.encodedKey from the app remote config and
 * decoding it with ApiKeyDecoder.
 */
package app.config.keys

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import app.keys.KeyProvider

internal object PrimaryConfigKeyProvider : KeyProvider {
    override fun getKey(): String? {
        // The as cast throws ClassCastException if the config is not an AppRemoteConfig.
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(config.primaryKeys.encodedKey)
    }
}
