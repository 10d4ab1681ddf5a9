/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.smartadserver), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.smartadserver;

import android.content.Context;

public final class Omid {
    private static final String VERSION = "1.3.1";
    private static boolean active;

    private Omid() {
    }

    /** Activates the SDK when the caller was built for this version; otherwise it stays inactive. */
    public static synchronized boolean activateWithOmidApiVersion(String apiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = VERSION.equals(apiVersion);
        return active;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
