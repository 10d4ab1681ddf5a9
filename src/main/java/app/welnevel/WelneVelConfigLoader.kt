/*
 * Loads the welnevel style config from a remote JSON endpoint into a process-wide singleton. A
 * download is attempted only when no config is held yet or
 * UpdateUtils.isDayElapsed accepts the last check time; otherwise request completes at once. The
 * check time is stored in preferences after each finished download.
 */
package app.welnevel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.telmelix.utils.config.ConfigCallbacks
import okhttp3.RequestBody

class WelneVelConfigLoader : BaseConfigLoader<PixStyleConfig>(Gson()) {
    /**
     * The fallback passes the config already held to onConfigParsed.
     */
    override fun onLoadFallback() {
        onConfigParsed(config)
    }

    override fun onDownloadFinished() {
        AppCore.getPreferences().putLong(
            "LAST_TIME_CHECK_WELNEVEL",
            System.currentTimeMillis()
        )
    }

    override fun isRemoteEnabled(): Boolean {
        val lastTimeCheck = AppCore.getPreferences().getLong("LAST_TIME_CHECK_WELNEVEL")
        return isOutdated() || UpdateUtils.isDayElapsed(lastTimeCheck)
    }

    override fun createConfig(jsonObject: JsonObject): PixStyleConfig {
        return PixStyleConfig(gson, jsonObject)
    }

    override fun createMediaInfo(): RequestBody? {
        return null
    }

    override fun getConfigFileName(): String {
        return "welnevel.json"
    }

    override fun getConfigUrl(): String {
        return "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}sds/index.php?api=welnevel"
    }

    /**
     * Without a remote load the callback still gets onComplete, so callers are not left waiting.
     */
    override fun request(callback: ConfigCallbacks.Callback?) {
        if (isRemoteEnabled()) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    companion object {
        val instance: WelneVelConfigLoader
            get() {
                // Double-checked locking: the volatile field is read without the lock, then read
                // again under LOCK, so only one loader is ever created.
                var result = INSTANCE
                if (result == null) {
                    synchronized(LOCK) {
                        result = INSTANCE
                        if (result == null) {
                            result = WelneVelConfigLoader()
                            INSTANCE = result
                        }
                    }
                }
                return result!!
            }

        private val LOCK = Any()
        @Volatile
        private var INSTANCE: WelneVelConfigLoader? = null
    }
}
