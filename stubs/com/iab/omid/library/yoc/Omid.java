/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.yoc), which no registry serves.
 * Activation keeps the application context; sessions and events are kept in memory; nothing is
 * measured or sent.
 */
package com.iab.omid.library.yoc;

import android.content.Context;

public final class Omid {
    private static Context applicationContext;

    private Omid() {
    }

    public static synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isActive() {
        return applicationContext != null;
    }
}
