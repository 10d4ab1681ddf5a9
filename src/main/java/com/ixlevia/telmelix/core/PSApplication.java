package com.ixlevia.telmelix.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.PhotoPathSlot;
import com.ixlevia.telmelix.data.preset.Preset;
import com.ixlevia.telmelix.net.PreviewUrlProvider;
import com.ixlevia.telmelix.net.PsUrlProvider;
import com.ixlevia.telmelix.utils.AppOperationsManager;
import com.ixlevia.telmelix.utils.CrashReportHandler;
import com.ixlevia.telmelix.utils.DefaultAppConfig;
import com.ixlevia.telmelix.utils.EditorCore;
import com.ixlevia.telmelix.utils.EmptyStickerSource;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.FileUtils;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.utils.MaskCacheActivityTracker;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog;
import com.ixlevia.telmelix.utils.ThemeHelper;
import com.ixlevia.telmelix.utils.config.ConfigUtils;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher;
import com.ixlevia.telmelix.utils.config.AppRemoteConfigLoader;
import com.ixlevia.telmelix.utils.config.auth.ApiAuthDataManager;
import com.ixlevia.telmelix.utils.stats.ActivityLifecycleTracker;

import java.io.File;

import app.backend5.Backend;
import app.resources.HighlightStyles;
import app.badge.BadgeManager;
import app.badge.DefaultBadgeProvider;
import app.packs.PackActionHandler;
import app.operations.FileSessionStore;
import app.ui.tooltip.ResourceTooltipProvider;
import datasource.MaskCookieCloneable;
import app.prefs2.DefaultPreferences;
import app.prefs2.PreferenceStore;
import app.prefs.TelmeLixPrefsKt;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

/**
 * The process's Application: builds AppCore with the managers it holds, registers the activity
 * trackers, and gives the screens static access to the context, the screen's size class and the
 * photo being edited (held by PhotoHolderManager).
 */
public class PSApplication extends Application implements androidx.work.Configuration.Provider {
    private static final String PREFS_NAME = "telmelix_prefs";

    private static PSApplication instance;

    private AppCore appCore;
    private Activity currentActivity;
    private PhotoPathSlot photoPathSlot;
    private PhotoPath selectedPhotoPath;
    private Preset preset;
    private boolean presetApplied;
    private static boolean externalEdit;

    public static PSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The app's own attrs (miniature backgrounds, list colours) are read from this context's theme.
        setTheme(getApplicationInfo().theme);

