package com.ixlevia.telmelix.utils;

import java.util.Locale;

public final class TextTransform {
    private TextTransform() {
    }

    /**
     * The text with its first letter in upper case ("party" gives "Party"); empty or null text is
     * returned as it is.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
