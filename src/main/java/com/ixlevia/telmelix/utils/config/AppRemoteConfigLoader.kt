/*
 * Loads the app's remote JSON config, builds the URL and request body used to fetch it, and copies
 * the parsed values into shared preferences and app services. The loader extends BaseConfigLoader
 * and supplies a Gson that picks tab-content and category subclasses, the config file name, a URL
 * carrying device, timing and digest parameters, and a body listing installed packs, credits and
 * usages. request fetches only when the interval stored in preferences has elapsed since
 * LAST_TIME_CHECK_CONFIG3. After a download, onDownloadFinished stamps that time and then runs the
 * ready hooks, paid-pack state, credits and translations in that order; a fallback load runs only
 * the ready hooks. Background work goes to one supervisor coroutine scope.
 */
package com.ixlevia.telmelix.utils.config

import com.ixlevia.telmelix.data.PackItem
import android.net.Uri
import android.os.Build
import com.google.android.material.chip.OD.TleliUhig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.ConfigReadyHelper
import com.ixlevia.telmelix.utils.FeatureFlags
import com.ixlevia.telmelix.utils.KeywordRepository
import com.ixlevia.telmelix.utils.RuntimeTypeAdapterFactory
import com.ixlevia.telmelix.utils.UpdateUtils
import com.ixlevia.telmelix.utils.config.content.ConfigTabContent
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentAd
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBanners
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentBig
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentEditor
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentFollowUs
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentListWithBanners
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentLong
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPresetCategory
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPresets
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentPreview
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentSearch
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentTags
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentTitle
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentVideoTutorial
import com.ixlevia.telmelix.utils.config.content.PresetsCollections
import com.ixlevia.telmelix.utils.preset.PresetsCategoryLoader
import com.ixlevia.telmelix.utils.stats.PureAnalytics
import com.ixlevia.telmelix.utils.uxcam.UXCamProviderRegistry
import com.ixlevia.text2image.utils.TranslationUtil
import com.smaato.sdk.core.mvvm.model.om.CwF.VKXMtk
import java.util.Locale
import app.serialization.GsonProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import operation.data.OperationUsageRepository

/**
 * The Gson built by createGson is passed to the base class, which exposes it as gson for both
 * parsing the config and serializing the request body.
 */
class AppRemoteConfigLoader : BaseConfigLoader<AppRemoteConfig>(createGson()) {

    /**
     * Holds the latest preset-saving coroutine so a new run can cancel one still in progress.
     */
    private var savePresetsJob: Job? = null

    /**
     * Groups preset names by SKU from the first tab only; content types other than editor and
     * collections entries are ignored.
     */
    private fun buildPresetMap(): Map<String, List<String>> {
        val map = mutableMapOf<String, MutableList<String>>()
        config.getTab1().getContentList().forEach { content ->
            when (content) {
                is ConfigTabContentEditor -> {
                    // Entries with a null or empty SKU or preset list are skipped, which makes the
                    // !! calls below non-null.
                    if (!content.getPresetNameList().isNullOrEmpty() && !content.getSku().isNullOrEmpty()) {
                        // Entries sharing a SKU are merged and duplicates are kept, e.g. editors
                        // with sku "a" and presets [x] then [x, y] give "a" -> [x, x, y].
                        val list = map.getOrPut(content.getSku()!!) { mutableListOf() }
                        list.addAll(content.getPresetNameList()!!)
                    }
                }
                is PresetsCollections -> {
                    // A null collections list adds nothing; each collection needs both presets and
                    // a presets SKU to be kept.
                    content.getPresetCollectionsList()?.let { collections ->
                        collections.asSequence()
                            .filterNot { it.getPresets().isNullOrEmpty() || it.getPresetsSku().isNullOrEmpty() }
                            .forEach { collection ->
                                val list = map.getOrPut(collection.getPresetsSku()!!) { mutableListOf() }
                                list.addAll(collection.getPresets()!!)
                            }
                    }
                }
            }
        }
        return map
    }

    /**
     * Translation is set up only when the feature is active; an inactive feature leaves
     * TranslationUtil untouched.
     */
    private fun applyTranslations() {
        val translationFeature = config.getTranslation()
        if (!translationFeature.isActive()) {
            return
        }

        val key = translationFeature.getKeyText()
        // If decoding yields null, TranslationUtil is configured with an empty string in place of
        // the value.
        val value = ApiKeyDecoder.decode(translationFeature.key)
        TranslationUtil.configure(key, value ?: "")
    }

