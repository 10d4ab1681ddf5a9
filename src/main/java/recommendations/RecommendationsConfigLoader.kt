/*
 * Loads the recommendations remote config through BaseConfigLoader. It fetches from the server
 * only when the stored config is outdated or a day has elapsed since the last download; otherwise
 * it completes the callback at once. The download URL is the remote config base plus locale,
 * version code and shared default query params. A finished download stamps the check time in
 * preferences and notifies analytics. Parsing uses a Gson that maps the "type" field of categories
 * and tab contents to concrete subclasses. One shared instance is created lazily under a lock.
 */
package recommendations

import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants
import analytics.TelmeLixAnalytics
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.RuntimeTypeAdapterFactory
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.telmelix.utils.config.ConfigCallbacks
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid
import com.ixlevia.telmelix.utils.config.recommendations.AiInstrumentsConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.CollageConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.CropConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.ExpressCreativityConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.ImprovePhotoConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.RecommendationsConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.TextConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.TransformPhotoConfigCategory
import com.ixlevia.telmelix.utils.config.recommendations.UsersAge
import com.ixlevia.telmelix.utils.config.recommendations.UsersSex
import com.ixlevia.telmelix.utils.gson.GsonEnumDeserializer
import java.util.Locale
import okhttp3.RequestBody

class RecommendationsConfigLoader : BaseConfigLoader<RecommendationsConfig>(gson) {
    /**
     * A fallback load hands the loader's current config straight to onConfigParsed.
     */
    override fun onLoadFallback() {
        onConfigParsed(config)
    }

    override fun onDownloadFinished() {
        // Stores the timestamp that isRemoteEnabled passes to isDayElapsed, so the next fetch
        // waits for that check unless the config is outdated.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_RECOMMENDATIONS", System.currentTimeMillis())
        TelmeLixAnalytics.getInstance().notifyChanged()
    }

    override fun getConfigFileName(): String = CONFIG_FILENAME

    override fun isRemoteEnabled(): Boolean {
        val timeStamp: Long = AppCore.getPreferences().getLong("LAST_TIME_CHECK_RECOMMENDATIONS")
        return isOutdated() || UpdateUtils.isDayElapsed(timeStamp)
    }

    /**
     * Supplies no media-info body.
     */
    override fun createMediaInfo(): RequestBody? {
        return null
    }

    override fun createConfig(json: JsonObject): RecommendationsConfig {
        return RecommendationsConfig(gson, json)
    }

    override fun getConfigUrl(): String {
        // The language code becomes "en" when it is null or empty. The config version, country and
        // app values are looked up in the shared default params map.
        return Uri.parse(AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url) + URL)
            .buildUpon()
            .appendQueryParameter("locale", Locale.getDefault().language?.let { s -> s.ifEmpty { "en" } } ?: "en")
            .appendQueryParameter("vcode", "3733")
            .appendQueryParameter(
                FullscreenConstants.configVersionKey,
                AppRemoteConfigLoader.DefaultQueryParams.params[FullscreenConstants.configVersionKey]
            )
            .appendQueryParameter(
                "country",
                AppRemoteConfigLoader.DefaultQueryParams.params["country"]
            )
            .appendQueryParameter(
                "app",
                AppRemoteConfigLoader.DefaultQueryParams.params["app"]
            )
            .build()
            .toString()
    }

    /**
     * When the gate is closed it skips the download but still completes the callback, so callers
     * waiting on it are not left hanging.
     */
    override fun request(callback: ConfigCallbacks.Callback?) {
        if (isRemoteEnabled()) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: RecommendationsConfigLoader? = null

        /**
         * Double-checked locking: the volatile field is read without the lock first, then
         * re-checked inside it, so concurrent first calls create only one loader.
         */
        val instance: RecommendationsConfigLoader
            get() = INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: RecommendationsConfigLoader().also { INSTANCE = it }
            }

        /**
         * Because this is a custom getter, every access builds a new Gson with all four adapters.
         */
        private val gson: Gson
            /**
             * Gson with runtime adapter factory
             */
            private get() = GsonBuilder()
                .registerTypeAdapterFactory(buildCategoryAdapter())
                .registerTypeAdapterFactory(buildConfigTabAdapter())
                .registerTypeAdapter(
                    UsersAge::class.java,
                    GsonEnumDeserializer(UsersAge::class.java)
                )
                .registerTypeAdapter(
                    UsersSex::class.java,
                    GsonEnumDeserializer(UsersSex::class.java)
                )
                .create()

        /**
         * Picks the concrete category class from each object's "type" value; for example,
         * "collage" yields CollageConfigCategory. A new category type must have its label
         * registered here to map to its own class.
         */
        private fun buildCategoryAdapter(): RuntimeTypeAdapterFactory<RecommendationsConfigCategory> {
            return RuntimeTypeAdapterFactory.of(RecommendationsConfigCategory::class.java, "type", true, true)
                .registerSubtype(ExpressCreativityConfigCategory::class.java, "express_creativity")
                .registerSubtype(ImprovePhotoConfigCategory::class.java, "improve_photo")
                .registerSubtype(AiInstrumentsConfigCategory::class.java, "ai_instruments")
                .registerSubtype(CollageConfigCategory::class.java, "collage")
                .registerSubtype(TextConfigCategory::class.java, "text")
                .registerSubtype(CropConfigCategory::class.java, "crop")
                .registerSubtype(TransformPhotoConfigCategory::class.java, "transform")
        }

        /**
         * Same scheme for tab contents, with three labels.
         */
        private fun buildConfigTabAdapter(): RuntimeTypeAdapterFactory<ConfigTabContent> {
            return RuntimeTypeAdapterFactory.of(ConfigTabContent::class.java, "type", true, true)
                .registerSubtype(ConfigTabContentInstrumentsGrid::class.java, "instruments_grid")
                .registerSubtype(ConfigTabContentInstrumentListWithBanners::class.java, "instrument_list_with_banners")
                .registerSubtype(ConfigTabContentInstrumentWithBanner::class.java, "instrument_with_banner")
        }

        /**
         * Returned by getConfigFileName.
         */
        private const val CONFIG_FILENAME = "recommendations.json"
        /**
         * Appended to the remote_config_url string resource in getConfigUrl.
         */
        private const val URL = "telmelix/recommendations.php"
        private val LOCK = Any()
    }
}
