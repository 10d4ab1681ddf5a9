/*
 * Keeps a registry of ThemeInfo entries keyed by an int index and applies one of them to an
 * Activity. Both public apply paths read or take a theme index. Index 99 makes the choice follow
 * the system night mode: the first registered entry whose dark flag matches is used, scanning in
 * ascending key order. Any other index is looked up directly, and an unknown index leaves the
 * activity untouched. Entries must be registered through registerTheme before an apply call can
 * find them, and the shared registry lives in one static instance.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.ixlevia.telmelix.core.AppCore;

public final class ThemeHelper {
    /**
     * Single holder of the registry, so every static method reads and writes the same map.
     */
    private static final ThemeHelper INSTANCE = new ThemeHelper();

    /**
     * A SparseArray keeps keys sorted, so valueAt(i) walks themes in ascending index order. That
     * order decides which theme wins when index 99 picks by night mode.
     */
    private final SparseArray<ThemeInfo> themes = new SparseArray<>();

    private ThemeHelper() {}

    /**
     * Registering an index that is already present replaces the earlier ThemeInfo, because put
     * overwrites.
     */
    public static void registerTheme(int index, ThemeInfo info) {
        INSTANCE.themes.put(index, info);
    }

    /**
     * Reads the stored CURRENT_THEME_INDEX preference. Because Activity.setTheme is called here,
     * this has to run before the activity inflates its views for the theme to affect them.
     */
    public static void applyThemeByUiMode(Activity activity) {
        int themeIndex = AppCore.getPreferences().getInt("CURRENT_THEME_INDEX");
        if (themeIndex == 99) {
            int uiMode = activity.getResources().getConfiguration().uiMode;
            // Masks uiMode down to its night bits. Only UI_MODE_NIGHT_YES counts as night, so an
            // undefined night mode is treated as day.
            boolean isNightTheme = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            for (int i = 0; i < INSTANCE.themes.size(); i++) {
                ThemeInfo info = INSTANCE.themes.valueAt(i);
                // The first entry whose dark flag equals the night state is applied and the scan
                // stops. If no registered entry matches, nothing is applied.
                if (ThemeInfo.isDark(info) == isNightTheme) {
                    applyTheme(activity, info);
                    return;
                }
            }
        } else {
            // A missing index makes get return null, and applyTheme then does nothing.
            applyTheme(activity, INSTANCE.themes.get(themeIndex));
        }
    }

    /**
     * Pushes the primary color to AppCore.applyThemeStyle and the accent color to
     * AppCore.setLayoutMode before setting the theme resource. A null info, from an unregistered
     * index, skips all three calls.
     */
    private static void applyTheme(Activity activity, ThemeInfo info) {
        if (info != null) {
            AppCore.applyThemeStyle(ThemeInfo.getPrimaryColor(info));
            AppCore.setLayoutMode(ThemeInfo.getAccentColor(info));
            activity.setTheme(ThemeInfo.getThemeRes(info));
        }
    }

    /**
     * Passes the stored index with the flag off, so the resource handed to setTheme comes from
     * applyThemeWithFlag's false branch.
     */
    public static void applyCurrentTheme(Activity activity) {
        applyThemeForIndex(activity, false, AppCore.getPreferences().getInt("CURRENT_THEME_INDEX"));
    }

    /**
     * Makes the same two AppCore calls as applyTheme. The flag only changes which ThemeInfo value
     * reaches setTheme.
     */
    private static void applyThemeWithFlag(Activity activity, ThemeInfo info, boolean checkIndexFlag) {
        if (info != null) {
            AppCore.applyThemeStyle(ThemeInfo.getPrimaryColor(info));
            AppCore.setLayoutMode(ThemeInfo.getAccentColor(info));
            int themeRes = checkIndexFlag ? ThemeInfo.getId(info) : ThemeInfo.getThemeRes(info);
            activity.setTheme(themeRes);
        }
    }

    /**
     * Same selection as applyThemeByUiMode, but the index comes from the caller rather than the
     * preference, and the flag is forwarded to applyThemeWithFlag.
     */
    public static void applyThemeForIndex(Activity activity, boolean checkIndexFlag, int themeIndex) {
        if (themeIndex == 99) {
            int uiMode = activity.getResources().getConfiguration().uiMode;
            boolean isNightTheme = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            for (int i = 0; i < INSTANCE.themes.size(); i++) {
                ThemeInfo info = INSTANCE.themes.valueAt(i);
                if (ThemeInfo.isDark(info) == isNightTheme) {
                    applyThemeWithFlag(activity, info, checkIndexFlag);
                    return;
                }
            }
        } else {
            applyThemeWithFlag(activity, INSTANCE.themes.get(themeIndex), checkIndexFlag);
        }
    }

    /**
     * Immutable bundle of one theme's values. It is read only through the static package-private
     * accessors, each of which takes the instance as an argument.
     */
    public static class ThemeInfo {
        private int accentColor;
        private int primaryColor;
        private int themeRes;
        private boolean dark;
        private int id;

        /**
         * The constructor's argument order is id, accent, primary, theme resource, dark. This
         * differs from the field order, so positional calls must follow the signature.
         */
        public ThemeInfo(int id, int accentColor, int primaryColor, int themeRes, boolean dark) {
            this.id = id;
            this.accentColor = accentColor;
            this.primaryColor = primaryColor;
            this.themeRes = themeRes;
            this.dark = dark;
        }

        static int getAccentColor(ThemeInfo info) {
            return info.accentColor;
        }

        static boolean isDark(ThemeInfo info) {
            return info.dark;
        }

        static int getPrimaryColor(ThemeInfo info) {
            return info.primaryColor;
        }

        static int getThemeRes(ThemeInfo info) {
            return info.themeRes;
        }

        static int getId(ThemeInfo info) {
            return info.id;
        }
    }
}
