/*
 * Holds the app-wide service registry. A Builder collects collaborators, fills defaults for
 * several of them, and build() creates an AppCore that publishes itself in a static field, which
 * every static getter reads. Construction runs in two steps: the constructor sets build info,
 * preferences and the download queue, and then initialize wires the remaining services, registers
 * consent and starts a debug-only theme check. Screen, theme and native-library values are cached
 * lazily in static fields, where 0 or -1 means not computed yet. loadAsync drives startup loading
 * on a single-thread executor: the pack config loads, and when the pack manager calls the listener
 * registered for it, four init tasks run in parallel while downloaded presets load.
 */
package com.ixlevia.telmelix.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;

import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.ixlevia.lib.backend.api.auth.AuthDataManager;
import com.ixlevia.telmelix.algorithm.AlgorithmEngine;
import com.ixlevia.telmelix.billing.google.GoogleBillingFactory;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.net.UrlProvider;
import com.ixlevia.telmelix.net.PackUrlResolver;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.utils.PhotoManager;
import com.ixlevia.telmelix.utils.TextureSource;
import com.ixlevia.telmelix.utils.config.PacksConfigLoader;
import com.ixlevia.telmelix.utils.config.TagsConfigLoader;
import com.ixlevia.telmelix.utils.config.RemoteConfig;
import com.ixlevia.telmelix.utils.config.MusicConfigLoader;
import com.ixlevia.telmelix.utils.config.ConfigCallbacks;
import com.ixlevia.telmelix.utils.EditorCore;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.ActivityCallbacks;
import com.ixlevia.telmelix.utils.AppConstants;
import com.ixlevia.telmelix.utils.CountryDetector;
import com.ixlevia.telmelix.utils.NoOpActivityCallbacks;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.MainMenuProviderBase;
import com.ixlevia.telmelix.billing.SubscriptionHelper;
import com.ixlevia.telmelix.utils.AppOperationsManager;
import com.ixlevia.telmelix.utils.preset.PresetManager;
import com.ixlevia.telmelix.utils.MainMenuProvider;
import com.ixlevia.telmelix.utils.StickersConfig;
import com.ixlevia.telmelix.utils.PermissionUtils;
import com.ixlevia.telmelix.utils.DownloadQueue;
import com.ixlevia.telmelix.utils.TextureRepository;
import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.stats.AnalyticsTracker;
import com.ixlevia.telmelix.visual.components.EmptyAdHandler;
import com.ixlevia.telmelix.visual.components.AdHandler;
import com.ixlevia.pmlib.PMLib;


import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import auth.AuthRegistry;
import datasource.MaskCookieCloneable;
import datasource.SceneStore;
import app.ui.tooltip.AccessibilityHelper;
import logging.Logger2;
import app.billing.BillingClientFactory;
import app.prefs2.BasePreferences;
import app.prefs2.PreferenceProvider;
import app.prefs2.PreferenceStore;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.HighlightStyles;
import app.operations.AssetSessionStore;
import app.operations.SessionStore;
import app.cache.BitmapCache;

public class AppCore {
    /**
     * Set in the constructor, and a second build() replaces it. Volatile, so the reference written
     * on the building thread is visible to the executor and worker threads. Every static getter
     * that dereferences it throws NullPointerException until an AppCore has been built.
     */
    private static volatile AppCore instance;

    /**
     * Returns the builder's menu provider, or the MainMenuProviderBase that initialize substitutes
     * for null.
     */
    public static MainMenuProvider getStorage() {
        return instance.storage;
    }

    /**
     * Created at class load and independent of any instance, so it is available even before an
     * AppCore is built.
     */
    private static final SubscriptionHelper subscriptionHelper = new SubscriptionHelper();

    public static SubscriptionHelper getSubscriptionHelper() {
        return subscriptionHelper;
    }

    /**
     * Replaces any handler, including an EmptyAdHandler that getOrCreateVisualView may already
     * have stored.
     */
    public static void setVisualView(AdHandler visualView) {
        instance.visualView = visualView;
    }

