package com.ixlevia.monitor.newpicture.log;

import android.util.Log;

/**
 * Log of the picture monitor, under one tag.
 */
public final class MonitorLog {
    private static final String TAG = "PictureMonitor";

    private MonitorLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
