/*
 * Provides the key by taking the encoded primary key from the templates config and passing it
 * through ApiKeyDecoder.
 */
package app.remoteconfig

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import app.keys.KeyProvider

object ConfigKeyProvider : KeyProvider {

    override fun getKey(): String? {
        // The cast throws ClassCastException if the config is not an AppRemoteConfig.
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(config.getPrimaryKeys().encodedKey)
    }
}