    /**
     * Pixel sizes of two dimension resources; 0 means not loaded, so the getters keep calling
     * loadDimensions until a nonzero value is stored.
     */
    private static int dimenLarge;
    private static int dimenSmall;
    /**
     * Cached large-screen answer: -1 not computed yet, 1 large, 0 not large.
     */
    private static int tabletFlag = -1;
    /**
     * Native handle returned by PMLib.init; 0 means not initialized yet.
     */
    private static long pmLibHandle;

    /**
     * Lazy: the first call loads both dimensions. If the window service is unavailable the value
     * stays 0 and the next call tries again.
     */
    public static int getDimenLarge() {
        if (dimenLarge == 0) {
            loadDimensions();
        }
        return dimenLarge;
    }

    private static int bannerHeight;

    public static int getBannerHeight() {
        return bannerHeight;
    }

    public static void setBannerHeight(int bannerHeight) {
        AppCore.bannerHeight = bannerHeight;
    }

    public static int getDimenSmall() {
        if (dimenSmall == 0) {
            loadDimensions();
        }
        return dimenSmall;
    }

    /**
     * Last style passed to applyThemeStyle; while it is 0, getThemeId maps it to the default
     * theme.
     */
    private static int themeId;

    /**
     * Passes force = true to Theme.applyStyle only when the style differs from the previous one,
     * so the new attributes overwrite existing values. Example: themeId 0 and styleId A gives
     * force true; calling again with A gives false. The theme belongs to the application context.
     */
    public static void applyThemeStyle(int styleId) {
        boolean isNew = themeId != styleId;
        themeId = styleId;
        getAppContext().getTheme().applyStyle(styleId, isNew);
    }

    /**
     * While no style has been applied, stores HighlightStyles.defaultTheme, so later calls return
     * the cached value.
     */
    public static int getThemeId() {
        if (themeId == 0) {
            themeId = HighlightStyles.defaultTheme;
        }
        return themeId;
    }

    private String themeKey = "";

    public static String getThemeKey() {
        return instance.themeKey;
    }

    private static int layoutMode;

    /**
     * A stored 0 counts as unset and is replaced by HighlightStyles.defaultLayoutMode on first
     * read.
     */
    public static int getLayoutMode() {
        if (layoutMode == 0) {
            layoutMode = HighlightStyles.defaultLayoutMode;
        }
        return layoutMode;
    }

    public static void setLayoutMode(int mode) {
        AppCore.layoutMode = mode;
    }

    private MainMenuProvider storage;

    public static OperationsManager getOperationsManager() {
        return instance.operations;
    }

    private PacksConfigLoader packsConfig;
    private BasePackManager packManager;
    private MaskCookieCloneable dataSource;
    private AppConfig appConfig;

    /**
     * Unchecked generic return: the raw manager is handed out as whatever P and E the caller
     * names, so a wrong choice only fails where the elements are used.
     */
    public static <P extends PackItem, E> BasePackManager<P, E> getPackManager() {
        return instance.packManager;
    }

    /**
     * Same unchecked conversion as getPackManager, with T chosen by the caller.
     */
    public static <T extends PackItem> MaskCookieCloneable<T> getDataSource() {
        return instance.dataSource;
    }

    public static AppConfig getAppConfig() {
        return instance.appConfig;
    }

    public static PacksConfigLoader getPacksConfig() {
        return instance.packsConfig;
    }

    /**
     * On first use, initializes the native library from the app's assets and caches the handle; as
     * long as PMLib.init returns 0, each call tries again.
     */
    public static long getPMLibHandle() {
        if (pmLibHandle == 0) {
            pmLibHandle = PMLib.init(getAppContext().getAssets());
        }
        return pmLibHandle;
    }


    private PackUrlResolver apiClient;

    public static PackUrlResolver getApiClient() {
        return instance.apiClient;
    }

    private AdHandler visualView;

    /**
     * Never returns null: without a handler from setVisualView, an EmptyAdHandler is stored, and
     * later calls get that same one.
     */
    public static AdHandler getOrCreateVisualView() {
        if (instance.visualView == null) {
            instance.visualView = new EmptyAdHandler();
        }
        return instance.visualView;
    }

    private ConfigCallbacks<?> templates;

    public static ConfigCallbacks getTemplates() {
        return instance.templates;
    }

    private BitmapCache bitmapCache;

    public static BitmapCache getBitmapCache() {
        return instance.bitmapCache;
    }

