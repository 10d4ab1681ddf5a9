/*
 * Sends analytics events through AppCore for editor, save, start-screen and first-launch activity.
 * logSave is the main path: for each executed operation it builds per-type parameter maps with
 * createOperationStat, logs timed "Save" events and bumps persistent per-type usage counts in
 * usageStore, then logs one "Saved" summary with image, session, signature, favorites and A/B
 * data. Preferences carry state between calls: logFirstStart and logSave both reset
 * START_APP_TIME, so session_time counts from the later of app start or the previous save.
 * One-shot flags such as FIRST_START_LOGGED and FIRST_SAVING_MADE keep those events from
 * repeating.
 */
package com.ixlevia.telmelix.utils.stats;

import app.operation.params.MaskEffectParams;
import app.operation.params.FrameParams;
import app.operation.params.MaskFilterParams;
import app.operation.params.VulkanParams;
import app.operation.params.ArtTextParams;
import app.operation.params.SolteRiaParams;
import app.operation.params.LanriVelParams;
import app.operation.params.ColorSplashParams;
import app.operation.params.WelneVelParams;
import app.operation.params.CartoonParams;
import app.operation.params.FacialRecognitionParams;
import app.operation.params.UncropParams;
import app.operation.params.AutoTuneParams;
import app.operation.params.TextParams;
import app.operation.params.ShapeParams;
import app.operation.params.PaintParams;
import app.operation.params.BlendParams;
import app.operation.params.ShadowHighlightParams;
import app.operation.params.ManualCorrectionParams;
import app.operation.params.WatermarkParams;
import app.operation.params.MaskSelectionParams;
import app.operation.params.HslParams;
import app.operation.params.CropParams;
import app.operation.params.ParamsProvider;
import app.operation.params.PipEffectParams;
import app.operation.params.SmartEffectParams;
import app.operation.params.StickerParams;
import app.operation.params.VideoEffectParams;
import app.prefs2.PreferenceStore;
import constants.keys.StatKeys;
import app.effects.EffectStore;
import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.OperationExecution;
import com.ixlevia.telmelix.data.OperationStatus;
import com.ixlevia.telmelix.data.cookies.RotateCookie;
import com.ixlevia.telmelix.utils.UpdateUtils;
import com.ixlevia.telmelix.utils.FavoriteStickers;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.utils.preset.PresetLogger;
import com.ixlevia.telmelix.utils.project.db.ProjectsDatabase;
import com.ixlevia.videoeffects.utils.FavoriteVideoEffects;

import filters.FilterCategories;
import logging.Logger2;
import operation.data.OperationUsageRepository;
import usage.OperationUsage;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All members are static; state shared between calls lives in the static fields below and in the
 * preference store returned by AppCore.getPreferences().
 */
public class StatsReporter {
    /**
     * Set elsewhere; logSave reports it as an "Instrument" event with status "saved" when it is
     * non-empty, and always clears it back to "" when it finishes.
     */
    public static String instrumentName = "";
    public static int cachedTestId = -1;

    /**
     * Shared usage repository: logSave loads every stored count at its start and writes the
     * updated counts back once its operation loop completes.
     */
    public static OperationUsageRepository usageStore = new OperationUsageRepository();

    /**
     * Constant reported as the "branch" field of the Saved event; logFirstStart sends its own,
     * different literal under the same key.
     */
    private static String getBranchName() {
        return "lite";
    }

    /**
     * Reports a category when the saved edit contains an operation of the matching type and that
     * category's store holds any favorites at all. It does not check whether a favorite item was
     * actually applied. Results go into a set, so repeated operations of one type add the name
     * once.
     */
    private static Set<String> collectFavoriteNames(List<Operation> operations) {
          Set<String> favorites = new HashSet<>();
        for (Operation operation : operations) {
            // Types with no case here contribute nothing.
            switch (operation.type()) {
                case 0:
                    if (FilterCategories.getInstance().hasFavorite()) favorites.add("filters"); break;
                case 1:
                    if (FrameIdTable.getInstance().hasFavorites()) favorites.add("frames"); break;
                case 13:
                    if (EffectStore.getInstance().hasFavorites()) favorites.add("effects"); break;
                case 14:
                    if (PipEffectStore.getInstance().hasFavorites()) favorites.add("pip_effects"); break;
                case 25:
                    if (!FavoriteStickers.getInstance().isEmpty()) favorites.add("stickers"); break;
                case 39:
                    if (FavoriteVideoEffects.INSTANCE.hasFavorites()) favorites.add("video_effects"); break;
                case 108:
                    if (SmartEffectStore.getInstance().hasFavorites()) favorites.add("smart_effects"); break;
            }
        }
        return favorites;
    }

