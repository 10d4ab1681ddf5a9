/*
 * Reads image width and height without decoding pixels, using BitmapFactory bounds-only options.
 * File images go through EditableImage.loadBitmapWithListener with a PackKey. Drawable resources
 * go straight to BitmapFactory.decodeResource. Each call decodes the header again, so
 * getFileDimensions is cheaper than calling getFileWidth and getFileHeight separately.
 */
package com.ixlevia.telmelix.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.ixlevia.telmelix.data.EditableImage;
import com.ixlevia.telmelix.utils.packs.PackKey;

public class BitmapSizeUtils {

    /**
     * The height is read from options after the call, so this relies on loadBitmapWithListener
     * filling the bounds fields of the options it receives.
     */
    static int getFileHeight(String file, PackKey key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        EditableImage.loadBitmapWithListener(file, (String) null, options, key);
        return options.outHeight;
    }

    /**
     * One bounds-only pass returns both values as {width, height}.
     */
    static int[] getFileDimensions(String file, PackKey key) {
        int[] dimensions = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        EditableImage.loadBitmapWithListener(file, (String) null, options, key);
        dimensions[0] = options.outWidth;
        dimensions[1] = options.outHeight;
        return dimensions;
    }

    static int getFileWidth(String file, PackKey key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        EditableImage.loadBitmapWithListener(file, (String) null, options, key);
        return options.outWidth;
    }

    /**
     * inScaled is false, so the result is the resource's stored pixel size, not one adjusted for
     * screen density. BitmapFactory reports -1 when the resource cannot be decoded.
     */
    public static int getResourceHeight(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(res, resId, options);
        return options.outHeight;
    }

    public static int getResourceWidth(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(res, resId, options);
        return options.outWidth;
    }

}