    /**
     * Returns the SessionStore given to the builder, or the AssetSessionStore that build()
     * supplies when none was set.
     */
    public static SessionStore getLocalizer() {
        return instance.analytics;
    }

    private PreferenceStore preferences;

    public static PreferenceStore getPreferences() {
        return instance.preferences;
    }

    /**
     * One worker thread, so tasks submitted here, including loadAsync's config load, run one at a
     * time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return instance.executor;
    }

    private DownloadQueue downloadQueue;

    public static DownloadQueue getDownloadQueue() {
        return instance.downloadQueue;
    }

    /**
     * Application context taken by the Builder, so no Activity is held for the app's lifetime.
     */
    private final Context context;

    private final String buildFlavor;
    private final String applicationId;
    private final String buildType;
    private final String versionName;

    public static boolean isDebugEnabled() {
        return instance.debugBuild;
    }

    private PhotoManager photoManager;

    /**
     * Set from the builder; it enables the delayed theme checks in checkThemeItems.
     */
    private boolean debugBuild;

    private OperationsManager operations;
    private AlgorithmEngine algorithms;

    public static AccessibilityHelper getBillingHelper() {
        return instance.billingHelper;
    }

    /**
     * A null activity counts as gone, as does one that is finishing or already destroyed.
     */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    public static boolean isContextDestroyed(Context context) {
        // An Activity is itself a ContextThemeWrapper, so it is checked directly, while any other
        // wrapper is unwrapped one level to its base. Example: an application context is neither,
        // stays as is and, being non-null, gives false; a wrapper around a finishing Activity
        // gives true; a wrapper around another wrapper gives false.
        Context base = (context instanceof Activity || !(context instanceof ContextThemeWrapper)) ? context : ((ContextThemeWrapper) context).getBaseContext();
        return base instanceof Activity ? isActivityGone((Activity) base) : base == null;
    }

    public static boolean shouldDrawWatermark() {
        // All three conditions must hold: not a lite build, and both the local and the config
        // watermark preference true.
        return !isLiteBuild() && getPreferences().getBoolean("LOCAL_DRAW_WATERMARK") && getPreferences().getBoolean("CONFIG_DRAW_WATERMARK");
    }

