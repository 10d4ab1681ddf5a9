package com.ixlevia.telmelix.utils.config

import android.net.Uri
import android.os.Build
import com.google.android.material.chip.OD.TleliUhig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixlevia.telmelix.algorithm.NDKBridge
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.utils.ConfigReadyHelper
import com.ixlevia.telmelix.utils.KeywordsHelper
import com.ixlevia.telmelix.utils.RuntimeTypeAdapterFactory
import com.ixlevia.telmelix.utils.TimeUtils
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
import com.ixlevia.telmelix.utils.uxcam.UxCamHelper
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

class AppRemoteConfigLoader : BaseConfigLoader<AppRemoteConfig>(createGson()) {

    private var savePresetsJob: Job? = null

    private fun buildPresetMap(): Map<String, List<String>> {
        val map = mutableMapOf<String, MutableList<String>>()
        config.getMainContent().getContentList().forEach { content ->
            when (content) {
                is ConfigTabContentEditor -> {
                    // Entries lacking a sku or a preset list are skipped. Entries that share a sku
                    // append to one list, and duplicates are kept.
                    if (!content.getPresetNameList().isNullOrEmpty() && !content.getSku().isNullOrEmpty()) {
                        val list = map.getOrPut(content.getSku()!!) { mutableListOf() }
                        list.addAll(content.getPresetNameList()!!)
                    }
                }
                is PresetsCollections -> {
                    content.getPresetCollectionsList()?.let { collections ->
                        collections.asSequence()
                            .filterNot { it.getPresetNames().isNullOrEmpty() }
                            .forEach { collection ->
                                val list = map.getOrPut(collection.getSku()!!) { mutableListOf() }
                                list.addAll(collection.getPresetNames()!!)
                            }
                    }
                }
            }
        }
        return map
    }

    private fun applyTranslations() {
        val translationFeature = config.getTranslationFeature()
        if (!translationFeature.isEnabled()) {
            return
        }

        val key = translationFeature.getKey()
        val value = decodeValue(translationFeature.getEncodedValue())
        // A null decoded value is passed as an empty string.
        TranslationUtil.configure(key, value ?: "")
    }

    private fun onConfigReady() {
        val preferences = AppCore.getPreferences()
        preferences.setInt("TEST_ID", config.getTestId())

        AppCore.features.applyRemoteConfig(config.getFeaturesConfig())

        // Runs on Dispatchers.Default and is not awaited. The keyword setup below can finish
        // before it.
        scope.launch {
            ConfigReadyHelper.execute()
        }
        KeywordsHelper.setKeywords(config.getKeywords() ?: emptyList())
        KeywordsHelper.setRelatedKeywords(config.getRelatedKeywords() ?: emptyList())

        if (preferences.getBoolean("SAVE_PRESETS_CATEGORIES")) {
            savePresetsCategoriesIfNotExists()
        }
    }

    private fun savePresetsCategoriesIfNotExists() {
        // Cancels any earlier save so only one runs at a time. The flag is cleared only after
        // every category is saved, so a cancelled or failed run leaves it true and the save is
        // tried again on the next ready call.
        savePresetsJob?.cancel()

        savePresetsJob = scope.launch {
            val presetsCategoryLoader = PresetsCategoryLoader(GsonProvider.get())
            buildPresetMap().forEach { (key, value) ->
                presetsCategoryLoader.savePresetsCategory(key, value)
            }
            AppCore.getPreferences().setBoolean("SAVE_PRESETS_CATEGORIES", false)
        }
    }

