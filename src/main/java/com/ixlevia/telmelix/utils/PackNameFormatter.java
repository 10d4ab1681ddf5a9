package com.ixlevia.telmelix.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Display form of pack, tag and collection names: the first letter is upper case.
 */
public final class PackNameFormatter {
    private PackNameFormatter() {
    }

    public static String format(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        return trimmed.substring(0, 1).toUpperCase(Locale.getDefault()) + trimmed.substring(1);
    }
}
