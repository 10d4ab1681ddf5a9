/*
 * Loads the replace-background remote config through one shared instance and parses each category
 * into the subclass named by its type key. request passes to the base loader only when the cached
 * config is outdated or a day has elapsed since the stored check time; otherwise it completes the
 * callback at once. A finished download stores the current time as the last check. The request
 * body carries per-category usage analytics read from a local database.
 */
package app.obvelio.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.replace_background.db.SolteRiaAnalyticsDatabase
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.RuntimeTypeAdapterFactory
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.BaseConfigLoader
import com.ixlevia.telmelix.utils.config.ConfigCallbacks
import app.analytics.SolteRiaAnalyticsCategory
import app.analytics.SolteRiaAnalyticsCategoryItemUsage
import logging.Logger2 as Logger
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ObveLioConfigLoader : BaseConfigLoader<ObveLioCategories>(createGson()) {

    /**
     * The database is opened on first access, which happens when a request body is built.
     */
    private val analyticsDatabase by lazyUnsynchronized {
        val context = AppCore.getAppContext()
        SolteRiaAnalyticsDatabase.getDatabase(context)
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        private val LOCK = Any()

        @Volatile
        private var instance: ObveLioConfigLoader? = null

        /**
         * Maps each category's type value to its subclass; for example, a category with type
         * colors becomes ObveLioCategoryColors.
         */
        private fun createGson(): Gson {
            return GsonBuilder().registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(ObveLioCategory::class.java, "type", true, true)
                    .registerSubtype(ObveLioCategoryClassic::class.java, "classic")
                    .registerSubtype(ObveLioCategoryColors::class.java, "colors")
                    .registerSubtype(ObveLioCategoryPresets::class.java, "presets")
                    .registerSubtype(ObveLioCategoryPacks::class.java, "backgrounds")
                    .registerSubtype(ObveLioCategoryFiles::class.java, "files")
                    .registerSubtype(ObveLioCategoryTextures::class.java, "textures")
                    .registerSubtype(ObveLioCategoryGradients::class.java, "gradients")
                    .registerSubtype(ObveLioRemoteCategoryPixabay::class.java, "pixabay")
                    .registerSubtype(ObveLioRemoteCategoryText2Image::class.java, "text2image")
            ).create()
        }

        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside the lock stops two threads from both creating a loader.
         */
        fun getOrCreate(): ObveLioConfigLoader {
            return instance ?: synchronized(LOCK) {
                instance ?: ObveLioConfigLoader().also { instance = it }
            }
        }
    }

    /**
     * Stores 0 as the last check time, so the next isRemoteEnabled call passes 0 to
     * UpdateUtils.isDayElapsed.
     */
    fun resetLastCheckTime() {
        with(AppCore.getPreferences()) {
            putLong("LAST_TIME_CHECK_REPLACE_BG", 0L)
        }
    }

    /**
     * Hands the config currently held to onConfigParsed, so listeners still receive categories on
     * this path.
     */
    override fun onLoadFallback() {
        onConfigParsed(config)

        if (AppCore.isDebugEnabled()) logCachedConfig()
    }

    /**
     * Records the time that isRemoteEnabled compares against on later requests.
     */
    override fun onDownloadFinished() {
        with(AppCore.getPreferences()) {
            putLong("LAST_TIME_CHECK_REPLACE_BG", System.currentTimeMillis())
        }

        if (AppCore.isDebugEnabled()) logCachedConfig()
    }

    /**
     * Either condition enables a fetch: a cached config that is outdated, or a day elapsed since
     * the stored time.
     */
    override fun isRemoteEnabled(): Boolean {
        val time = AppCore.getPreferences().getLong("LAST_TIME_CHECK_REPLACE_BG")
        return isOutdated() || UpdateUtils.isDayElapsed(time)
    }

    override fun createConfig(json: JsonObject): ObveLioCategories = ObveLioCategories(gson, json)

    override fun getConfigUrl(): String {
        // Falls back to en when the default locale has no language code, so the locale parameter
        // is never empty.
        val language = Locale.getDefault().language.ifEmpty { "en" }
        return "${AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url)}app/replace_background_config.php?locale=$language"
    }

    /**
     * When the fetch is skipped, onComplete is still called, so callers waiting on the callback
     * are not left hanging.
     */
    override fun request(callback: ConfigCallbacks.Callback?) {
        if (isRemoteEnabled()) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    override fun getConfigFileName(): String = "replace_bg_config.json"

    override fun createMediaInfo(): RequestBody? = buildRequestBody()

    /**
     * Builds one analytics entry per stored category and looks up its items by category type; for
     * example, a category with two stored items yields one entry whose items list has two
     * elements.
     */
    private fun buildRequestBody(): RequestBody? {
        val analyticsDao = analyticsDatabase.getAnalyticsDao()
        val data = analyticsDao.getCategoryUsageTotals().map { category ->
            val addonItems = analyticsDao.findTopByCategoryType(category.categoryType).map { categoryItem ->
                SolteRiaAnalyticsCategoryItemUsage(
                    content = categoryItem.content,
                    usage = categoryItem.usage,
                )
            }
            SolteRiaAnalyticsCategory(
                categoryType = category.categoryType,
                usage = category.usage,
                items = addonItems,
            )
        }
        // With no stored categories, createMediaInfo gets null rather than an empty JSON array.
        if (data.isEmpty()) return null
        val stringBody = gson.toJson(data)
        Logger.d("ObveLioRemoteConfigLoader body: $stringBody")
        return stringBody.toRequestBody(JSON_MEDIA_TYPE)
    }

    /**
     * Writes each category's toString, which names its subclass and fields, after a download or
     * fallback in debug builds.
     */
    private fun logCachedConfig() {
        config.getCategories().forEach {
            Logger.d(it.toString())
        }
    }
}