    /**
     * Maps an operation type to the ParamsProvider that expands it into stat maps; several types
     * share one class, e.g. 3, 4 and 40 all use MaskSelectionParams. Any other type returns null,
     * and logSave then falls back to one event carrying only timing.
     */
    private static ParamsProvider createOperationStat(Operation operation) {
        switch (operation.type()) {
            case 0:
                return new MaskFilterParams(operation);
            case 1:
                return new FrameParams(operation);
            case 3:
            case 4:
            case 40:
                return new MaskSelectionParams(operation);
            case 6:
            case 41:
                return new HslParams(operation);
            case 9:
                return new CropParams(operation);
            case 11:
                return new ColorSplashParams(operation);
            case 13:
                return new MaskEffectParams(operation);
            case 14:
                return new PipEffectParams(operation);
            case 18:
                return new TextParams(operation);
            case 25:
                return new StickerParams(operation);
            case 27:
                return new ShapeParams(operation);
            case 28:
                return new PaintParams(operation);
            case 29:
                return new BlendParams(operation);
            case 31:
                return new ShadowHighlightParams(operation);
            case 33:
                return new ManualCorrectionParams(operation);
            case 38:
                return new WatermarkParams(operation);
            case 39:
                return new VideoEffectParams(operation);
            case 101:
                return new VulkanParams(operation);
            case 108:
                return new SmartEffectParams(operation);
            case 111:
                return new ArtTextParams(operation);
            case 115:
                return new SolteRiaParams(operation);
            case 116:
                return new LanriVelParams(operation);
            case 122:
                return new WelneVelParams(operation);
            case 124:
                return new CartoonParams(operation);
            case 125:
                return new FacialRecognitionParams(operation);
            case 128:
                return new UncropParams(operation);
            case 131:
                return new AutoTuneParams(operation);
            default:
                return null;

        }
    }