    /**
     * Runs after both a downloaded config and a fallback config, so every step here must work with
     * either source.
     */
    private fun onConfigReady() {
        val preferences = AppCore.getPreferences()
        preferences.putInt("TEST_ID", config.getTestId())

        FeatureFlags.applyRemoteConfig(config.getFeaturesConfig())

        // ConfigReadyHelper runs asynchronously, so the keyword updates below are not ordered
        // after it.
        scope.launch {
            ConfigReadyHelper.execute()
        }
        // Null keyword or recommendation lists are stored as empty lists rather than leaving old
        // values.
        KeywordRepository.setKeywords(config.getKeywords() ?: emptyList())
        KeywordRepository.setRecommendations(config.getSearchRecommendations() ?: emptyList())

        // Preset categories are saved only while this flag is set; the saving job clears it once
        // done.
        if (preferences.getBoolean("SAVE_PRESETS_CATEGORIES")) {
            savePresetsCategoriesIfNotExists()
        }
    }

    private fun savePresetsCategoriesIfNotExists() {
        // Cancelling first keeps two save jobs from writing the same presets at once.
        savePresetsJob?.cancel()

        savePresetsJob = scope.launch {
            val presetsCategoryLoader = PresetsCategoryLoader(GsonProvider.get())
            buildPresetMap().forEach { (key, value) ->
                presetsCategoryLoader.savePresets(key, value)
            }
            // The flag is cleared only after every SKU has been saved; if a save throws or the job
            // is cancelled first, the flag stays set and the next ready call retries. The
            // supervisor job keeps such a failure from cancelling other work in the scope.
            AppCore.getPreferences().putBoolean("SAVE_PRESETS_CATEGORIES", false)
        }
    }

    private fun saveCredits() {
        val preferences = AppCore.getPreferences()

        val sdCredits = config.getSdState()
        // An SD count of -1 is skipped entirely, so the stored value keeps whatever it had before.
        if (sdCredits.isActive() && sdCredits.credits != -1) {
            preferences.putInt("SD_CREDITS", sdCredits.credits)
        }

        val cdCredits = config.getClipDropStateV2()
        if (cdCredits.isActive()) {
            // Negative counts are stored as 0 here, e.g. credits -1 becomes 0, unlike the SD
            // branch above.
            preferences.putInt("CD_CREDITS", cdCredits.credits.coerceAtLeast(0))
            preferences.putInt("CD_REWARDED", cdCredits.rewarded.coerceAtLeast(0))
        }

        val sgCredits = config.getSgState()
        // The enabled flag is written every time, but counts only when active, so an inactive
        // state leaves older counts in place.
        preferences.putBoolean("SG_ENABLED", sgCredits.isActive())
        if (sgCredits.isActive()) {
            preferences.putInt("SG_CREDITS", sgCredits.credits.coerceAtLeast(0))
            preferences.putInt("SG_REWARDED", sgCredits.rewarded.coerceAtLeast(0))
        }

        val segmentationCredits = config.getPwState()
        preferences.putBoolean("PW_SEGMENTATION_ENABLED", segmentationCredits.isActive())
        if (segmentationCredits.isActive()) {
            preferences.putInt("PW_SEGMENTATION_CREDITS", segmentationCredits.credits.coerceAtLeast(0))
        }

        val sharpenCredits = config.getAiSharpen()
        if (sharpenCredits.isActive()) {
            preferences.putInt("VANCE_SHARPEN_CREDITS", sharpenCredits.credits.coerceAtLeast(0))
            preferences.putInt("VANCE_SHARPEN_REWARDED", sharpenCredits.rewarded.coerceAtLeast(0))
        }

        val denoiseCredits = config.getDeNoise()
        if (denoiseCredits.isActive()) {
            preferences.putInt(VKXMtk.rBdemWtwr, denoiseCredits.credits.coerceAtLeast(0))
            preferences.putInt("VANCE_DENOISE_REWARDED", denoiseCredits.rewarded.coerceAtLeast(0))
        }

        // For these three tools a negative count is skipped rather than clamped, so -1 leaves the
        // previous value.
        config.getEnhanceTool().takeIf { it.isActive() && it.credits >= 0 }?.let {
            preferences.putInt("ENHANCE_TOOL_CREDITS", it.credits)
        }

        config.getFacialExpressionsState().takeIf { it.isActive() && it.credits >= 0 }?.let {
            preferences.putInt("FC_TOOL_CREDITS", it.credits)
        }

        config.getUncropToolState().takeIf { it.isActive() && it.credits >= 0 }?.let {
            preferences.putInt("UNCROP_TOOL_CREDITS", it.credits)
        }
    }

