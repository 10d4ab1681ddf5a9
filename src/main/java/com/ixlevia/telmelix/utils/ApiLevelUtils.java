package com.ixlevia.telmelix.utils;

import android.os.Build;

/**
 * Which platform features the Android version the app runs on offers.
 */
public final class ApiLevelUtils {
    private ApiLevelUtils() {
    }

    /**
     * Android 10 and later: scoped storage, media volumes by content uri.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Android 8 and later: fonts from files, notification channels.
     */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Read access to a picked document can be kept across restarts.
     */
    public static boolean isPersistableUriSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
