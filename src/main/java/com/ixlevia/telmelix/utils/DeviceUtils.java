package com.ixlevia.telmelix.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Platform features the views and screens check before using them.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Layout direction (start/end) attributes exist from Android 4.2. */
    public static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsRtl() {
        return isRtlSupported();
    }

    /** The user's language is written right to left. */
    public static boolean isRtl() {
        return isRtlSupported() && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isHardwareLayerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isMr2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Default-network callbacks, which the network state LiveData listens to, exist from Android 7. */
    public static boolean isNetworkMonitoringSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isNetworkStateSupported() {
        return isNetworkMonitoringSupported();
    }
}
