/*
 * Stand-in for the old Fabric Crashlytics SDK (com.crashlytics.android), which no registry serves.
 * It keeps the keys and the logged exceptions in memory and sends nothing.
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Crashlytics {
    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();

    private Crashlytics() {
    }

    public static synchronized void setInt(String key, int value) {
        KEYS.put(key, Integer.toString(value));
    }

    public static synchronized void setBool(String key, boolean value) {
        KEYS.put(key, Boolean.toString(value));
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        EXCEPTIONS.add(throwable);
    }
}
