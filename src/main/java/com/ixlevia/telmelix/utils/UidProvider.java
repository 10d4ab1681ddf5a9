/*
 * Returns a persistent id stored under the "UID" preference, creating it from the current time in
 * milliseconds on first use.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import app.prefs2.PreferenceStore;

import com.ixlevia.telmelix.core.AppCore;

public class UidProvider {

    public static String getOrCreateUid(Context context) {
        PreferenceStore preferences = AppCore.getPreferences();
        String uid = preferences.getString("UID");
        // A missing value and an empty value both count as absent.
        if (uid == null || uid.equals("")) {
            uid = String.valueOf(System.currentTimeMillis());
            preferences.putString("UID", uid);
        }

        return uid;
    }
}
