package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;

/**
 * Tells views whether a bitmap they hold may be let go: a recycled bitmap, or the one the editing
 * session still shows, is kept.
 */
public final class BitmapMemoryManager {

    private static final BitmapMemoryManager instance = new BitmapMemoryManager();

    private BitmapMemoryManager() {
    }

    public static BitmapMemoryManager getInstance() {
        return instance;
    }

    public boolean isReleasable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return bitmap != PhotoHolderManager.getSession().getBitmap();
    }
}
