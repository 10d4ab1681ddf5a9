package com.ixlevia.telmelix.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixlevia.telmelix.core.AppCore;

/**
 * Finds a file of the Downloads collection by its display name.
 */
public final class DocumentUtils {

    private DocumentUtils() {
    }

    /**
     * The MediaStore uri of the Downloads entry with the name, or null when there is none (or no
     * Downloads collection, before Android 10).
     */
    public static Uri resolveUri(String displayName) {
        if (displayName == null || !ApiLevelUtils.isAndroidQOrLater()) {
            return null;
        }
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = AppCore.getAppContext().getContentResolver().query(collection,
                new String[]{MediaStore.Downloads._ID}, MediaStore.Downloads.DISPLAY_NAME + "=?",
                new String[]{displayName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        return null;
    }
}