    /**
     * Reads FC_STATE, so it must run after onConfigApplied has written it for the current config.
     */
    private fun updatePaidPacksState() {
        val packManager = AppCore.getPackManager<PackItem<*>, Any>()
        if (!AppCore.isPremium()) return

        // Default pack names with no matching pack are dropped by mapNotNull.
        val packs = packManager.getDefaultNames()
            .mapNotNull { packManager.getPackByName(it) }
            .toMutableList()

        // The second argument is the negation of FC_STATE, which onConfigApplied writes. Non-pro
        // users return early and are never updated here.
        packManager.setPacksEnabled(packs, AppCore.getPreferences().getBoolean("FC_STATE").not())
    }

    /**
     * The config parameter shadows the loader's config property, so every value here comes from
     * the config passed in.
     */
    override fun onConfigApplied(config: AppRemoteConfig) {
        with(PSApplication.getInstance().getPreferences()) {
            putInt("SHOW_PRO_DEAL2", config.getProDealPercent())
            putBoolean("ALLOW_MIGRATE_TO_DEVICE_MEMORY", config.isAllowMigrateToDeviceMemory())
            putInt("FULL_SCREEN_BANNER_IS_VIDEO_PERCENT", config.getFullScreenBannerIsVideoPercent())
            putInt("ALLOCATE_MEMORY_K", config.getAllocateMemoryK())

            val useAppodeal = config.getUseAppodealV2()
            putInt("USE_APPODEAL", useAppodeal)

            val updateConfigInterval = config.getUpdateConfigInterval()
            putLong("UPDATE_CONFIG_INTERVAL", updateConfigInterval)

            val useGoogleIAP = config.isGoogleIapEnabled()
            putBoolean("USE_GOOLE_IAP", useGoogleIAP)

            val isSubSupported = config.isSubSupport()
            putBoolean("SUB_SUPPORTED", isSubSupported)

            val isAnalyticsEnabled = config.isCustomAnalytics()
            putBoolean("CUSTOM_ANALYTICS_v2", isAnalyticsEnabled)

            val isLogOpenSave = config.isLogOpenSaveV2()
            putBoolean("LOG_OPEN_SAVE", isLogOpenSave)

            val drawWatermark = config.isDrawWatermark()
            putBoolean("CONFIG_DRAW_WATERMARK", drawWatermark)

            val isNativeAdsStatsEnabled = config.isNativeAdsStats()
            putBoolean("NATIVE_ADS_STATS", isNativeAdsStatsEnabled)

            val isSubscriptionTrailEnabled = config.isAllowSubscriptionTrial()
            putBoolean("ALLOW_SUBSCRIPTION_TRIAL", isSubscriptionTrailEnabled)

            val isColorStatsEnabled = config.isColorStats()
            putBoolean("COLOR_STATS_ENABLED", isColorStatsEnabled)

            // A missing own-ad banner writes empty strings, clearing any banner saved from an
            // earlier config.
            val banner = config.getOwnAdBanner()
            banner?.let {
                putString("OWN_AD_BANNER_URL", it.getImageUrl())
                putString("OWN_AD_BANNER_PACKAGE", it.getPackageName())
            } ?: run {
                putString("OWN_AD_BANNER_URL", "")
                putString("OWN_AD_BANNER_PACKAGE", "")
            }

            // When the packs config version changes, the new version is stored,
            // CONFIG_VERSION_UPDATED is raised and three last-check times are reset to "0"; an
            // unchanged version leaves all of them alone.
            if (config.getPacksConfigVersion() != getInt("PACKS_CONFIG_VERSION")) {
                putBoolean("CONFIG_VERSION_UPDATED", true)
                putInt("PACKS_CONFIG_VERSION", config.getPacksConfigVersion())

                putString("LAST_TIME_CHECK_PACKS_CONFIG", "0")
                putString("LAST_TIME_CHECK_ART_COLLAGE_PACKS_CONFIG", "0")
                putString("LAST_TIME_CHECK_REPLACE_BG", "0")
            }
            val featureControllCommands = config.getFCState()
            val enabled = featureControllCommands.isActive()
            val mode = featureControllCommands.getKeyText()
            // FC_STATE is true only when the feature is active and the decoded key text equals
            // "enabled"; a null decode gives false.
            putBoolean("FC_STATE", enabled && "enabled" == ApiKeyDecoder.decode(mode))

            putBoolean("AD_STATE", config.isAdStateEnabled())
        }
    }