    private fun saveCredits() {
        val preferences = AppCore.getPreferences()

        val sdCredits = config.getSdCredits()
        // -1 is skipped, so the stored SD_CREDITS value is kept rather than overwritten.
        if (sdCredits.isEnabled() && sdCredits.getCredits() != -1) {
            preferences.setInt("SD_CREDITS", sdCredits.getCredits())
        }

        val cdCredits = config.getCdCredits()
        if (cdCredits.isEnabled()) {
            // Negative values are clamped, so -5 is stored as 0.
            preferences.setInt("CD_CREDITS", cdCredits.getCredits().coerceAtLeast(0))
            preferences.setInt("CD_REWARDED", cdCredits.getRewarded().coerceAtLeast(0))
        }

        val sgCredits = config.getSgCredits()
        // The enabled flag is always written, but credits only when enabled, so credits stored
        // earlier remain after the feature is disabled.
        preferences.setBoolean("SG_ENABLED", sgCredits.isEnabled())
        if (sgCredits.isEnabled()) {
            preferences.setInt("SG_CREDITS", sgCredits.getCredits().coerceAtLeast(0))
            preferences.setInt("SG_REWARDED", sgCredits.getRewarded().coerceAtLeast(0))
        }

        val segmentationCredits = config.getSegmentationCredits()
        preferences.setBoolean("PW_SEGMENTATION_ENABLED", segmentationCredits.isEnabled())
        if (segmentationCredits.isEnabled()) {
            preferences.setInt("PW_SEGMENTATION_CREDITS", segmentationCredits.getCredits().coerceAtLeast(0))
        }

        val sharpenCredits = config.getVanceSharpenCredits()
        if (sharpenCredits.isEnabled()) {
            preferences.setInt("VANCE_SHARPEN_CREDITS", sharpenCredits.getCredits().coerceAtLeast(0))
            preferences.setInt("VANCE_SHARPEN_REWARDED", sharpenCredits.getRewarded().coerceAtLeast(0))
        }

        val denoiseCredits = config.getVanceDenoiseCredits()
        if (denoiseCredits.isEnabled()) {
            preferences.setInt(VKXMtk.rBdemWtwr, denoiseCredits.getCredits().coerceAtLeast(0))
            preferences.setInt("VANCE_DENOISE_REWARDED", denoiseCredits.getRewarded().coerceAtLeast(0))
        }

        // Unlike the tools above, a negative count is skipped instead of clamped, so the previous
        // stored value stays.
        config.getEnhanceToolCredits().takeIf { it.isEnabled() && it.getCredits() >= 0 }?.let {
            preferences.setInt("ENHANCE_TOOL_CREDITS", it.getCredits())
        }

        config.getFcToolCredits().takeIf { it.isEnabled() && it.getCredits() >= 0 }?.let {
            preferences.setInt("FC_TOOL_CREDITS", it.getCredits())
        }

        config.getUncropToolCredits().takeIf { it.isEnabled() && it.getCredits() >= 0 }?.let {
            preferences.setInt("UNCROP_TOOL_CREDITS", it.getCredits())
        }
    }

    private fun updatePaidPacksState() {
        val packManager = AppCore.getPackManager()
        if (!packManager.isProVersion()) return

        val packs = packManager.getPaidSkuListCopy()
            .mapNotNull { packManager.getPackBySku(it) }
            .toMutableList()

        // The second argument is the negation of FC_STATE, which saveConfigValues writes. Non-pro
        // users return early and are never updated here.
        packManager.updatePaidPacks(packs, AppCore.getPreferences().getBoolean("FC_STATE").not())
    }