    /**
     * From Android N onward, takes the first entry of the user's locale list, which is their top
     * preference; on older versions falls back to the JVM default locale.
     */
    private static String getLocaleTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0).toString();
        } else {
            return Locale.getDefault().toString();
        }
    }

    /**
     * The testId is read from preferences on every call, so a change to TEST_ID shows up in the
     * next event without any caching here.
     */
    public static void logOpenEditTool(int toolId) {
        PreferenceStore preferences = AppCore.getPreferences();
        AppCore.logEventPairs("OpenEditTool", new String[]{"operationId", Integer.toString(toolId), "testId", Integer.toString(preferences.getInt("TEST_ID"))});
    }

    public static void logApplyPaidItem(int toolId, int paidItemId) {
        PreferenceStore preferences = AppCore.getPreferences();
        AppCore.logEventPairs("ApplyPaidItem", new String[]{"operationId", Integer.toString(toolId), "itemId", Integer.toString(paidItemId), "testId", Integer.toString(preferences.getInt("TEST_ID"))});
    }

    public static void logOpenEditor() {
        PreferenceStore preferences = AppCore.getPreferences();
        AppCore.logEventPairs("OpenEditor", new String[]{"testId", Integer.toString(preferences.getInt("TEST_ID"))});
    }

    /**
     * Expects a non-null editable image in PSApplication. All work runs inside one try, so a
     * failure part-way is only logged: events already sent stay sent, and if it throws before
     * insertAll, no usage counts are stored for this save.
     */
    public static void logSave(List<OperationExecution> operations) {
        EditableImage editableImage = PSApplication.getEditableImage();
        PreferenceStore preferences = AppCore.getPreferences();
        // Indexed by operation type so each execution can find its running count in constant time;
        // one entry per type is kept.
        Map<Integer, OperationUsage> usages = new HashMap<>();
        for (OperationUsage usage : usageStore.getAllUsages()) {
            usages.put(usage.getOperationType(), usage);
        }

        try {
            for (OperationExecution operationExecution : operations) {
                Operation operation = operationExecution.getOperation();
                // Auto-rotate operations of type 8 are skipped entirely: no Save event and no
                // usage increment. They are still counted in operations_count below, which uses
                // the full list size.
                if (operation.type() == 8 && ((RotateCookie) operation.cookie()).isAutoRotate()) {
                    continue;
                }
                ParamsProvider operationStat = createOperationStat(operation);
                // Without a ParamsProvider, exactly one Save event is sent for the operation.
                if (operationStat == null) {
                    Map<String, String> map = new HashMap<>();
                    OperationStatus status = operationExecution.getStatus();
                    // A skipped execution has no meaningful duration, so the key is omitted rather
                    // than sent as zero.
                    if (status != OperationStatus.SKIPPED) {
                        map.put("execution_time", String.valueOf(operationExecution.getExecutionTime()));
                    }
                    AppCore.logTimedEvent("Save", operation.name(), map);
                } else {
                    // A provider may return several maps, e.g. one per applied item; each becomes
                    // its own Save event.
                    List<Map<String, String>> list = operationStat.get();
                    for (Map<String, String> item : list) {
                        Map<String, String> map = new HashMap<>();
                        if (operationExecution.getStatus() != OperationStatus.SKIPPED) {
                            // The execution time is split evenly across the maps so their sum
                            // matches the total, e.g. 300 over 3 maps gives 100 each. An empty
                            // list sends nothing and never reaches this division.
                            map.put("execution_time", String.valueOf(operationExecution.getExecutionTime() / list.size()));
                        }
                        // Applied after execution_time, so a provider map that uses that same key
                        // overwrites the computed share.
                        map.putAll(item);
                        AppCore.logTimedEvent("Save", operation.name(), map);
                    }
                }

                Map<String, String> args =  new HashMap<>();
                args.put("operation_type", operation.name());
                AppCore.logEventWithArgs("Operations usage", args);

                // Increment the stored usage counter of this operation type
                OperationUsage usage = usages.get(operation.type());
                OperationUsage newUsage;
                if (usage == null) {
                    newUsage = new OperationUsage(operation.type(), 1);
                } else {
                    // Counts accumulate in the map within this call, e.g. a stored count of 4 and
                    // two executions of the same type in the list end as 6.
                    newUsage = usage.copy(operation.type(), usage .getUsageCount() + 1);
                }
                usages.put(operation.type(), newUsage);
            }

            // Writes every type loaded at the start, changed or not, together with any types first
            // seen in this save.
            usageStore.insertAll(usages.values());

            Map<String, String> map = new HashMap<>();
            map.put("operations_count", String.valueOf(operations.size()));
            map.put("photo_orientation", String.valueOf(editableImage.getOrientation()));
            map.put("photo_size_type", editableImage.getShape());
            // Counts installed pack ids of type 13 from the pack manager.
            map.put("installed_packs_count", String.valueOf(AppCore.getPackManager().getInstalledIds(13).size()));

            // One-shot flag: it is read and then removed, so it is reported as "1" for only the
            // first save after it was set.
            boolean remoteSegmentationUsed = AppCore.getPreferences().getBoolean("REMOTE_SEGMENTATION_USED");
            AppCore.getPreferences().remove("REMOTE_SEGMENTATION_USED");
            map.put("remote_segmentation_used", remoteSegmentationUsed ? "1" : "0");

            map.put("branch", getBranchName());

            // Adds sig_length and sig_1..sig_n, or a lone sig_1 of "null".
            addSignatureInfo(map);

            map.put("used_presets", PresetLogger.joinPresetNames());

            map.put("use_new_start_screen", AppCore.getPreferences().getString("USE_NEW_START_SCREEN"));
            map.put("themeIndex", AppCore.getPreferences().getString("CURRENT_THEME_INDEX"));

            // Sent as a separate event, not as a field of the Saved map.
            if (!TextUtils.isEmpty(instrumentName)) {
                AppCore.logEventPairs("Instrument", new String[]{"name", instrumentName, "status", "saved"});
            }

            map.put("savedProjects", String.valueOf(ProjectsDatabase.getDatabase().projectDao().count()));

            long sessionStartTime = preferences.getLong("START_APP_TIME");
            // Milliseconds to whole seconds by integer division, e.g. 90,750 ms becomes 90.
            int sessionTime = (int) ((System.currentTimeMillis() - sessionStartTime) / 1000);
            map.put("session_time", String.valueOf(sessionTime));
            // Resets the baseline so the next save measures time since this save rather than since
            // launch.
            preferences.putLong("START_APP_TIME", System.currentTimeMillis());

            List<Operation> operationList = operations.stream()
                    .map(OperationExecution::getOperation)
                    .collect(Collectors.toUnmodifiableList());
            Set<String> favoriteNames = collectFavoriteNames(operationList);
            if (favoriteNames.isEmpty()) {
                map.put("used_favorites", "-");
            } else {
                // A set's toString looks like "[a, b]"; dropping the first and last characters
                // leaves "a, b". Order follows HashSet iteration, so it is not stable between
                // saves.
                StringBuilder sb = new StringBuilder(favoriteNames.toString());
                sb.replace(0, 1, "");
                sb.replace(sb.length() - 1, sb.length(), "");
                map.put("used_favorites", sb.toString());
            }

            AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
            int abTestVersion = remoteConfig.getAbTestVersion();
            Logger2.debug("::::ab_test_version: %s", abTestVersion);
            map.put("ab_test_version", String.valueOf(abTestVersion));

            // The Saved event goes out only after every field above has been added without
            // throwing.
            AppCore.logEventWithArgs("Saved", map);

            // Guarded by a persisted flag so FirstSaving_v4 is sent once per install, on the first
            // save that gets this far.
            if (!preferences.getBoolean("FIRST_SAVING_MADE")) {
                AppCore.logEventPairs("FirstSaving_v4", new String[]{"use_new_start_screen", AppCore.getPreferences().getString("USE_NEW_START_SCREEN")});
                preferences.putBoolean("FIRST_SAVING_MADE", true);
            }
        } catch (Exception e) {
            Logger2.error(e, "::::Stats error: ");

        } finally {
            // Runs even after an exception, so an instrument name is reported on at most one save
            // attempt.
            instrumentName = "";
        }
    }

    /**
     * Adds to the caller's map in place. Any Throwable, including from getPackageInfo or the
     * substring below, is reported and swallowed, leaving whatever keys were already added.
     */
    private static void addSignatureInfo(Map<String, String> map) {
        try {
            // From Android P the signingInfo API is used; older versions fall back to the
            // signatures field requested with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final String packageName = AppCore.getAppContext().getPackageName();
                PackageInfo packageInfo = AppCore.getAppContext().getPackageManager().getPackageInfo(
                        packageName, PackageManager.GET_SIGNING_CERTIFICATES);

                if (packageInfo == null || packageInfo.signingInfo == null) {
                    map.put("sig_1", "null");
                } else {
                    Signature[] sigs;
                    // With several signers the current APK signers are listed; with a single
                    // signer the certificate history is listed instead, which can hold more than
                    // one entry when the key was rotated.
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        sigs = packageInfo.signingInfo.getApkContentsSigners();
                    } else {
                        sigs = packageInfo.signingInfo.getSigningCertificateHistory();
                    }

                    map.put("sig_length", String.valueOf(sigs.length));

                    int i = 0;
                    for (Signature sig: sigs) {
                        i++;
                        String signatureValue = sig.toCharsString();
                        // Keys are numbered from 1, and only the first ten characters of each hex
                        // signature string are logged.
                        map.put(String.format(Locale.ENGLISH, "sig_%d", i), signatureValue.substring(0, 10));
                    }
                }
            } else {
                // Same output layout as the branch above, built from the older signatures array.
                @SuppressLint("PackageManagerGetSignatures")
                Signature[] signatures = AppCore.getAppContext().getPackageManager().getPackageInfo(AppCore.getAppContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                if (signatures == null) {
                    map.put("sig_1", "null");
                } else {
                    map.put("sig_length", String.valueOf(signatures.length));
                    int i = 0;
                    for (Signature signature : signatures) {
                        i++;
                        String signatureValue = signature.toCharsString();
                        map.put(String.format(Locale.ENGLISH, "sig_%d", i), signatureValue.substring(0, 10));
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.report(e);
        }
    }

    /**
     * This method and the other start-screen loggers below all share the "StartScreenClick_v3"
     * event name, tell clicks apart by the "event" value, and send nothing when the remote config
     * disables start-screen click logging.
     */
    public static void logStartScreenPackClick(String param, int packId) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", param, "packId", String.valueOf(packId)});
        }
    }

    public static void logStartScreenPackageClick(String param, String packageName) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", param, "package name", packageName});
        }
    }

    public static void logStartScreenEvent(String param) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", param});
        }
    }

    public static void logStartScreenNamedClick(String param, String name) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", param, "name", name});
        }
    }

    public static void logStartScreenBannerClick(String param, String name, String url) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            // A null or empty url is sent as "" so the pair array never holds null.
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", param, "name", name, "banner_url", TextUtils.isEmpty(url) ? "" : url});
        }
    }

    /**
     * Wraps a single pair and reuses the batch method, so it follows the same config gate.
     */
    public static void logGallaTec(String key, String value) {
        logGallaTecClicks(Arrays.asList(Pair.create(key, value)));
    }

    public static void logGallaTecClicks(List<Pair<String,String>> entries) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            Map<String,String> args = new HashMap<>();
            args.put("event", "long banner");
            // Entries are put after the default, so a pair keyed "event" overrides "long banner",
            // and a later duplicate key overwrites an earlier one.
            for (Pair<String, String> entry : entries) {
                args.put(entry.first, entry.second);
            }
            AppCore.logEventWithArgs("StartScreenClick_v3", args);
        }
    }

    public static void logPresetClick(String presetName) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", "presets", "name", presetName});
        }
    }

    public static void logTagClick(String tagName) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", "tag", "name", tagName});
        }
    }

    public static void logYoutubeLessonClick(String url) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        if (remoteConfig.isLogStartScreenClicks()) {
            AppCore.logEventPairs("StartScreenClick_v3", new String[]{"event", "youtube lesson", "url", url});
        }
    }

    /**
     * Device name and primary ABI are read from Build at call time; the errorType argument is sent
     * under the key "effectId".
     */
    public static void logVideoProcessingError(String message, long ramSize, String stack, int errorType) {
        AppCore.logEventPairs(
                "process_video_error_v2", new String[]{"errorMessage", message,
                "ramSize", Long.toString(ramSize),
                "stacktrace", stack,
                "device", Build.DEVICE,
                "arch", Build.CPU_ABI,
                "effectId", Integer.toString(errorType)});
    }

    /**
     * Call once per app start. The FirstStart_v4 event is sent once per install, the return events
     * at most once each, and START_APP_TIME is reset on every call.
     */
    public static void logFirstStart(String deepLink) {
        PreferenceStore preferences = AppCore.getPreferences();
        if (!preferences.getBoolean("FIRST_START_LOGGED")) {
            // LinkedHashMap keeps the keys in insertion order.
            Map<String, String> args = new LinkedHashMap<>();
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            args.put(StatKeys.SDK_VERSION_KEY, osVersion);
            args.put("device", Build.BRAND + " " + Build.MODEL);
            args.put("app_version", "2.7.13.3738");
            args.put("locale", getLocaleTag());
            // deep_link is added only when a non-empty link was passed.
            if (!TextUtils.isEmpty(deepLink)) {
                args.put("deep_link", deepLink);
            }
            args.put("branch", "ps_android");
            AppCore.logEventWithArgs("FirstStart_v4", args);
            preferences.putBoolean("FIRST_START_LOGGED", true);
        }
        long time = preferences.getLong("FIRST_START_TIME");
        // A negative stored time is treated as unset and is recorded now. Otherwise only one
        // branch runs per call: the one-day check is tried first, and the three-day branch is
        // reached only when the one-day branch does not fire.
        if (time < 0) {
            preferences.putLong("FIRST_START_TIME", System.currentTimeMillis());

        } else if (UpdateUtils.isDayElapsed(time) && !preferences.getBoolean("DAY_1_RETURN_LOGGED")) {
            preferences.putBoolean("DAY_1_RETURN_LOGGED", true);
            AppCore.logEventPairs("Return_1d", new String[]{"use_new_start_screen", preferences.getString("USE_NEW_START_SCREEN")});

        } else if (UpdateUtils.isThreeDaysElapsed(time) && !preferences.getBoolean("DAY_3_RETURN_LOGGED")) {
            preferences.putBoolean("DAY_3_RETURN_LOGGED", true);
            AppCore.logEventPairs("Return_3d", new String[]{"use_new_start_screen", preferences.getString("USE_NEW_START_SCREEN")});
        }
        // Sets the session baseline that logSave reads for session_time.
        preferences.putLong("START_APP_TIME", System.currentTimeMillis());
    }

    public static void logSuggestedFeature(String suggestion) {
        Map<String, String> args = new HashMap<>();
        args.put("text", suggestion);
        // Sent with a null operation name; the suggestion text is the only argument.
        AppCore.logTimedEvent("SuggestedFeature", null, args);
    }
}
