/*
 * Stand-in for the AppLovin SDK's string helpers (com.applovin.impl.sdk.utils), which no registry
 * serves.
 */
package com.applovin.impl.sdk.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True when every character is an ASCII letter or digit. */
    public static boolean isAlphaNumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]*");
    }
}