    override fun saveConfigValues(config: AppRemoteConfig) {
        with(PSApplication.getInstance().getPreferences()) {
            setInt("SHOW_PRO_DEAL2", config.getShowProDeal())
            setBoolean("ALLOW_MIGRATE_TO_DEVICE_MEMORY", config.isMigrateToDeviceMemoryAllowed())
            setInt("FULL_SCREEN_BANNER_IS_VIDEO_PERCENT", config.getFullScreenBannerVideoPercent())
            setInt("ALLOCATE_MEMORY_K", config.getAllocateMemoryK())

            val useAppodeal = config.getUseAppodeal()
            setInt("USE_APPODEAL", useAppodeal)

            val updateConfigInterval = config.getUpdateConfigInterval()
            setLong("UPDATE_CONFIG_INTERVAL", updateConfigInterval)

            val useGoogleIAP = config.isGoogleIapEnabled()
            setBoolean("USE_GOOLE_IAP", useGoogleIAP)

            val isSubSupported = config.isSubscriptionSupported()
            setBoolean("SUB_SUPPORTED", isSubSupported)

            val isAnalyticsEnabled = config.isCustomAnalyticsEnabled()
            setBoolean("CUSTOM_ANALYTICS_v2", isAnalyticsEnabled)

            val isLogOpenSave = config.isLogOpenSaveEnabled()
            setBoolean("LOG_OPEN_SAVE", isLogOpenSave)

            val drawWatermark = config.isDrawWatermark()
            setBoolean("CONFIG_DRAW_WATERMARK", drawWatermark)

            val isNativeAdsStatsEnabled = config.isNativeAdsStatsEnabled()
            setBoolean("NATIVE_ADS_STATS", isNativeAdsStatsEnabled)

            val isSubscriptionTrailEnabled = config.isSubscriptionTrialAllowed()
            setBoolean("ALLOW_SUBSCRIPTION_TRIAL", isSubscriptionTrailEnabled)

            val isColorStatsEnabled = config.isColorStatsEnabled()
            setBoolean("COLOR_STATS_ENABLED", isColorStatsEnabled)

            val banner = config.getOwnAdBanner()
            // A missing banner clears both keys to empty strings, so a banner dropped from the
            // config does not stay stored.
            banner?.let {
                setString("OWN_AD_BANNER_URL", it.getUrl())
                setString("OWN_AD_BANNER_PACKAGE", it.getPackageName())
            } ?: run {
                setString("OWN_AD_BANNER_URL", "")
                setString("OWN_AD_BANNER_PACKAGE", "")
            }

            // A changed packs config version resets the three last-check timestamps to "0". These
            // are stored as strings, not longs.
            if (config.getPacksConfigVersion() != getInt("PACKS_CONFIG_VERSION")) {
                setBoolean("CONFIG_VERSION_UPDATED", true)
                setInt("PACKS_CONFIG_VERSION", config.getPacksConfigVersion())

                setString("LAST_TIME_CHECK_PACKS_CONFIG", "0")
                setString("LAST_TIME_CHECK_ART_COLLAGE_PACKS_CONFIG", "0")
                setString("LAST_TIME_CHECK_REPLACE_BG", "0")
            }
            val featureControllCommands = config.getFeatureControl()
            val enabled = featureControllCommands.isAvailable()
            val mode = featureControllCommands.getEncodedMode()
            // True only when the feature is available and the decoded mode is exactly "enabled". A
            // null decode gives false.
            setBoolean("FC_STATE", enabled && "enabled" == decodeValue(mode))

            setBoolean("AD_STATE", config.getAdState())
        }
    }

    override fun getConfigFileName(): String = "remote_config.json"

    override fun parseConfig(jsonObject: JsonObject): AppRemoteConfig = AppRemoteConfig(gson, jsonObject)

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        private fun createGson(): Gson {
            val adapter = createAdapterFactory()
            val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(adapter)
                .registerTypeAdapter(FeatureState::class.java, FeatureStateDeserializer())
                .registerTypeAdapter(CreditsInfo::class.java, CreditsSerializer())
                .g()
            return gsonBuilder.create()
        }

