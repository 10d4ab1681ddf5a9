package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;

/**
 * Bitmaps of the editors: the gesture handle icons (decoded once and shared), copies of the
 * working photo for the tools, and reusable pixel buffers.
 */
public final class BitmapUtils2 {
    /** Size (dp) of a handle icon whose drawable has no size of its own. */
    private static final int DEFAULT_ICON_DP = 32;
    /** Corner sizes of the template editor run 0..100; 100 gives the largest rounding. */
    private static final float MAX_CORNER_SIZE = 100f;

    private static Bitmap handleBitmap;
    private static Bitmap lampBitmap;
    private static Bitmap cornerBitmap;
    private static Bitmap frameBitmap;
    private static Bitmap cachedSource;
    private static Bitmap cachedCopy;
    private static int[] tempPixels;

    private BitmapUtils2() {
    }

    // ---- resources

    /**
     * Decodes an image resource; drawables that are no image files (vectors, colours) are drawn
     * into a bitmap of their own size, or of a default icon size when they have none.
     */
    public static Bitmap decodeResource(Resources res, int resId) {
        // Only a resource backed by a file can be decoded; a colour entry has no file name, and
        // opening it as a file throws.
        TypedValue value = new TypedValue();
        res.getValue(resId, value, true);
        Bitmap bitmap = value.string != null ? BitmapFactory.decodeResource(res, resId) : null;
        if (bitmap != null) return bitmap;
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        if (drawable == null) return null;
        int fallback = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ICON_DP, res.getDisplayMetrics()));
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The resize handle drawn at the corners of selections and layers. */
    public static synchronized Bitmap getHandleBitmap(Resources res) {
        if (handleBitmap == null || handleBitmap.isRecycled()) {
            handleBitmap = decodeResource(res, R.drawable.ic_corner_resize);
        }
        return handleBitmap;
    }

    public static Bitmap loadHandleBitmap(Resources res) {
        return getHandleBitmap(res);
    }

    public static Bitmap loadResourceBitmap(Resources res) {
        return getHandleBitmap(res);
    }

    /** The handle moved in the editors' views; it has its own bitmap, so drawing over it leaves the shared one intact. */
    public static Bitmap createEmptyBitmap() {
        return getHandleBitmap(appResources()).copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The light-source handle of shadows and text. */
    public static synchronized Bitmap getLampBitmap() {
        if (lampBitmap == null || lampBitmap.isRecycled()) {
            lampBitmap = decodeResource(appResources(), R.drawable.ic_lamp);
        }
        return lampBitmap;
    }

    public static Bitmap getLampHandleBitmap() {
        return getLampBitmap();
    }

    /** The rotate handle at a collage cell's corner. */
    public static synchronized Bitmap createCornerBitmap(Resources res) {
        if (cornerBitmap == null || cornerBitmap.isRecycled()) {
            cornerBitmap = decodeResource(res, R.drawable.ic_corner_rotate);
        }
        return cornerBitmap;
    }

    public static Bitmap getCornerBitmap() {
        return createCornerBitmap(appResources());
    }

    /** The resize handle of a collage frame. */
    public static synchronized Bitmap getFrameDrawable(Resources res) {
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            frameBitmap = decodeResource(res, R.drawable.ic_resize);
        }
        return frameBitmap;
    }

    /** Template-editor corner size (0..100) as a zoom factor of the margin (0..1). */
    public static float getCornerScale(int cornerSize) {
        return Math.max(0f, Math.min(cornerSize, MAX_CORNER_SIZE)) / MAX_CORNER_SIZE;
    }

    public static Size getScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    // ---- copies of the photo

    /** A mutable ARGB_8888 copy. */
    public static Bitmap copyBitmap(Bitmap source) {
        if (source == null) return null;
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap copy(Bitmap source) {
        return copyBitmap(source);
    }

    public static Bitmap cloneMainImage(Bitmap source) {
        return copyBitmap(source);
    }

    /** The bitmap itself when it can be drawn on already, else a mutable copy. */
    public static Bitmap prepareForEditing(Bitmap source) {
        if (source == null) return null;
        if (source.isMutable() && source.getConfig() == Bitmap.Config.ARGB_8888) return source;
        return copyBitmap(source);
    }

    public static Bitmap prepareBaseBitmap(Bitmap source) {
        return copyBitmap(source);
    }

    /** The photo used as a texture or background layer: its own copy, so the photo stays as it is. */
    public static Bitmap createTextureBitmap(Bitmap photo) {
        return copyBitmap(photo);
    }

    public static Bitmap createBackgroundBitmap(Bitmap photo) {
        return copyBitmap(photo);
    }

    /**
     * One working copy of a source bitmap, kept while the source stays the same: the same
     * instance is returned for repeated calls with that source.
     */
    public static synchronized Bitmap getCachedBitmap(Bitmap source) {
        if (source != cachedSource || cachedCopy == null || cachedCopy.isRecycled()) {
            updateCache(source);
        }
        return cachedCopy;
    }

    /** Replaces the working copy with one of source. */
    public static synchronized void updateCache(Bitmap source) {
        cachedSource = source;
        cachedCopy = copyBitmap(source);
    }

    /** A 1x1 transparent bitmap that stands in for a recycled one. */
    public static Bitmap createStubBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    public static Bitmap getFallbackBitmap() {
        return createStubBitmap();
    }

    /** A white screen-sized bitmap on which a frame is previewed before a photo is there. */
    public static Bitmap createPlaceholder(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    // ---- pixels and transforms

    public static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** A shared buffer of width * height ints, reused while the size stays; its content is not cleared. */
    public static synchronized int[] getTempPixels(int width, int height) {
        int size = width * height;
        if (tempPixels == null || tempPixels.length != size) {
            tempPixels = new int[size];
        }
        return tempPixels;
    }

    public static Bitmap rotate(Bitmap source, int degrees) {
        if (source == null || degrees % 360 == 0) return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** Scales so that the longer side is size, keeping the aspect ratio. */
    public static Bitmap scaleToSize(Bitmap source, int size) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (longer == size) return source;
        float scale = size / (float) longer;
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    private static Resources appResources() {
        return AppCore.getAppContext().getResources();
    }
}
