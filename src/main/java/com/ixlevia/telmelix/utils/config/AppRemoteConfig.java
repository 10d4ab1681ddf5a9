/*
 * Gives typed read access to the app's remote configuration JSON, which is handed to the
 * RemoteConfig parent along with a Gson instance. Each getter names one key and a fallback for when
 * the key is absent. The value kinds are on/off switches stored as the strings "1" or "0", ints
 * compared with 1, FeatureState objects defaulting to FeatureState.DEFAULT, lists defaulting to
 * empty, and numbers that fall back to values saved in preferences. The static type checks compare
 * banner type strings exactly.
 */
package com.ixlevia.telmelix.utils.config;

import com.melnoto.sdk.internal.adformats.fullscreen.constants.FullscreenConstants;
import com.google.android.play.core.install.aI.kFKwPkVL;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlevia.telmelix.core.AppCore;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRemoteConfig extends RemoteConfig {

    AppRemoteConfig(final Gson gson, final JsonObject json) {
        super(gson, json);
    }

    /**
     * Exact, case-sensitive comparison; a null type gives false, and "Ad" is not an ad type.
     */
    public static boolean isAdType(String type) {
        return "ad".equals(type);
    }

    /**
     * The other type checks follow the same rule, each with its own literal.
     */
    public static boolean isLongType(String type) {
        return "long".equals(type);
    }

    /** The banner categories, whose banners are filtered by the user's tier: the long banner row's. */
    public static boolean isBannerCategory(String name) {
        return isLongType(name);
    }

    /** The categories and their banners ("category_group"); null when the config has none. */
    public CategoryGroup getCategoryGroup() {
        return getObjectOrDefault("category_group", CategoryGroup.class, null);
    }

    /** How many banners may show; a missing key gives 0, which shows none. */
    public int getBannerCount() {
        return getInt("banner_count");
    }

    /** Only the value 1 marks the banners disabled. */
    public boolean isBannerDisabled() {
        return getIntOrDefault("banner_disabled", 0) == 1;
    }

    public static boolean isTagsType(String type) {
        return "tags".equals(type);
    }

    public static boolean isTitleType(String type) {
        return "title".equals(type);
    }

    public List<Integer> getActualPackIds() {
        return getIntList("actualPackIds");
    }

    /**
     * A missing key gives 1.
     */
    int getUseAppodealV2() {
        return getIntOrDefault("use_appodeal_v2", 1);
    }

    /**
     * A missing key counts as enabled; any stored value other than "1" disables it.
     */
    public boolean isAdStateEnabled() {
        return getString("ad_state", "1").equals("1");
    }

    /**
     * Both the missing-key default and the NumberFormatException path keep the ALLOCATE_MEMORY_K
     * preference; the catch covers a stored value that cannot be read as an int.
     */
    int getAllocateMemoryK() {
        try {
            return getIntOrDefault("allocate_memory_k", AppCore.getPreferences().getInt("ALLOCATE_MEMORY_K"));
        } catch (NumberFormatException e) {
            return AppCore.getPreferences().getInt("ALLOCATE_MEMORY_K");
        }
    }

    /**
     * The app's own (house) ad, deserialized as a Banner from the house_ads object; null when the
     * config has none.
     */
    Banner getHouseAds() {
        return getObjectOrDefault("house_ads", Banner.class, null);
    }

    /**
     * Falls back to the preference of the same name when the key is absent.
     */
    int getFullScreenBannerIsVideoPercent() {
        return getIntOrDefault("full_screen_banner_is_video_percent", AppCore.getPreferences().getInt("FULL_SCREEN_BANNER_IS_VIDEO_PERCENT"));
    }

    /**
     * A missing key gives 0, which isInterstitialAdEnabled reads as off.
     */
    public long getInterstitialAdInterval() {
        return getLong("interstitial_ad_interval", 0L);
    }

    /**
     * A TypeToken keeps the generic list type for deserialization; a missing key gives a new
     * empty list.
     */
    public List<Keyword> getKeywords() {
        return getObjectOfTypeOrDefault("keywords", new TypeToken<List<Keyword>>(){}.getType(), new ArrayList<>());
    }

    /**
     * Falls back to the locally stored PACKS_CONFIG_VERSION.
     */
    public int getPacksConfigVersion() {
        return getIntOrDefault("packs_config_version", AppCore.getPreferences().getInt("PACKS_CONFIG_VERSION"));
    }

    /**
     * Cast to a raw Map over int keys mapped to string lists; the default is null.
     */
    public Map<Integer, List<String>> getPresetsMapping() {
        return (Map) getObjectOfTypeOrDefault("presets_mapping", new TypeToken<Map<Integer, List<String>>>() {
        }.getType(), null);
    }

    /**
     * Defaults to the SHOW_PRO_DEAL2 preference.
     */
    public int getProDealPercent() {
        return getIntOrDefault("pro_deal_percent", AppCore.getPreferences().getInt("SHOW_PRO_DEAL2"));
    }

    public List<Keyword> getSearchRecommendations() {
        return getObjectOfTypeOrDefault("search_recommendations", new TypeToken<List<Keyword>>(){}.getType(), new ArrayList<>());
    }

    /**
     * Each tab getter returns null when its key is absent.
     */
    public TabConfig getTab1() {
        return getObjectOrDefault("tab1", TabConfig.class, null);
    }

    public TabConfig getTab2() {
        return getObjectOrDefault("tab2", TabConfig.class, null);
    }

    public TabConfig getTab3() {
        return getObjectOrDefault("tab3", TabConfig.class, null);
    }

    /**
     * 0 when not set.
     */
    public int getTestId() {
        return getIntOrDefault("testId", 0);
    }

    /**
     * The feature switches under "features", by name; empty when the key is absent.
     */
    public Map<String, Boolean> getFeaturesConfig() {
        return getObjectOfTypeOrDefault("features", new TypeToken<Map<String, Boolean>>(){}.getType(), new HashMap<>());
    }

    /**
     * FeatureState getters share one pattern: the named object, or FeatureState.DEFAULT when the
     * key is absent.
     */
    public FeatureState getTranslation() {
        return getObjectOfTypeOrDefault("translation", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * Unlike the logging switches, this one defaults to on.
     */
    boolean isGoogleIapEnabled() {
        return "1".equals(getString("google_iap2", "1"));
    }

    boolean isAllowMigrateToDeviceMemory() {
        // The remote value decides when present; otherwise the stored preference string is used,
        // and only "1" means on.
        return "1".equals(getString("allow_migrate_to_device_memory", AppCore.getPreferences().getString("ALLOW_MIGRATE_TO_DEVICE_MEMORY")));
    }

    /**
     * Whether free users' saved photos carry the watermark; off unless the config turns it on.
     */
    public boolean isDrawWatermark() {
        return "1".equals(getString("draw_watermark", "0"));
    }

    public boolean isColorStats() {
        return "1".equals(getString("color_stats", "1"));
    }

    /**
     * Derived from the interval: e.g. 30 is on, while 0 or a negative value is off.
     */
    public boolean isInterstitialAdEnabled() {
        return getInterstitialAdInterval() > 0;
    }

    /**
     * Logging switches like this one default to off ("0").
     */
    public boolean isLogRewardedAdRequests() {
        return "1".equals(getString("log_rewarded_ad_requests", "0"));
    }

    public boolean isLogSegmentationStart() {
        return "1".equals(getString("log_segmentation_start", "0"));
    }

    public boolean isLogStartScreenClicks() {
        return "1".equals(getString("log_start_screen_clicks", "0"));
    }

    public boolean isPixabayFullAnalytic() {
        return "1".equals(getString("pixabay_full_analytic", "0"));
    }

    boolean isSubSupport() {
        return "1".equals(getString("sub_support2", "1"));
    }

    public boolean isSubscriptionReminderEnabled() {
        return "1".equals(getString("enable_subscription_reminder", "0"));
    }

    boolean isLogOpenSaveV2() {
        return "1".equals(getString("log_open_save_v2", "1"));
    }

    public FeatureState getPwState() {
        return getObjectOfTypeOrDefault("pw_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getWelneVel() {
        return getObjectOfTypeOrDefault("welnevel", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getRemoveObjectState() {
        return getObjectOfTypeOrDefault("remove_object_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * No post-parse work; every getter reads from the parsed JSON each time it is called.
     */
    @Override
    protected void onParsed() {}

    public FeatureState getSkinBeautyState() {
        return getObjectOfTypeOrDefault("skin_beauty_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * Int flags: only 1 counts as on, and a missing key gives 0.
     */
    public boolean isPlayPass() {
        return getIntOrDefault("play_pass", 0) == 1;
    }

    public boolean isRewardedAd() {
        return getIntOrDefault("rewarded_ad", 0) == 1;
    }

    public boolean isShowSurvey() {
        return getIntOrDefault("show_survey", 0) == 1;
    }

    public boolean isUsePixabay() {
        // The default comes from an external constant; only "1" turns it on.
        return "1".equals(getString("use_pixabay", FullscreenConstants.zeroString));
    }

    public FeatureState getSdState() {
        return getObjectOfTypeOrDefault("sd_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getStylesState() {
        return getObjectOfTypeOrDefault("styles_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    boolean isAllowSubscriptionTrial() {
        return "1".equals(getString("allow_subscription_trial", "0"));
    }

    public FeatureState getSgState() {
        return getObjectOfTypeOrDefault("sg_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getCartoonTool() {
        return getObjectOfTypeOrDefault("cartoon_tool", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * A plain string list under text2image_engines.
     */
    public List<String> getText2ImageEngines() {
        return getStringList("text2image_engines");
    }

    public FeatureState getClipDropStateV2() {
        return getObjectOfTypeOrDefault("clip_drop_state_v2", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getUncropToolState() {
        return getObjectOfTypeOrDefault("uncrop_tool_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getColorizeState() {
        return getObjectOfTypeOrDefault("colorize_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * Falls back to the UPDATE_CONFIG_INTERVAL preference, which is stored as an int and widened
     * to long.
     */
    long getUpdateConfigInterval() {
        return getLong("update_config_interval", AppCore.getPreferences().getInt("UPDATE_CONFIG_INTERVAL"));
    }

    boolean isCustomAnalytics() {
        return "1".equals(getString("custom_analytics", "1"));
    }

    public boolean isNativeAdsStats() {
        return "1".equals(getString("native_ads_stats", "1"));
    }

    public boolean isFlagEnabled() {
        // The key name comes from an external constant; off unless the value is "1".
        return "1".equals(getString(kFKwPkVL.HsSVBDluFMYb, "0"));
    }

    public boolean isUseTLogging() {
        return getIntOrDefault("use_t_logging", 0) == 1;
    }

    public FeatureState getEnhanceTool() {
        return getObjectOfTypeOrDefault("enhance_tool", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getUxcamState() {
        return getObjectOfTypeOrDefault("uxcam_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getFacialExpressionsState() {
        return getObjectOfTypeOrDefault("facial_expressions_state", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getDeNoise() {
        return getObjectOfTypeOrDefault("de_noise", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getFCState() {
        return getObjectOfTypeOrDefault("f_c", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getAiSharpen() {
        return getObjectOfTypeOrDefault("ai_sharpen", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * Read with getInt, without a fallback value.
     */
    public int getAbTestVersion() {
        return getInt("ab_test_version");
    }

    public FeatureState getObjectsFeature() {
        return getObjectOfTypeOrDefault("objects_feature", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getNewScatterFeature() {
        return getObjectOfTypeOrDefault("new_scatter_feature", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getNeonBrushFeature() {
        return getObjectOfTypeOrDefault("neon_brush_feature", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    public FeatureState getNeonPipsFeature() {
        return getObjectOfTypeOrDefault("neon_pips_feature", new TypeToken<FeatureState>(){}.getType(), FeatureState.DEFAULT);
    }

    /**
     * Whether the photo picker offers the remote photo library; off when the key is absent.
     */
    public LibraryConfig libraryConfig() {
        return getObjectOrDefault("library_config", LibraryConfig.class, new LibraryConfig());
    }

    /**
     * Whether masks are cut out remotely, and the credits for it; off when the key is absent.
     */
    public SegmentationConfig getSegmentationConfig() {
        return getObjectOrDefault("segmentation_config", SegmentationConfig.class, new SegmentationConfig());
    }

    /**
     * The tab set that this config serves, or null when the key is absent.
     */
    public TabConfig getTabConfig() {
        return getObjectOrDefault("tab_config", TabConfig.class, null);
    }

    /**
     * The API keys of the AI services; an empty key when the config has none.
     */
    public KeysConfig getPrimaryKeys() {
        return getObjectOrDefault("primary_keys", KeysConfig.class, new KeysConfig());
    }

    public KeysConfig getSecondaryKeys() {
        return getObjectOrDefault("secondary_keys", KeysConfig.class, new KeysConfig());
    }

    /**
     * Uses a watched rewarded ad gives; 0 when the key is absent.
     */
    public RewardConfig getRewardConfig() {
        return getObjectOrDefault("reward_config", RewardConfig.class, new RewardConfig());
    }

    public Image2ImageConfig getImage2Image() {
        return getObjectOrDefault("image2image", Image2ImageConfig.class, new Image2ImageConfig());
    }

    /**
     * The app's own ad banner, or null when the config has none.
     */
    public Banner getOwnAdBanner() {
        return getObjectOrDefault("own_ad_banner", Banner.class, null);
    }
}
