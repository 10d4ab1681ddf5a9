package defaults

import app.keys.KeyProvider
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.config.ApiKeyDecoder
import com.ixlevia.telmelix.utils.config.AppRemoteConfig

/**
 * The key of the outside object-removal services: the key that the remote config's object-removal
 * feature state carries, decoded on every call so that a refreshed config applies at once.
 */
object ObjectRemovalDefaults : KeyProvider {
    override fun getKey(): String? {
        // Throws ClassCastException if the remote config is not an AppRemoteConfig.
        val config = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        return ApiKeyDecoder.decode(config.removeObjectState.getKeyText())
    }
}
