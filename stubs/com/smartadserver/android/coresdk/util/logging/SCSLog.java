/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 * The SDK's log: debug lines go to the Android log.
 */
package com.smartadserver.android.coresdk.util.logging;

import android.util.Log;

public final class SCSLog {
    private static final SCSLog instance = new SCSLog();

    private SCSLog() {
    }

    public static SCSLog a() {
        return instance;
    }

    /** Writes a debug line under the caller's tag. */
    public void c(String tag, String message) {
        Log.d(tag, message);
    }
}
