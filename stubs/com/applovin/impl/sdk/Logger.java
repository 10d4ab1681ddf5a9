/*
 * Stand-in for the AppLovin SDK's logger (com.applovin.impl.sdk), which no registry serves: a
 * user error goes to the Android log under the caller's tag.
 */
package com.applovin.impl.sdk;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void userError(String tag, String message) {
        Log.e("AppLovinSdk", "[" + tag + "] " + message);
    }
}