    override fun getConfigFileName(): String = "remote_config.json"

    override fun createConfig(json: JsonObject): AppRemoteConfig = AppRemoteConfig(gson, json)

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        // Registers the tab-content factory plus handlers for FeatureState, CreditsInfo and
        // Category; setLenient lets Gson accept relaxed JSON syntax.
        private fun createGson(): Gson {
            val adapter = createAdapterFactory()
            val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(adapter)
                .registerTypeAdapter(FeatureState::class.java, FeatureStateDeserializer())
                .registerTypeAdapter(CreditsInfo::class.java, CreditsSerializer())
                .registerTypeAdapter(Category::class.java, JsonDeserializer<Category> { json, _, context ->
                    // A tab category's idName picks its class: "editor" and "collections" carry
                    // presets; any other stays a plain Category.
                    when (json.asJsonObject.get("idName")?.asString) {
                        "editor" -> context.deserialize<CategoryEditor>(json, CategoryEditor::class.java)
                        "collections" -> context.deserialize<PresetCategory>(json, PresetCategory::class.java)
                        else -> Gson().fromJson(json, Category::class.java)
                    }
                })
                .setLenient()
            // Inside the Category deserializer, the else branch uses a fresh Gson because calling
            // context.deserialize for Category would invoke that same deserializer again and
            // recurse without end.
            return gsonBuilder.create()
        }