    public static boolean isLandscape() {
        return getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLiteBuild() {
        return instance.appConfig.liteBuild;
    }

    public static boolean isScreenshotBlocked() {
        // Blocked only when screenshots were not allowed (an absent ALLOW_SCREENSHOTS counts as
        // false), the pack manager reports packs free and the build is not lite.
        return !getPreferences().getBooleanWithDefault("ALLOW_SCREENSHOTS", false) && getPackManager().isPacksFree() && !isLiteBuild();
    }

    /**
     * True when one of the subscription packs (ids 7777 to 7780) is stored as purchased.
     */
    public static boolean isPremium() {
        // Returns at the first purchased id, so at most four data-source lookups are made.
        for (int id = 7777; id <= 7780; id++) {
            if (getDataSource().isPurchased(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the folder photos are saved to (the last segment of SAVE_FILE_PATH, else of the
     * default save path), whose photos the gallery lists.
     */
    public static String getFolderName() {
        // getRealPath resolves the stored preference; a null or empty result falls back to the
        // default save path.
        String path = com.ixlevia.telmelix.utils.FileIOTools.getRealPath(getPreferences().getString("SAVE_FILE_PATH"));
        if (android.text.TextUtils.isEmpty(path)) {
            path = com.ixlevia.telmelix.utils.FileIOTools.getDefaultSavePath();
        }
        // File.getName keeps only the last segment; for example, a path ending in /DCIM/Edits
        // gives Edits.
        return new java.io.File(path).getName();
    }

    /**
     * True when the device's locale names an EU country.
     */
    public static boolean isRestrictedRegion() {
        // Takes the country of the first configured locale. Uppercasing with Locale.ROOT keeps the
        // match independent of the device language, for example the Turkish dotless i.
        String country = getAppContext().getResources().getConfiguration().getLocales().get(0).getCountry();
        return Arrays.asList(AppConstants.EU_COUNTRY_CODES).contains(country.toUpperCase(Locale.ROOT));
    }

    public static boolean isSubscriptionSupported() {
        // Requires a non-lite build and a true SUB_SUPPORTED preference.
        return !isLiteBuild() && getPreferences().getBoolean("SUB_SUPPORTED");
    }

    public static boolean isLargeScreen() {
        // Computed once and cached, and a failed diagonal read yields 0, which is cached as not
        // large. Example: 1080x1920 pixels at 420 dpi gives about 2.57 by 4.57 inches, a diagonal
        // near 5.25, so 0 is stored.
        if (tabletFlag == -1) {
            tabletFlag = getScreenDiagonal() >= 7 ? 1 : 0;
        }
        return tabletFlag == 1;
    }

    public static boolean isTabletLayout() {
        // True only for a large screen in landscape; the size part is cached, while the
        // orientation is read on each call.
        return isLargeScreen() && isLandscapeMode();
    }

    // Screen diagonal in inches
    private static double getScreenDiagonal() {
        try {
            DisplayMetrics dm = getAppContext().getResources().getDisplayMetrics();
            // densityDpi is the logical density, which can differ from the physical xdpi and ydpi,
            // so the inches are an estimate.
            float x = dm.widthPixels / (float) dm.densityDpi;
            float y = dm.heightPixels / (float) dm.densityDpi;

            return Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0));
        } catch (Throwable th) {
            // Any failure, including a call made before an AppCore exists, reports 0, which counts
            // as a small screen.
            return 0;
        }
    }

    public static int[] getDisplaySize(Activity activity) {
        // Returns {width, height} in pixels of the activity's default display, following its
        // current rotation.
        int[] displaySize = new int[2];

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displaySize[0] = displaymetrics.widthPixels;
        displaySize[1] = displaymetrics.heightPixels;

        return  displaySize;
    }

    private int appVersion;

    public static int getAppVersion() {
        return instance.appVersion;
    }

    private AccessibilityHelper billingHelper;
    private BillingClientFactory downloader;
    private SessionStore analytics;
    private ActivityCallbacks menuManager;
    private EditorCore editorCore;
    private UrlProvider httpClient;
    private TagsConfigLoader tagsConfig;
    private AnalyticsTracker statsTracker;
    private AuthDataManager consent;

    public static TagsConfigLoader getTagsConfig() {
        return instance.tagsConfig;
    }

    /**
     * Private: only Builder.build() creates instances.
     */
    private AppCore(
            Context context,
            String prefsName,
            String applicationId,
            String buildType,
            String buildFlavor,
            String versionName,
            PreferenceProvider provider,
            AppConfig appConfig
    ) {
        this.context = context;
        this.buildFlavor = buildFlavor;
        this.applicationId = applicationId;
        this.buildType = buildType;
        this.versionName = versionName;

        // Preferences exist before instance is published, so getPreferences works as soon as the
        // static field is set.
        preferences = new PreferenceStore(context, prefsName);
        this.appConfig = appConfig;
        // Published before initialize runs: from here the static getters work, but the fields set
        // in initialize stay null until it finishes.
        instance = this;
        // Runs after instance is set, so code reached from this call can already use the static
        // getters.
        preferences.loadInBackground(provider);
        downloadQueue = new DownloadQueue();
    }

    /**
     * Second construction step, reached only through initializeFrom. build() gives no default for
     * dataSource or templates, and both are dereferenced here, so the builder must receive them or
     * this throws NullPointerException.
     */
    private void initialize(
            MaskCookieCloneable dataSource,
            BasePackManager packManager,
            BillingClientFactory downloader,
            AnalyticsTracker statsTracker,
            SessionStore analytics,
            PhotoManager photoManager,
            OperationsManager operations,
            AlgorithmEngine algorithms,
            ActivityCallbacks menuManager,
            BitmapCache bitmapCache,
            EditorCore editorCore,
            ConfigCallbacks<?> templates,
            UrlProvider httpClient,
            PackUrlResolver apiClient,
            StickersConfig stickersConfig,
            TextureSource textureSource,
            MainMenuProvider storage,
            AccessibilityHelper billingHelper,
            AuthDataManager consent,
            int appVersion,
            boolean debugBuild,
            boolean resetScenes
    ) {
        this.appVersion = appVersion;
        this.dataSource = dataSource;
        this.packManager = packManager;
        this.downloader = downloader;
        this.statsTracker = statsTracker;
        this.bitmapCache = bitmapCache;
        this.editorCore = editorCore;
        this.templates = templates;
        this.httpClient = httpClient;
        this.apiClient = apiClient;

        this.debugBuild = debugBuild;

        // Both loaders are created new for each instance instead of being supplied by the builder.
        tagsConfig = new TagsConfigLoader();
        packsConfig = new PacksConfigLoader();

        this.operations = operations;
        this.algorithms = algorithms;
        this.photoManager = photoManager;
        this.analytics = analytics;
        this.menuManager = menuManager;

        // A null storage is replaced by MainMenuProviderBase, so getStorage does not return null
        // once initialize has run.
        if (storage == null) {
            this.storage = new MainMenuProviderBase();
        } else {
            this.storage = storage;
        }

        this.billingHelper = billingHelper;

        this.consent = consent;

        // Consent registration is optional; without a manager, AuthRegistry is not called.
        if (consent != null) {
            AuthRegistry.register(consent);
        }

        templates.setEnabled(true);
        dataSource.init(context);

        // Clears stored scenes and marks the music config as not loaded.
        if (resetScenes) {
            SceneStore.INSTANCE.reset(context);
            MusicConfigLoader.INSTANCE.setLoaded(false);
        }

        // Pushes this instance's texture source and sticker config into their singletons; null
        // values are passed on as they are.
        TextureRepository.getInstance().setTextureSource(textureSource);
        StickersStore.getInstance().setStickersConfig(stickersConfig);

        // Acts only in debug builds and returns at once otherwise.
        checkThemeItems();

        PermissionUtils.init(context);
    }

    public static void initEmoji() {
        // Referencing EmojiManager loads the emoji-java data up front; the returned collection is
        // discarded.
        com.vdurmont.emoji.EmojiManager.getAll();
    }

    public static void initCountryCode() {
        String countryNumber = CountryDetector.getCountryCode(instance.context);

        // The detected code is written only when COUNTRY_CODE is missing or empty, so an earlier
        // saved value is kept; whatever requestCountry reports through saveCountryCode then
        // overwrites it.
        if (getPreferences().getStringWithDefault("COUNTRY_CODE", "").isEmpty()) {
            getPreferences().putString("COUNTRY_CODE", countryNumber);
        }

        CountryDetector.requestCountry(AppCore::saveCountryCode);
    }

    private static void saveCountryCode(String country) {
        getPreferences().putString("COUNTRY_CODE", country);
    }
    /**
     * Package-level entry that build() uses to run the private initialize on a new instance;
     * arguments pass through unchanged.
     */
    static void initializeFrom(
            AppCore app,
            MaskCookieCloneable dataSource,
            BasePackManager packManager,
            BillingClientFactory downloader,
            AnalyticsTracker statsTracker,
            SessionStore analytics,
            PhotoManager photoManager,
            OperationsManager operations,
            AlgorithmEngine algorithms,
            ActivityCallbacks menuManager,
            BitmapCache bitmapCache,
            EditorCore editorCore,
            ConfigCallbacks templates,
            UrlProvider httpClient,
            PackUrlResolver apiClient,
            StickersConfig stickersConfig,
            TextureSource textureSource,
            MainMenuProvider storage,
            AccessibilityHelper billingHelper,
            AuthDataManager consent,
            int appVersion,
            boolean debugBuild,
            boolean resetScenes
    ) {
        app.initialize(
                dataSource, packManager, downloader, statsTracker, analytics, photoManager, operations, algorithms,
                menuManager, bitmapCache, editorCore, templates, httpClient, apiClient, stickersConfig, textureSource,
                storage, billingHelper, consent, appVersion, debugBuild, resetScenes
        );
    }

    /**
     * Collects the collaborators for an AppCore; the setters return the builder for chaining and
     * may be called in any order before build().
     */
    public static final class Builder {
        private final String applicationId;
        private boolean debugBuild;
        private boolean resetScenes = false;
        private Context context;
        private String prefsName;
        private String buildType;
        private String buildFlavor;
        private String versionName;
        private PreferenceProvider provider;
        private MaskCookieCloneable dataSource;
        private BasePackManager packManager;
        private BillingClientFactory downloader;
        /**
         * Has no setter, so it reaches initialize as null; a tracker is attached later through
         * AppCore.setStatsTracker.
         */
        private AnalyticsTracker statsTracker;
        private SessionStore analytics;
        private PhotoManager photoManager;
        private OperationsManager operations;
        private AlgorithmEngine algorithms;
        private ActivityCallbacks menuManager;
        private BitmapCache bitmapCache;
        private EditorCore editorCore;
        private ConfigCallbacks<?> templates;
        private UrlProvider httpClient;
        private PackUrlResolver apiClient;
        private StickersConfig stickersConfig;
        private TextureSource textureSource;
        private MainMenuProvider storage;
        private AccessibilityHelper billingHelper;
        private AuthDataManager consent;
        private int appVersion;
        private AppConfig appConfig;

        public Builder(
                Context context,
                String prefsName,
                String applicationId,
                String buildType,
                String buildFlavor,
                String versionName,
                PreferenceProvider provider,
                AppConfig appConfig
        ) {
            // Keeps only the application context, so an Activity passed here is not retained.
            this.context = context.getApplicationContext();
            this.prefsName = prefsName;
            this.applicationId = applicationId;
            this.buildType = buildType;
            this.buildFlavor = buildFlavor;
            this.versionName = versionName;
            this.provider = provider;
            this.appConfig = appConfig;
        }

        /**
         * Fills defaults for the provider, billing factory, operations, photo manager, session
         * store and activity callbacks. Other unset collaborators reach initialize as null, and
         * storage is defaulted there. Each call creates a new AppCore, which replaces the static
         * instance.
         */
        public AppCore build() {
            if (provider == null) {
                provider = new BasePreferences();
            }

            if (downloader == null) {
                downloader = new GoogleBillingFactory();
            }

            if (operations == null) {
                operations = new AppOperationsManager();
            }

            if (photoManager == null) {
                photoManager = new PhotoManager();
            }

            if (analytics == null) {
                analytics = new AssetSessionStore();
            }

            if (menuManager == null) {
                menuManager = new NoOpActivityCallbacks();
            }

            // The constructor publishes the instance before initializeFrom runs, so collaborators
            // initialized there can already reach AppCore's static getters.
            AppCore app = new AppCore(
                    context,
                    prefsName,
                    applicationId,
                    buildType,
                    buildFlavor,
                    versionName,
                    provider,
                    appConfig
            );

            initializeFrom(
                    app, dataSource, packManager, downloader, statsTracker, analytics, photoManager, operations,
                    algorithms, menuManager, bitmapCache, editorCore, templates, httpClient, apiClient, stickersConfig,
                    textureSource, storage, billingHelper, consent, appVersion, debugBuild, resetScenes
            );

            return app;
        }

        public Builder setAlgorithms(AlgorithmEngine algorithms) {
            this.algorithms = algorithms;
            return this;
        }

        public Builder setConsent(AuthDataManager consent) {
            this.consent = consent;
            return this;
        }

        public Builder setHttpClient(UrlProvider httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setDebugBuild(boolean debugBuild) {
            this.debugBuild = debugBuild;
            return this;
        }

        public Builder setEditorCore(EditorCore editorCore) {
            this.editorCore = editorCore;
            return this;
        }

        public Builder setMenuManager(ActivityCallbacks menuManager) {
            this.menuManager = menuManager;
            return this;
        }

        public Builder setBillingHelper(AccessibilityHelper billingHelper) {
            this.billingHelper = billingHelper;
            return this;
        }

        public Builder setDownloader(BillingClientFactory downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setPhotoManager(PhotoManager photoManager) {
            this.photoManager = photoManager;
            return this;
        }

        public Builder setStorage(MainMenuProvider storage) {
            this.storage = storage;
            return this;
        }

        public Builder setOperations(OperationsManager operations) {
            this.operations = operations;
            return this;
        }

        public Builder setDataSource(MaskCookieCloneable dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setPackManager(BasePackManager packManager) {
            this.packManager = packManager;
            return this;
        }

        public Builder setApiClient(PackUrlResolver apiClient) {
            this.apiClient = apiClient;
            return this;
        }

        /**
         * Generic so that callbacks for any RemoteConfig subtype are accepted; the field stores
         * them as ConfigCallbacks<?>.
         */
        public <T extends RemoteConfig> Builder setTemplates(ConfigCallbacks<T> templates) {
            this.templates = templates;
            return this;
        }

        public Builder setBitmapCache(BitmapCache bitmapCache) {
            this.bitmapCache = bitmapCache;
            return this;
        }

        public Builder setAnalytics(SessionStore analytics) {
            this.analytics = analytics;
            return this;
        }

        public Builder setStickersConfig(StickersConfig stickersConfig) {
            this.stickersConfig = stickersConfig;
            return this;
        }

        public Builder setTextureSource(TextureSource textureSource) {
            this.textureSource = textureSource;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }
    }

    public static BillingClientFactory getDownloader() {
        return instance.downloader;
    }

    /**
     * Lets the anonymous thread in checkThemeItems read the context of the instance that started
     * it, even if the static instance has been replaced since.
     */
    static Context getContextOf(AppCore app) {
        return app.context;
    }

    public static boolean isLandscapeMode() {
        // Reads the orientation from the application context's current configuration on every
        // call.
        return isLandscape();
    }

    public static PhotoManager getFileStore() {
        return instance.photoManager;
    }

    public static EditorCore getEditorCore() {
        return instance.editorCore;
    }

    public static ActivityCallbacks getViewDataManager() {
        return instance.menuManager;
    }

    public static AlgorithmEngine getAlgorithms() {
        return instance.algorithms;
    }

    public static UrlProvider getHttpClient() {
        return instance.httpClient;
    }

    public static String getApplicationId() {
        return instance.applicationId;
    }

    public static String getBuildType() {
        return instance.buildType;
    }

    public static String getBuildFlavor() {
        return instance.buildFlavor;
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    public static void setStatsTracker(AnalyticsTracker tracker) {
        // Replaces the tracker. A non-null tracker is initialized right away, while null makes the
        // logging methods below do nothing.
        instance.statsTracker = tracker;
        if (tracker != null) {
            tracker.init();
        }
    }

    public static void logTimedEvent(String category, String id, Map<String, String> parameters) {
        // Skipped while no tracker is set. The tracker receives id before category, the reverse of
        // this method's parameter order.
        if (instance.statsTracker == null) return;

        instance.statsTracker.logNestedEventDelayed(id, category, parameters);
    }

    public static void logEvent(String id) {
        if (instance.statsTracker == null) return;

        instance.statsTracker.logEventDelayed(id);
    }

    public static void logEventWithArgs(String id, Map<String, String> parameters) {
        // Drops entries with null or empty values before logging.
        trackEvent(id, parameters, false);
    }

    public static void trackEvent(String id, Map<String, String> parameters, boolean includeEmptyValues) {
        if (instance.statsTracker == null) return;

        Map<String, String> values = parameters;
        // With includeEmptyValues false, a new map keeps only the entries with non-empty values;
        // for example {a=1, b="", c=null} logs {a=1}, and parameters must then be non-null. With
        // true, the caller's map is passed on unchanged.
        if (!includeEmptyValues) {
            values = new HashMap<>();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }
        }
        instance.statsTracker.logEventWithParamsDelayed(id, values);
    }

    // parameters holds alternating keys and values
    public static void logEventPairs(String id, String[] parameters) {
        if (instance.statsTracker == null) return;

        Map<String, String> paramMap = new HashMap<>();

        if (parameters != null) {
            // Steps by two, pairing element i as key with i+1 as value; for example
            // {"screen","home","mode","edit"} gives {screen=home, mode=edit}, and a repeated key
            // keeps its last value.
            for (int i = 0; i < parameters.length; i += 2) {
                paramMap.put(parameters[i], parameters[i + 1]);
            }

            // The event is sent only when the array is non-null.
            instance.statsTracker.logEventWithParamsDelayed(id, paramMap);
        }
    }

    /**
     * In debug builds, a new thread waits 2.5 s and then checks four theme color attributes and
     * the theme id, logging a banner for each one that resolves to 0; an interrupted sleep is
     * ignored and the checks still run.
     */
    private void checkThemeItems() {
        if (debugBuild) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException ignored) {}

                    // A result of 0 from resolveThemeAttr is taken to mean the attribute is
                    // missing from the application context's theme.
                    if (ResourceUtils.resolveThemeAttr(getContextOf(AppCore.this), ColorRes.colorPrimaryLite) == 0) {
                        Logger2.log("##############################");
                        Logger2.log("\t missed theme item: colorPrimaryLite");
                        Logger2.log("##############################");
                    }
                    if (ResourceUtils.resolveThemeAttr(getContextOf(AppCore.this), ColorRes.colorAccentDark) == 0) {
                        Logger2.log("##############################");
                        Logger2.log("\t missed theme item: colorAccentDark");
                        Logger2.log("##############################");
                    }
                    if (ResourceUtils.resolveThemeAttr(getContextOf(AppCore.this), ColorRes.stickerBackgroundColor) == 0) {
                        Logger2.log("##############################");
                        Logger2.log("\t missed theme item: stickerBackgroundColor");
                        Logger2.log("##############################");
                    }
                    if (ResourceUtils.resolveThemeAttr(getContextOf(AppCore.this), ColorRes.stickerColor) == 0) {
                        Logger2.log("##############################");
                        Logger2.log("\t missed theme item: stickerColor");
                        Logger2.log("##############################");
                    }
                    if (getThemeId() == 0) {
                        Logger2.log("##############################");
                        Logger2.log("\t Missed call Lib.setThemeId");
                        Logger2.log("##############################");
                    }
                }
            }.start();
        }
    }

    public static Context getAppContext() {
        // Most static helpers here go through this, so they share the precondition that an AppCore
        // has been built.
        return instance.context;
    }

    /**
     * Each of the four wrappers below is one task queued by runBackgroundInit; this one needs the
     * builder's EditorCore, which has no default.
     */
    private static void flushOperations() {
        AppCore.getEditorCore().refresh();
    }

    private static void initRemoteConfig() {
        GradientManager.getInstance().initGradients();
    }

    private static void initProjectStore() {
        TextureRepository.getInstance().reload();
    }

    private static void initStickers() {
        StickersStore.getInstance().loadStickers();
    }

    /**
     * These four tasks run concurrently with no order among them (the downloaded presets load on
     * their own coroutine). A new pool is created on every call.
     */
    private static void runBackgroundInit() {
        // One thread per task, so all four can start at once.
        ExecutorService workers = Executors.newFixedThreadPool(4);

        workers.execute(AppCore::initStickers);
        workers.execute(AppCore::initProjectStore);
        workers.execute(AppCore::initRemoteConfig);
        workers.execute(AppCore::flushOperations);
        // shutdown lets the queued tasks finish and the pool's threads end afterwards without
        // waiting for them, so the method goes straight on to the preset load.
        workers.shutdown();
        // Preset previews wait for this load (PresetManager.isLoading); the presets' pack ids resolve through the packs.
        PresetManager.getInstance().loadDownloadedPresets();
    }

    public static void registerLocaleReceiver(BroadcastReceiver receiver) {
        // Registered on the application context for system locale-change broadcasts, so the
        // receiver is not tied to any single Activity.
        getAppContext().registerReceiver(receiver, new IntentFilter("android.intent.action.LOCALE_CHANGED"));
    }

    public static void loadDimensions() {
        // When the window service lookup returns null, nothing is stored and both values stay 0.
        if (((WindowManager)getAppContext().getSystemService(Context.WINDOW_SERVICE)) == null) {
            return;
        }

        dimenSmall = getAppContext().getResources().getDimensionPixelSize(DimenRes.dimenSmall);
        dimenLarge = getAppContext().getResources().getDimensionPixelSize(DimenRes.dimenLarge);
    }

    private static void loadConfig(ConfigCallbacks.Callback callback) {
        // Background init is deferred until the pack manager reports ready; the pack config load
        // starts right away; once read, it hands its store list to the pack manager.
        getPackManager().addListener(AppCore::runBackgroundInit);

        instance.packsConfig.load(callback);
    }

    public static void loadAsync(ConfigCallbacks.Callback callback) {
        // Returns at once. The config load runs on the shared single-thread executor, so repeated
        // calls run one after another, and each call registers runBackgroundInit with the pack
        // manager again.
        AppCore.getExecutor().execute(() -> loadConfig(callback));
    }
}
