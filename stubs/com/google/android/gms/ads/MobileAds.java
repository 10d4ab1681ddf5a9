/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), whose API of this
 * shape no registry serves. It loads no ad: every load reports "no fill" through the callback that
 * the caller registers.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized;
    private static RequestConfiguration requestConfiguration;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized void setAppVolume(float volume) {
        appVolume = volume;
    }
}
