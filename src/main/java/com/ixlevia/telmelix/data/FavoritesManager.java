package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

/**
 * Marks miniatures as favourites for those that keep no mark of their own (MCBrush), under the
 * same "FAVORITE:" key that Effect, Filter and BitmapBrush write and read.
 */
public final class FavoritesManager {
    private FavoritesManager() {
    }

    public static void add(Miniature item) {
        AppCore.getPreferences().putString("FAVORITE:" + item.getId(), "1");
    }
}
