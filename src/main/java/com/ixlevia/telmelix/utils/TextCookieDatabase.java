package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.TextCookie;

import java.util.Collections;
import java.util.Vector;

/**
 * The saved text styles as one ordered list, newest first (reverse gives oldest first), read
 * from position firstItem on. The styles themselves are stored once, by TextCookieCache.
 */
public class TextCookieDatabase {
    private static TextCookieDatabase instance;

    private TextCookieDatabase() {
    }

    public static TextCookieDatabase getInstance() {
        if (instance == null) {
            instance = new TextCookieDatabase();
        }
        return instance;
    }

    /**
     * A firstItem past the end gives an empty list.
     */
    public Vector<TextCookie> getCookies(int firstItem, boolean reverse) {
        Vector<TextCookie> all = TextCookieCache.getInstance().getSortedCookies(false, false);
        if (reverse) {
            Collections.reverse(all);
        }
        Vector<TextCookie> list = new Vector<>();
        for (int i = Math.max(firstItem, 0); i < all.size(); i++) {
            list.add(all.get(i));
        }
        return list;
    }
}
