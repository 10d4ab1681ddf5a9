/*
 * Singleton loader for the cartoon config that goes to the server at most about once a day.
 * request checks isRemoteEnabled, and a finished download stores the time under
 * LAST_TIME_CHECK_WELNEVEL. The fallback hands the config already held to onConfigParsed.
 */
package cartoon

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.telmelix.utils.config.ConfigCallbacks
import okhttp3.RequestBody

class CartoonConfigLoader : BaseConfigLoader<CartoonConfig>(
    Gson()
) {
    companion object {

        @Volatile
        private var instance: CartoonConfigLoader? = null
        private val LOCK = Any()

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock, and the
         * second null check inside it keeps two threads from creating two loaders.
         */
        fun getInstance(): CartoonConfigLoader {
            return instance ?: synchronized(LOCK) {
                instance ?: CartoonConfigLoader().also { instance = it }
            }
        }
    }

    override fun onLoadFallback() {
        onConfigParsed(config)
    }

    override fun onDownloadFinished() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_WELNEVEL", System.currentTimeMillis())
    }

    override fun isRemoteEnabled(): Boolean {
        val lastCheckTime = AppCore.getPreferences().getLong("LAST_TIME_CHECK_WELNEVEL")
        // Goes remote when no config is held yet or when UpdateUtils.isDayElapsed reports a day
        // since the stored check time.
        return config.isEmpty() || UpdateUtils.isDayElapsed(lastCheckTime)
    }

    override fun getConfigFileName(): String = "cartoon.json"

    override fun getConfigUrl(): String = "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}sds/index.php?api=cartoon"

    override fun createConfig(json: JsonObject): CartoonConfig = CartoonConfig(gson, json)

    /**
     * When remote is off, the callback completes at once and nothing is loaded.
     */
    override fun request(callback: ConfigCallbacks.Callback?) {
        if (isRemoteEnabled()) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    override fun createMediaInfo(): RequestBody? = null
}
