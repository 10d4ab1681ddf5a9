/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.addapptr), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.addapptr;

import android.content.Context;

public final class Omid {
    private static boolean active;
    private static long lastActivity;

    private Omid() {
    }

    public static synchronized void activate(Context context) {
        active = true;
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void updateLastActivity() {
        lastActivity = System.currentTimeMillis();
    }
}