        // Picks the ConfigTabContent subclass from the JSON "type" field, e.g. "type": "search"
        // yields ConfigTabContentSearch.
        private fun createAdapterFactory(): RuntimeTypeAdapterFactory<ConfigTabContent> {
            return RuntimeTypeAdapterFactory.of(
                ConfigTabContent::class.java,
                "type",
                true, true
            )
                .registerSubtype(ConfigTabContentAd::class.java, "ad")
                .registerSubtype(ConfigTabContentTags::class.java, "tags")
                .registerSubtype(ConfigTabContentBig::class.java, "big")
                .registerSubtype(ConfigTabContentLong::class.java, "long")
                .registerSubtype(ConfigTabContentTitle::class.java, "title")
                .registerSubtype(ConfigTabContentPreview::class.java, "preview")
                .registerSubtype(ConfigTabContentBanners::class.java, "banners")
                .registerSubtype(ConfigTabContentPresets::class.java, "presets")
                .registerSubtype(
                    ConfigTabContentPresetCategory::class.java,
                    "preset_category"
                )
                .registerSubtype(ConfigTabContentFollowUs::class.java, "social_networks")
                .registerSubtype(
                    ConfigTabContentVideoTutorial::class.java,
                    "videotutorial"
                )
                .registerSubtype(
                    ConfigTabContentInstrumentsGrid::class.java,
                    "instruments_grid"
                )
                .registerSubtype(
                    ConfigTabContentInstrumentListWithBanners::class.java,
                    "instrument_list_with_banners"
                )
                .registerSubtype(
                    ConfigTabContentInstrumentWithBanner::class.java,
                    "instrument_with_banner"
                )
                .registerSubtype(ConfigTabContentSearch::class.java, "search")
        }
    }

    /**
     * Builds the fetch URL from the resource base plus path, default parameters, optional timing
     * and A/B values, and a digest.
     */
    override fun getConfigUrl(): String {
        val uri = Uri.parse(AppCore.getAppContext().getString(R.string.remote_config_url)).buildUpon()
            .appendPath("telmelix")
            .appendPath("index.php")
        // DefaultQueryParams is a LinkedHashMap, so its parameters are appended in a fixed order.
        val defaultParams = DefaultQueryParams.params
        defaultParams.forEach { (key, value) ->
            uri.appendQueryParameter(key, value)
        }

        val appFirstStartTime = AppCore.getPreferences().getLong("APP_FIRST_START_TIME")
        if (appFirstStartTime > 0) {
            // Elapsed minutes use integer division, e.g. 5,400,000 ms gives 90 and 119,999 ms
            // gives 1.
            val lapseMin = (System.currentTimeMillis() - appFirstStartTime) / (60 * 1000)
            uri.appendQueryParameter("firstStartLapseMinutes", lapseMin.toString())
        }

        val layoutVersion = config.getAbTestVersion()
        // Versions of 1 or lower are not sent.
        if (layoutVersion > 1) uri.appendQueryParameter("ab_test_version", layoutVersion.toString())

        val isLite = !AppCore.isPremium()
        val timestamp = System.currentTimeMillis()
        // The digest is computed from the same timestamp that is sent as "time", and from whether
        // the user is non-premium.
        val digest = NDKBridge().getDigestForApi(timestamp, isLite)
        uri.appendQueryParameter("api_digest", digest).appendQueryParameter("time", timestamp.toString())

        if (AppCore.getPreferences().getBoolean("DEVELOPERS_MODE")) {
            uri.appendQueryParameter("test_config", "1")
        }

        uri.appendQueryParameter("text_to_image_version", "1")

        Logger.debug("::::URL: $uri")
        return uri.toString()
    }

    /**
     * Because params is built once, locale and country are captured on first access and stay fixed
     * for the process even if they later change.
     */
    object DefaultQueryParams {
        // Built once, when the object is first accessed
        val params: LinkedHashMap<String, String> = linkedMapOf(
            "config_version" to "24",
            "pin" to PureAnalytics.uid,
            "os" to Build.VERSION.SDK_INT.toString(),
            "vcode" to "3733",
            "app" to getAppName(),
            "locale" to getLocale(),
            "country" to AppCore.getPreferences().getString("COUNTRY_CODE"),
        )

        private fun getAppName(): String = "ps_android"

        private fun getLocale(): String {
            // An empty language code falls back to "en".
            return Locale.getDefault().language.takeIf { it.isNotEmpty() } ?: "en"
        }
    }

    override fun onDownloadFinished() {
        // Recorded before the config is applied, so isRemoteEnabled measures the interval from this
        // sync.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", System.currentTimeMillis())

        // These steps run in order, so updatePaidPacksState and saveCredits see preferences
        // written before them.
        onConfigReady()
        updatePaidPacksState()
        saveCredits()
        applyTranslations()
        UXCamProviderRegistry.startProvider()
    }

    /**
     * When no update is due, the callback completes right away without a fetch.
     */
    override fun request(callback: ConfigCallbacks.Callback?) {
        if (isRemoteEnabled()) {
            super.request(callback)
        } else {
            callback?.onComplete()
        }
    }

    /**
     * The interval comes from UPDATE_CONFIG_INTERVAL, which onConfigApplied stores from the
     * previous config.
     */
    override fun isRemoteEnabled(): Boolean {
        val preferences = AppCore.getPreferences()
        val lastConfigCheck = preferences.getLong("LAST_TIME_CHECK_CONFIG3")
        val updateInterval = preferences.getLong("UPDATE_CONFIG_INTERVAL")
        return UpdateUtils.isIntervalElapsed(lastConfigCheck, updateInterval)
    }

    override fun onLoadFallback() {
        super.onLoadFallback()
        // A fallback load runs only the ready hooks; credits, paid-pack state and translations are
        // not refreshed.
        onConfigReady()
    }

    /**
     * Setting the stored sync time to 0 makes the next isRemoteEnabled check measure the interval
     * from time 0.
     */
    fun resetLastCheckTime() {
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L)
    }

    override fun createMediaInfo(): RequestBody {
        // Only ids of installed packs are sent.
        val packs = AppCore.getPackManager<PackItem<*>, Any>().getAllPacks().filter { it.isInstalled }.map { it.packId }

        val credits = if (AppCore.isPremium()) {
            CreditsInfo(
                AppCore.getPreferences().getIntWithDefault("SD_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault("CD_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault(TleliUhig.Jgqco, -1),
                AppCore.getPreferences().getIntWithDefault("VANCE_DENOISE_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault("VANCE_SHARPEN_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault("ENHANCE_TOOL_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault("PW_SEGMENTATION_CREDITS", -1),
                AppCore.getPreferences().getIntWithDefault("UNCROP_TOOL_CREDITS", -1),
            )
        } else {
            null
        }.takeIf { it?.isEmpty() != true }

        // An empty usage list becomes null rather than an empty array.
        val usageInfo = requestCache.getAllUsages()
            .takeIf { it.isNotEmpty() }

        val body = ConfigRequestBody(packs, credits, usageInfo)
        // Gson omits null fields by default, so absent credits or usages are left out of the JSON.
        val json = gson.toJson(body)
        Logger.debug("::::buildBody: $json")
        return json.toRequestBody(JSON_MEDIA_TYPE)
    }

    /**
     * Supervisor scope on the default dispatcher; a failing child does not cancel sibling jobs
     * such as the preset save.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Supplies the recorded usages that createMediaInfo adds to the request body.
     */
    private val requestCache = OperationUsageRepository()
}
