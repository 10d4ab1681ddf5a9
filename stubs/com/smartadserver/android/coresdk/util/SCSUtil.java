/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 */
package com.smartadserver.android.coresdk.util;

import android.os.Handler;
import android.os.Looper;

public final class SCSUtil {
    private static Handler mainHandler;

    private SCSUtil() {
    }

    /** The handler of the main thread. */
    public static synchronized Handler l() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
