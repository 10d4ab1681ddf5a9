/*
 * Stand-in for the Facebook SDK's settings (com.facebook.FacebookSdk), which no registry serves here.
 * It keeps the flags in memory; nothing is initialized or sent.
 */
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInitEnabled;
    private static boolean advertiserIdCollectionEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static synchronized void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static synchronized void fullyInitialize() {
        initialized = true;
    }
}