        AppConfig appConfig = new AppConfig();
        boolean debuggable = (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appConfig.releaseBuild = !debuggable;
        appConfig.debug = debuggable;
        appConfig.isDebug = debuggable;
        appConfig.debugMode = debuggable;
        appConfig.centerFitScale = true;

        // The AI tools' backend signs in with the tokens this keeps; its address is a setting.
        ApiAuthDataManager auth = new ApiAuthDataManager(this);
        appCore = new AppCore.Builder(this, PREFS_NAME, getPackageName(), debuggable ? "debug" : "release", "main",
                getVersionName(), new DefaultPreferences(), appConfig)
                .setDebugBuild(debuggable)
                .setAppVersion(getVersionCode())
                .setDataSource(new MaskCookieCloneable<>())
                .setPackManager(new TelmeLixPackCatalog())
                .setTemplates(new AppRemoteConfigLoader())
                .setOperations(new AppOperationsManager())
                .setAlgorithms(new AlgorithmFactoryImpl(!debuggable))
                .setAnalytics(new FileSessionStore())
                .setApiClient(new PreviewUrlProvider())
                .setHttpClient(new PsUrlProvider())
                .setTextureSource(new DefaultAppConfig())
                .setEditorCore(new EditorCore())
                .setBillingHelper(new ResourceTooltipProvider(this))
                .setStickersConfig(new EmptyStickerSource())
                .setConsent(auth)
                .build();
        Backend.Companion.initWithUrl(auth, getString(R.string.backend_api_url));
        // The ad controller: AdMobNetwork (index 0), over the Google Mobile Ads stand-in that never fills.
        com.ixlevia.telmelix.utils.ActivityHelper.setAdsManager(new com.ixlevia.telmelix.ads.DefaultAdNetworkProvider().getAd(0));
        com.ixlevia.telmelix.utils.ActivityHelper.initSdk(this);

        PackActionHandler.init(this);
        // The collection browsers' tabs and items (stickers, smart effects) come from CollectionTabs.
        com.ixlevia.telmelix.utils.CollectionTabs.launch();
        BadgeManager.setProvider(new DefaultBadgeProvider());
        // The events' tracker (over the Flurry stand-in, which sends nothing).
        AppCore.setStatsTracker(new com.ixlevia.telmelix.utils.stats.FlurryTracker());
        AppCore.initEmoji();
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getObtainInstance());
        registerActivityLifecycleCallbacks(new MaskCacheActivityTracker());
        // The packs config is read first: the tags config, asked for through configActor, follows its language.
        AppCore.loadAsync(ConfigUtils::requestTagsConfig);
        // The remote config and, when it names a newer one, the packs config are downloaded in the background.
        ConfigWorkerLauncher.start(this);
        // The themes the settings offer (CURRENT_THEME_INDEX), applied by the screens through ThemeHelper.
        ThemeHelper.registerTheme(0, new ThemeHelper.ThemeInfo(R.style.PSTheme_Light, HighlightStyles.defaultLayoutMode,
                R.style.PSTheme_Light, R.style.PSTheme_Light, false));
        ThemeHelper.registerTheme(1, new ThemeHelper.ThemeInfo(R.style.PSTheme_Dark, HighlightStyles.defaultLayoutMode,
                R.style.PSTheme_Dark, R.style.PSTheme_Dark, true));
        // The saved action sets' files are listed once a run.
        com.ixlevia.telmelix.utils.ActionSetManager.getInstance().loadInBackground();
    }

    /** WorkManager, when the startup provider has not set it up yet, starts with the default configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private int getVersionCode() {
        try {
            return (int) getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static AppCore getAppCore() {
        return instance.appCore;
    }

    // Context

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static int getResourceId(String name, String type) {
        return instance.getResources().getIdentifier(name, type, instance.getPackageName());
    }

    // Preferences

    public PreferenceStore getSettings() {
        return AppCore.getPreferences();
    }

    public PreferenceStore getPreferences() {
        return AppCore.getPreferences();
    }

    public PreferenceStore getPreferenceStore() {
        return AppCore.getPreferences();
    }

    /**
     * The app's one preferences DataStore (app.prefs), which holds the keyword search history.
     */
    public DataStore<Preferences> getDataStore() {
        return TelmeLixPrefsKt.getDataStore(this);
    }

    public com.ixlevia.telmelix.utils.ActivityCallbacks getViewDataManager() {
        return AppCore.getViewDataManager();
    }

    // Events: parameters hold alternating keys and values

    public void logEvent(String id, String[] parameters) {
        AppCore.logEventPairs(id, parameters);
    }

    public void trackEvent(String id, String[] parameters) {
        AppCore.logEventPairs(id, parameters);
    }

    public void trackEventWithParams(String id, String[] parameters) {
        AppCore.logEventPairs(id, parameters);
    }

    public void trackEvent(String id) {
        AppCore.logEvent(id);
    }

    /** Shows the loaded interstitial over the activity; false when none is loaded. */
    public boolean showFullscreenAd(ComponentActivity activity) {
        if (!ActivityHelper.isInterstitialLoaded()) {
            return false;
        }
        ActivityHelper.showInterstitial(activity, null, 0, null);
        return true;
    }

    // Screen

    public static boolean isLandscape() {
        return AppCore.isLandscape();
    }

    public static boolean isPortrait() {
        return !AppCore.isLandscape();
    }

    public static boolean isTablet() {
        return AppCore.isLargeScreen();
    }

    public static boolean isLargeScreen() {
        return AppCore.isLargeScreen();
    }

    public static boolean isTabletLayout() {
        return AppCore.isTabletLayout();
    }

    public static boolean isWideLayout() {
        return AppCore.isTabletLayout();
    }

    private static int screenSizeClass() {
        return instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isExtraLargeScreen() {
        return screenSizeClass() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isXLargeScreen() {
        return isExtraLargeScreen();
    }

    public static boolean isLargeTablet() {
        return isExtraLargeScreen() && isLandscape();
    }

    public static boolean isMediumScreen() {
        return screenSizeClass() == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isCompactLayout() {
        return screenSizeClass() <= Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isCompactMode() {
        return isCompactLayout();
    }

    /**
     * {width, height} in pixels of the application's display metrics.
     */
    public static int[] getScreenSize() {
        DisplayMetrics dm = instance.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int[] getScreenSize(Activity activity) {
        return activity != null ? AppCore.getDisplaySize(activity) : getScreenSize();
    }

    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    public static int getSmallDimen() {
        return AppCore.getDimenSmall();
    }

    /**
     * The side of a tool list's item (miniature_size, as BaseOptionsFragment2 gives its list items).
     */
    public static int getItemSize() {
        return getAppContext().getResources().getDimensionPixelSize(com.ixlevia.telmelix.R.dimen.miniature_size);
    }

    /**
     * The gap between items of the tool lists.
     */
    public static int getItemSpacing() {
        return getAppContext().getResources().getDimensionPixelSize(app.resources.DimenRes.itemSpacing);
    }

    public static int getMagnifierRadius() {
        return getAppContext().getResources().getDimensionPixelSize(com.ixlevia.telmelix.R.dimen.magnifier_radius);
    }

    /**
     * Whether the frames view fits its current bitmap, centred, in place of the photo view's fit of
     * its drawable (AppConfig.centerFitScale).
     */
    public static boolean useCenterFitScale() {
        return AppCore.getAppConfig().centerFitScale;
    }

    /** The Pro edition (AppConfig.isFS2XProApp): its own logo and privacy policy. */
    public static boolean isPro() {
        return AppCore.getAppConfig().isFS2XProApp;
    }

    /** Dialogs float at the size of their content on tablet layouts, so they refit when it changes. */
    public boolean shouldResizeDialogs() {
        return AppCore.isTabletLayout();
    }

    /** Ends the app: every task of it is finished and removed, as when the user leaves the first screen. */
    public void closeApp() {
        android.app.ActivityManager manager = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (android.app.ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }

    // Activities

    /**
     * Remembers the activity and puts a crash handler on it that restarts the program's start
     * screen (MainActivity).
     */
    public static void setupActivity(Activity activity) {
        instance.currentActivity = activity;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(activity, null));
    }

    public static void initActivity(Activity activity) {
        setupActivity(activity);
    }

    public void registerActivity(Activity activity) {
        setupActivity(activity);
    }

    public void attachActivity(Activity activity) {
        setupActivity(activity);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The "flush" answer to a failed resize: deletes the editing history's files to free storage
     * and leaves the screen, whose history is gone.
     */
    public void flushOperations(Activity activity) {
        AppCore.getOperationsManager().clear();
        activity.finish();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return AppCore.isActivityGone(activity);
    }

    public static boolean isDestroyed(Activity activity) {
        return AppCore.isActivityGone(activity);
    }

    // The photo being edited

    /**
     * The session photo, reloaded first when its bitmap was recycled.
     */
    public static EditableImage getEditableImage() {
        return PhotoHolderManager.getInstance().obtainSession(true);
    }

    public static EditableImage getImage(boolean refresh) {
        return PhotoHolderManager.getInstance().obtainSession(refresh);
    }

    public static EditableImage getPreviewSession(boolean refresh) {
        return PhotoHolderManager.getInstance().obtainSession(refresh);
    }

    public static EditableImage getEditorSession() {
        return getEditableImage();
    }

    public static EditableImage getSession() {
        return getEditableImage();
    }

    public static EditableImage getCurrentImage() {
        return getEditableImage();
    }

    public static EditableImage getCurrentPhoto() {
        return getEditableImage();
    }

    public static EditableImage getPhoto() {
        return getEditableImage();
    }

    public static EditableImage getCookieHolder() {
        return getEditableImage();
    }

    /**
     * null forgets the session photo; an image makes its path and uri the session's photo.
     */
    public void setCookieHolder(EditableImage image) {
        if (image == null) {
            PhotoHolderManager.getInstance().clear();
        } else {
            PhotoHolderManager.getInstance().setPhotoPaths(image.getPath(), image.getUri());
        }
    }

    public static EditableImage reloadEditableImage(boolean applyRotation) {
        PhotoHolderManager.getInstance().load(applyRotation);
        return PhotoHolderManager.getSession();
    }

    public static boolean hasPhoto() {
        EditableImage session = PhotoHolderManager.getSession();
        return !PhotoPath.isEmpty(PhotoPath.create(session.getPath(), session.getUri()));
    }

    public String getPhotoPath() {
        return PhotoHolderManager.getSession().getPath();
    }

    public String getPhotoUri() {
        return PhotoHolderManager.getSession().getUri();
    }

    public static PhotoPathSlot getPhotoPathSlot() {
        return instance.photoPathSlot;
    }

    public void setPhotoPathSlot(PhotoPathSlot slot) {
        photoPathSlot = slot;
    }

    public void setSelectedPhotoPath(PhotoPath path) {
        selectedPhotoPath = path;
    }

    /** The photo an editor saved for its caller: the session's photo path, which the caller reads back. */
    public void setSavedPhotoPath(PhotoPath path) {
        PhotoHolderManager.getSession().setPhotoPath(path);
    }

    public static void setExternalEdit(boolean external) {
        externalEdit = external;
    }

    public Preset getPreset() {
        return preset;
    }

    public void setPreset(Preset preset) {
        this.preset = preset;
    }

    public void setPresetApplied(boolean applied) {
        presetApplied = applied;
    }

    public void clearPreset() {
        preset = null;
        presetApplied = false;
    }

    // Files and permissions

    public String getPathFromUri(Uri uri) {
        return FileUtils.getPathFromUri(uri);
    }

    public String getFilePath(Uri uri) {
        return FileUtils.getPathFromUri(uri);
    }

    /**
     * The folder an editor writes its result into: the cache folder for a temporary result, else
     * the data folder (internal storage when that lacks room).
     */
    public static String getOutputPath(boolean temporary) {
        return temporary ? FileIOTools.getCacheDir(instance).getAbsolutePath() : FileIOTools.getDataDirWithFreeSpaceCheck(instance);
    }

    public static boolean removeFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean hasStoragePermission() {
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isApi17OrHigher() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null || cm.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Outside screens

    /**
     * Opens the URL in a browser; false when no app handles it.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openLink(Context context, String url) {
        return openUrl(context, url);
    }

    /**
     * Dialog screens (about, what's new) keep the default dialog theme on tablets and fill the
     * screen in the app's theme on phones.
     */
    public static boolean useDefaultDialogTheme() {
        return isTablet();
    }

    /** Opens an email to support, with the device and user lines filled in. */
    public void openSupportEmail(Activity activity) {
        com.ixlevia.telmelix.utils.ActivityNavigationHelper.sendSupportEmail(activity, null);
    }

    public static void openMarketPage(Context context) {
        if (!openUrl(context, "market://details?id=" + context.getPackageName())) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void rateApp(Context context) {
        openMarketPage(context);
    }

    /**
     * Starts the system picker for images; the result comes back to the activity with requestCode.
     * Several photos (a collage's) are chosen in the app's gallery grid, which answers as the picker
     * does.
     */
    public static void openGallery(Activity activity, int requestCode, boolean multiple) {
        if (multiple) {
            activity.startActivityForResult(new Intent(activity, com.ixlevia.telmelix.main.GalleryActivity.class)
                    .putExtra("MULTI_SELECT", true), requestCode);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /** The size, in pixels, of the gallery's selected-photo thumbnails. */
    public static int getSelectionConfig() {
        return getInstance().getResources().getDimensionPixelSize(R.dimen.miniature_layout_size);
    }

    public static void startGallery(Activity activity, int requestCode, boolean multiple) {
        openGallery(activity, requestCode, multiple);
    }

    /**
     * Starts the camera app writing to a new file in the app's pictures folder, shared through the
     * app's file provider, and returns that file's URI (null when no camera app is there).
     */
    public Uri startCamera(Activity activity) {
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        File file = new File(dir != null ? dir : activity.getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, "com.ixlevia.telmelix.provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, 100);
            return uri;
        } catch (ActivityNotFoundException e) {
            return null;
        }
    }

    public Uri startCameraCapture(Activity activity) {
        return startCamera(activity);
    }

    public Uri openCamera(Activity activity) {
        return startCamera(activity);
    }
}