        private fun createAdapterFactory(): RuntimeTypeAdapterFactory<ConfigTabContent> {
            // The "type" field in each JSON entry picks the ConfigTabContent subclass by the
            // labels registered below.
            return RuntimeTypeAdapterFactory.g(
                ConfigTabContent::class.java,
                "type",
                true, true
            )
                .h(ConfigTabContentAd::class.java, "ad")
                .h(ConfigTabContentTags::class.java, "tags")
                .h(ConfigTabContentBig::class.java, "big")
                .h(ConfigTabContentLong::class.java, "long")
                .h(ConfigTabContentTitle::class.java, "title")
                .h(ConfigTabContentPreview::class.java, "preview")
                .h(ConfigTabContentBanners::class.java, "banners")
                .h(ConfigTabContentPresets::class.java, "presets")
                .h(
                    ConfigTabContentPresetCategory::class.java,
                    "preset_category"
                )
                .h(ConfigTabContentFollowUs::class.java, "social_networks")
                .h(
                    ConfigTabContentVideoTutorial::class.java,
                    "videotutorial"
                )
                .h(
                    ConfigTabContentInstrumentsGrid::class.java,
                    "instruments_grid"
                )
                .h(
                    ConfigTabContentInstrumentListWithBanners::class.java,
                    "instrument_list_with_banners"
                )
                .h(
                    ConfigTabContentInstrumentWithBanner::class.java,
                    "instrument_with_banner"
                )
                .h(ConfigTabContentSearch::class.java, "search")
        }
    }

    override fun buildUrl(): String {
        val uri = Uri.parse("https://config.example").buildUpon()
            .appendPath("telmelix")
            .appendPath("index.php")
        val defaultParams = DefaultQueryParams.params
        defaultParams.forEach { (key, value) ->
            uri.appendQueryParameter(key, value)
        }

        val appFirstStartTime = AppCore.getPreferences().getLong("APP_FIRST_START_TIME")
        if (appFirstStartTime > 0) {
            // Whole minutes since first start, truncated: 5,430,000 ms gives 90.
            val lapseMin = (System.currentTimeMillis() - appFirstStartTime) / (60 * 1000)
            uri.appendQueryParameter("firstStartLapseMinutes", lapseMin.toString())
        }

        val layoutVersion = config.getAbTestVersion()
        // Version 1 and below are not sent.
        if (layoutVersion > 1) uri.appendQueryParameter("ab_test_version", layoutVersion.toString())

        val isLite = !AppCore.getPackManager().isProVersion()
        // The same timestamp feeds both the digest and the "time" parameter, so it is read once
        // and both values must stay paired.
        val timestamp = System.currentTimeMillis()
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
     * The values are frozen for the process lifetime, so a later COUNTRY_CODE or locale change is
     * not sent until restart.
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

    override fun onConfigSynced() {
        // Recorded before the config is applied, so isUpdateDue measures the interval from this
        // sync.
        AppCore.getPreferences().setLong("LAST_TIME_CHECK_CONFIG3", System.currentTimeMillis())

        onConfigReady()
        updatePaidPacksState()
        saveCredits()
        applyTranslations()
        UxCamHelper.update()
    }

    /**
     * When no update is due, the callback gets onLoaded right away without a fetch.
     */
    override fun fetchIfDue(callback: ConfigLoader.Callback?) {
        if (isUpdateDue()) {
            super.fetchIfDue(callback)
        } else {
            callback?.onLoaded()
        }
    }

    /**
     * The interval comes from UPDATE_CONFIG_INTERVAL, which saveConfigValues stores from the
     * previous config.
     */
    override fun isUpdateDue(): Boolean {
        val preferences = AppCore.getPreferences()
        val lastConfigCheck = preferences.getLong("LAST_TIME_CHECK_CONFIG3")
        val updateInterval = preferences.getLong("UPDATE_CONFIG_INTERVAL")
        return TimeUtils.isIntervalExpired(lastConfigCheck, updateInterval)
    }

    /**
     * Applies the cached config as soon as loading starts. onConfigSynced calls onConfigReady
     * again, so every step in it must tolerate running twice per sync.
     */
    override fun onLoadStarted() {
        super.onLoadStarted()
        onConfigReady()
    }

    fun resetLastCheckTime() {
        AppCore.getPreferences().setLong("LAST_TIME_CHECK_CONFIG3", 0L)
    }

    override fun buildRequestBody(): RequestBody {
        val packs = AppCore.getPackManager().getInstalledPacks()

        // Only pro users send credits, and each missing preference is sent as -1.
        val credits = if (AppCore.getPackManager().isProVersion()) {
            CreditsInfo(
                AppCore.getPreferences().getInt("SD_CREDITS", -1),
                AppCore.getPreferences().getInt("CD_CREDITS", -1),
                AppCore.getPreferences().getInt(TleliUhig.Jgqco, -1),
                AppCore.getPreferences().getInt("VANCE_DENOISE_CREDITS", -1),
                AppCore.getPreferences().getInt("VANCE_SHARPEN_CREDITS", -1),
                AppCore.getPreferences().getInt("ENHANCE_TOOL_CREDITS", -1),
                AppCore.getPreferences().getInt("PW_SEGMENTATION_CREDITS", -1),
                AppCore.getPreferences().getInt("UNCROP_TOOL_CREDITS", -1),
            )
        } else {
            null
        }.takeIf { it?.isEmpty() != true }

        // An empty usage list is sent as null.
        val usageInfo = requestCache.getAllUsages()
            .takeIf { it.isNotEmpty() }

        val body = ConfigRequestBody(packs, credits, usageInfo)
        val json = gson.toJson(body)
        Logger.debug("::::buildBody: $json")
        return json.toRequestBody(JSON_MEDIA_TYPE)
    }

    /**
     * Kotlin initializes this after the base-class constructor finishes, so any method that
     * launches on scope must not be reached from that constructor. SupervisorJob keeps one failed
     * launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val requestCache = OperationUsageRepository()
}
