/*
 * Process-wide memoizing bitmap loader. The cache key is "b" plus the file name when a file is
 * given, otherwise "b" plus the resource id.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.util.HashMap;

public class BitmapCache2 {
    /**
     * Entries are only added and never removed, so every loaded bitmap stays referenced.
     */
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static Bitmap getBitmap(Resources resources, int resId, String file, PackKey key) {
        // A non-null file takes precedence, and resources and resId are then ignored. key matters
        // only for the first load, because later calls with the same file get the cached bitmap
        // whatever key they pass.
        if (file != null) {
            final String idFile = "b" + file;
            if (cache.containsKey(idFile)) {
                return cache.get(idFile);
            } else {
                try {
                    final String fullPath = FileIOTools.getDataDir(PSApplication.getInstance()) + "/" + file;
                    Bitmap bmp = EditableImage.loadBitmapWithListener(fullPath, null, null, key);
                    cache.put(idFile, bmp);
                    return bmp;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        else {
            final String id = "b" + resId;
            if (cache.containsKey(id)) {
                return cache.get(id);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(resources, resId);
                cache.put(id, bmp);
                return bmp;
            }
        }
    }
}
